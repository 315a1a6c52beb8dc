/*
 * Builds the byte encodings a smart-card secure data object needs for a symmetric key, as
 * tag-length-value lists, from an SDOHeader plus either one key value with a KeyType or a separate
 * MAC and encryption key pair. Each CreateSDOHeaderList overload writes the header fields into a
 * 256-byte scratch buffer, then patches length bytes it first left as zero, and returns a trimmed
 * copy. With op false it emits only tags and lengths under a HeaderList prefix; with op true it
 * emits the values too. The SDOUpdate overloads encode the key material itself, and all error
 * texts come from the messages table built at class load.
 */
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures;

public class SymmetricKey
{

  /**
   * Read by both CreateSDOHeaderList overloads and by both SDOUpdate overloads; it must be
   * non-null before any of them runs.
   */
  public SDOHeader header;
  /**
   * Set only by the single-key constructor; it picks the 3DES or AES tag in
   * CreateSDOHeaderList(boolean) and SDOUpdate().
   */
  public KeyType   type   = null;

  public byte[] key    = null;
  /**
   * macKey and encKey are set only by the key-pair constructor and are private with no setter
   * here, so only that constructor makes CreateSDOHeaderList(KeyType, boolean) and SDOUpdate(int)
   * usable.
   */
  private byte[] macKey = null;
  private byte[] encKey = null;

  /**
   * Leaves type, key and the key pair null, so only the public key and type fields can be filled
   * in later.
   */
  public SymmetricKey()
  {
    this.header = new SDOHeader();
  }

  public SymmetricKey(SDOHeader mHdr, byte[] key, KeyType type)
  {

    if (mHdr == null)
    {
      throw new RuntimeException(messages[6]);
    }

    if (key == null)
    {
      throw new RuntimeException(messages[8]);
    }

    // 3DES needs exactly 16 bytes and AES 16, 24 or 32; any other type passes with no length
    // check.
    if ((type == KeyType.SYMMETRIC_3DES) && (key.length != 16))
    {
      throw new RuntimeException(messages[9]);
    }

    if ((type == KeyType.SYMMETRIC_AES) && (key.length != 16) && (key.length != 24) && (key.length != 32))
    {
      throw new RuntimeException(messages[7]);
    }

    this.header = mHdr;
    this.type = type;
    this.key = key;
  }

  /**
   * The header is stored before the checks and is never null-checked here; type and key stay null.
   */
  public SymmetricKey(SDOHeader mHdr, byte[] kmac, byte[] kenc)
  {

    this.header = mHdr;

    if ((kenc == null) || (kmac == null))
    {
      throw new RuntimeException(messages[10]);
    }
    if (kenc.length != 16)
    {
      throw new RuntimeException(messages[11]);
    }
    if (kmac.length != 16)
    {
      throw new RuntimeException(messages[11]);
    }

    this.macKey = kmac;
    this.encKey = kenc;
  }

  /**
   * Requires the key pair, a non-null access rule, a maxTryCount other than -1 and keyType
   * SYMMETRIC, else it throws a RuntimeException; content past 256 bytes throws
   * ArrayIndexOutOfBoundsException.
   */
  public byte[] CreateSDOHeaderList(KeyType keyType, boolean op)
  {
    int i = 0;
    int j = 0;

    byte[] arrby = new byte[256];
    if ((encKey == null) || (macKey == null))
      throw new RuntimeException(messages[0]);

    if (header.access == null)
      throw new RuntimeException(messages[0]);

    if (header.maxTryCount == -1)
      throw new RuntimeException(messages[2]);

    // Without op the list starts with a HeaderList tag and a length byte, which shifts every later
    // fixed offset by two.
    if (!op)
    {
      arrby[(i++)] = Tags.HeaderList;
      arrby[(i++)] = 0;
    }

    if (keyType != KeyType.SYMMETRIC)
      throw new RuntimeException(messages[1]);

    arrby[(i++)] = (byte)Tags.Key;
    arrby[(i++)] = (byte)Tags.SymmKey;

    if (SDOHeader.b)
    {
      KeyType.b += 1;
      throw new RuntimeException(messages[1]);
    }

    arrby[(i++)] = header.keyID;

    // Placeholder for the object length, at index 3 with op or 5 without, patched once the total
    // size is known.
    arrby[(i++)] = 0;

    arrby[(i++)] = (byte)Tags.KeyHeader;

    // j remembers the KeyHeader length byte so it can be filled in after the optional fields are
    // written.
    j = i;
    arrby[(i++)] = 0;

    if (header.name != null)
    {
      arrby[(i++)] = (byte)Tags.ObjName;

      arrby[(i++)] = (byte)header.name.length;

      // Without op the list carries only the tag and the length; the value bytes are left out.
      if (op)
      {
        System.arraycopy(header.name, 0, arrby, i, header.name.length);
        i += header.name.length;
      }

    }

    arrby[(i++)] = (byte)Tags.MaxTryCount;

    arrby[(i++)] = 1;

    if (op)
    {
      arrby[(i++)] = (byte)header.maxTryCount;
    }

    // -1 means absent; the value is written as two big-endian bytes, keeping only its low 16 bits.
    if (header.maxUsageCount != -1)
    {
      arrby[(i++)] = (byte)Tags.MaxUsageCount;

      arrby[(i++)] = 2;

      if (op)
      {
        arrby[(i++)] = (byte)(header.maxUsageCount >> 8);

        arrby[(i++)] = (byte)header.maxUsageCount;
      }

    }

    if (header.len != -1)
    {
      arrby[(i++)] = (byte)Tags.ObjLen;

      arrby[(i++)] = 2;

      if (op)
      {
        arrby[(i++)] = (byte)(header.len >> 8);

        arrby[(i++)] = (byte)header.len;
      }

    }

    arrby[(i++)] = (byte)Tags.Access;

    // With op the encoded access rule is copied in with its length; without op a fixed length
    // layout is written instead, chosen by whether the access encoding is five bytes long, unless
    // SDOHeader.b is set.
    accessRules:
    {
      if (op)
      {
        int length = header.access.toByteArray().length;

        arrby[(i++)] = (byte)length;

        System.arraycopy(header.access.toByteArray(), 0, arrby, i, length);

        i += length;

        if (!SDOHeader.b)
          break accessRules;
      }

      if (header.access.toByteArray().length == 5)
      {
        arrby[(i++)] = 2;

        arrby[(i++)] = header.access.toByteArray()[0];

        arrby[(i++)] = 3;

        if (!SDOHeader.b)
          break accessRules;
      }

      arrby[(i++)] = 4;

      arrby[(i++)] = (byte)Tags.ContactAccess;

      arrby[(i++)] = 3;

      arrby[(i++)] = (byte)Tags.ContactlessAccess;

      arrby[(i++)] = 3;
    }

    if (header.berTLVInfo != null)
    {
      arrby[(i++)] = (byte)Tags.BerTLVInfo;
      arrby[(i++)] = (byte)(header.berTLVInfo.length);

      if (op)
      {
        System.arraycopy(header.berTLVInfo, 0, arrby, i, header.berTLVInfo.length);

        i += header.berTLVInfo.length;
      }

    }

    if (header.info != null)
    {
      arrby[(i++)] = (byte)Tags.Info;

      arrby[(i++)] = (byte)(header.info.length);

      if (op)
      {
        System.arraycopy(header.info, 0, arrby, i, header.info.length);
        i += header.info.length;
      }

    }

    // Example with op, no name, no usage count, no len, a 5-byte access rule and no info: bytes
    // run to i = 16, so this byte is 16 - 5 - 1 = 10 and index 3 later becomes 12.
    arrby[j] = (byte)(i - j - 1);
    if (!op)
    {
      // Only the key tags and their lengths are listed, 4 bytes in all, never the key bytes
      // themselves.
      arrby[(i++)] = (byte)Tags.SymKeyTag;

      arrby[(i++)] = 4;

      arrby[(i++)] = (byte)Tags.KEnc;

      arrby[(i++)] = (byte)encKey.length;

      arrby[(i++)] = (byte)Tags.KMac;

      arrby[(i++)] = (byte)macKey.length;

      // Index 1 covers everything after the two prefix bytes; index 5 then drops the four bytes of
      // Key tag, key type tag, keyID and its own length byte.
      arrby[1] = (byte)(i - 2);

      arrby[5] = (byte)(arrby[1] - 4);
    }

    // With op there is no prefix, so the object length sits at index 3 and counts all bytes after
    // it.
    if (op || SDOHeader.b)
    {
      arrby[3] = (byte)(i - 4);
    }

    byte[] arrby1 = new byte[i];

    System.arraycopy(arrby, 0, arrby1, 0, i);

    return arrby1;
  }

  /**
   * Same layout as the key-pair overload, but it needs the single key and a type of SYMMETRIC_3DES
   * or SYMMETRIC_AES, and it ends with one KeyTag entry.
   */
  public byte[] CreateSDOHeaderList(boolean op)
  {
    int i = 0;
    int j = 0;

    byte[] arrby = new byte[256];
    if (header.access == null)
      throw new RuntimeException(messages[5]);

    if (header.maxTryCount == -1)
      throw new RuntimeException(messages[3]);

    if (!op)
    {
      arrby[(i++)] = Tags.HeaderList;
      arrby[(i++)] = 0;
    }

    if (type == KeyType.SYMMETRIC_3DES)
    {
      arrby[(i++)] = (byte)Tags.Key;
      arrby[(i++)] = (byte)Tags.SymmKey3DES;
    }
    else if (type == KeyType.SYMMETRIC_AES)
    {
      arrby[(i++)] = (byte)Tags.Key;
      arrby[(i++)] = (byte)Tags.SymmKeyAES;
    }
    else
    {
      throw new RuntimeException(messages[4]);
    }

    if (SDOHeader.b)
    {
      throw new RuntimeException(messages[4]);
    }

    arrby[(i++)] = header.keyID;

    arrby[(i++)] = 0;

    arrby[(i++)] = (byte)Tags.KeyHeader;

    j = i;
    arrby[(i++)] = 0;

    if (header.name != null)
    {
      arrby[(i++)] = (byte)Tags.ObjName;

      arrby[(i++)] = (byte)header.name.length;

      if (op)
      {
        System.arraycopy(header.name, 0, arrby, i, header.name.length);
        i += header.name.length;
      }

    }

    arrby[(i++)] = (byte)Tags.MaxTryCount;

    arrby[(i++)] = 1;

    if (op)
    {
      arrby[(i++)] = (byte)header.maxTryCount;
    }

    if (header.maxUsageCount != -1)
    {
      arrby[(i++)] = (byte)Tags.MaxUsageCount;

      arrby[(i++)] = 2;

      if (op)
      {
        arrby[(i++)] = (byte)(header.maxUsageCount >> 8);

        arrby[(i++)] = (byte)header.maxUsageCount;
      }

    }

    if (header.len != -1)
    {
      arrby[(i++)] = (byte)Tags.ObjLen;

      arrby[(i++)] = 2;

      if (op)
      {
        arrby[(i++)] = (byte)(header.len >> 8);

        arrby[(i++)] = (byte)header.len;
      }

    }

    arrby[(i++)] = (byte)Tags.Access;

    accessRules:
    {
      if (op)
      {
        int length = header.access.toByteArray().length;

        arrby[(i++)] = (byte)length;

        System.arraycopy(header.access.toByteArray(), 0, arrby, i, length);

        i += length;

        if (!SDOHeader.b)
          break accessRules;
      }

      if (header.access.toByteArray().length == 5)
      {
        arrby[(i++)] = 2;

        arrby[(i++)] = header.access.toByteArray()[0];

        arrby[(i++)] = 3;

        if (!SDOHeader.b)
          break accessRules;
      }

      arrby[(i++)] = 4;

      arrby[(i++)] = (byte)Tags.ContactAccess;

      arrby[(i++)] = 3;

      arrby[(i++)] = (byte)Tags.ContactlessAccess;

      arrby[(i++)] = 3;
    }

    if (header.berTLVInfo != null)
    {
      arrby[(i++)] = (byte)Tags.BerTLVInfo;
      arrby[(i++)] = (byte)(header.berTLVInfo.length);

      if (op)
      {
        System.arraycopy(header.berTLVInfo, 0, arrby, i, header.berTLVInfo.length);

        i += header.berTLVInfo.length;
      }

    }

    if (header.info != null)
    {
      arrby[(i++)] = (byte)Tags.Info;

      arrby[(i++)] = (byte)(header.info.length);

      if (op)
      {
        System.arraycopy(header.info, 0, arrby, i, header.info.length);
        i += header.info.length;
      }

    }

    arrby[j] = (byte)(i - j - 1);
    if (!op)
    {
      arrby[(i++)] = (byte)Tags.SymKeyTag;

      // Two bytes follow: the KeyTag and the key length.
      arrby[(i++)] = 2;

      arrby[(i++)] = (byte)Tags.KeyTag;

      arrby[(i++)] = (byte)key.length;

      arrby[1] = (byte)(i - 2);

      arrby[5] = (byte)(arrby[1] - 4);
    }

    if (op || SDOHeader.b)
    {
      arrby[3] = (byte)(i - 4);
    }

    byte[] arrby1 = new byte[i];

    System.arraycopy(arrby, 0, arrby1, 0, i);

    return arrby1;
  }

  /**
   * Encodes one key of the pair as a full object: Key and SymmKey tags, keyID, object length, then
   * a SymKeyTag group holding the chosen key.
   */
  public byte[] SDOUpdate(int tag)
  {
    int i = 0;

    byte[] arrby = new byte[512];

    arrby[(i++)] = (byte)Tags.Key;
    arrby[(i++)] = (byte)Tags.SymmKey;

    arrby[(i++)] = header.keyID;

    arrby[(i++)] = 0;

    arrby[(i++)] = (byte)Tags.SymKeyTag;

    arrby[(i++)] = 0;
    // The argument is compared with the constant narrowed to a byte, so it must equal that
    // narrowed value; any other tag appends no key.
    if (tag == (byte)Tags.KMac)
    {
      arrby[(i++)] = (byte)Tags.KMac;
      arrby[(i++)] = (byte)macKey.length;
      System.arraycopy(macKey, 0, arrby, i, macKey.length);
      i += macKey.length;
    }
    else if (tag == (byte)Tags.KEnc)
    {
      arrby[(i++)] = (byte)Tags.KEnc;
      arrby[(i++)] = (byte)encKey.length;
      System.arraycopy(encKey, 0, arrby, i, encKey.length);
      i += encKey.length;
    }

    // A 16-byte MAC key gives i = 24, so the group length is 18 and the object length 20; with no
    // match i = 6, giving 0 and 2.
    arrby[5] = (byte)(i - 6);

    arrby[3] = (byte)(i - 4);

    byte[] arrby1 = new byte[i];

    System.arraycopy(arrby, 0, arrby1, 0, i);

    return arrby1;
  }

  /**
   * Encodes the single key value; any type other than SYMMETRIC_3DES, null included, gets the AES
   * tag.
   */
  public byte[] SDOUpdate()
  {
    int i = 0;

    byte[] arrby = new byte[512];

    arrby[(i++)] = (byte)Tags.Key;
    if (type == KeyType.SYMMETRIC_3DES)
    {
      arrby[(i++)] = (byte)Tags.SymmKey3DES;
      if (SDOHeader.b)
      {
        arrby[(i++)] = (byte)Tags.SymmKeyAES;
      }
    }
    else
    {
      arrby[(i++)] = (byte)Tags.SymmKeyAES;
    }

    arrby[(i++)] = header.keyID;

    arrby[(i++)] = 0;

    arrby[(i++)] = (byte)Tags.SymKeyTag;

    arrby[(i++)] = 0;

    arrby[(i++)] = (byte)Tags.KeyTag;
    // Only one length byte is written, so the key length must fit in a byte; for the 16, 24 or 32
    // bytes the constructor allows, this holds.
    arrby[(i++)] = (byte)key.length;
    System.arraycopy(key, 0, arrby, i, key.length);
    i += key.length;

    arrby[5] = (byte)(i - 6);

    arrby[3] = (byte)(i - 4);

    byte[] arrby1 = new byte[i];

    System.arraycopy(arrby, 0, arrby1, 0, i);

    return arrby1;
  }

  /**
   * Twelve entries, filled by the static block below and chosen by index in each RuntimeException
   * above.
   */
  private static final String messages[];

  // Decodes the XOR-obfuscated message strings.
  static
  {
    String[] decoded = new String[12];
    String[] target = decoded;
    int index = 0;
    String encoded = "";
    // State -1 fills entry 0, and each later state k fills entry k + 1; state 10 fills entry 11
    // and publishes the array to messages.
    int state = -1;
    outer:
    while (true)
    {
      int currentState = state;
      char[] chars = encoded.toCharArray();
      int length = chars.length;
      int pos = 0;
      int remaining = length;
      char[] buffer = chars;
      int done;
      if (length <= 1)
      {
        done = 0;
      }
      else
      {
        done = 1;
      }
      // Each pass either transforms one character or checks whether pos has reached the length;
      // done alternates between the two steps.
      while (true)
      {
        if (done == 0)
        {
          char[] work = buffer;
          int workPos = pos;
          while (true)
          {
            char ch = work[workPos];
            int xorKey;
            // The constant is picked by the character position modulo 5, so the sequence repeats
            // every five characters.
            switch (pos % 5)
            {
              case 0:
                xorKey = 116;
                break;
              case 1:
                xorKey = 70;
                break;
              case 2:
                xorKey = 105;
                break;
              case 3:
                xorKey = 37;
                break;
              default:
                xorKey = 110;
                break;
            }
            work[workPos] = (char)(ch ^ xorKey);
            pos++;
            if (remaining != 0)
            {
              break;
            }
            work = buffer;
            workPos = remaining;
          }
          done = 1;
          continue;
        }
        if (remaining <= pos)
        {
          // Once every character is transformed the result is interned and stored, and the switch
          // sets up the next entry.
          String value = new String(buffer).intern();
          switch (currentState)
          {
            case 0:
              target[index] = value;
              target = decoded;
              index = 2;
              encoded = "";
              state = 1;
              continue outer;
            case 1:
              target[index] = value;
              target = decoded;
              index = 3;
              encoded = "";
              state = 2;
              continue outer;
            case 2:
              target[index] = value;
              target = decoded;
              index = 4;
              encoded = "";
              state = 3;
              continue outer;
            case 3:
              target[index] = value;
              target = decoded;
              index = 5;
              encoded = "";
              state = 4;
              continue outer;
            case 4:
              target[index] = value;
              target = decoded;
              index = 6;
              encoded = "";
              state = 5;
              continue outer;
            case 5:
              target[index] = value;
              target = decoded;
              index = 7;
              encoded = "";
              state = 6;
              continue outer;
            case 6:
              target[index] = value;
              target = decoded;
              index = 8;
              encoded = "";
              state = 7;
              continue outer;
            case 7:
              target[index] = value;
              target = decoded;
              index = 9;
              encoded = "";
              state = 8;
              continue outer;
            case 8:
              target[index] = value;
              target = decoded;
              index = 10;
              encoded = "";
              state = 9;
              continue outer;
            case 9:
              target[index] = value;
              target = decoded;
              index = 11;
              encoded = "";
              state = 10;
              continue outer;
            case 10:
              target[index] = value;
              messages = decoded;
              break outer;
            default:
              target[index] = value;
              target = decoded;
              index = 1;
              encoded = "";
              state = 0;
              continue outer;
          }
        }
        done = 0;
      }
    }
  }
}
