package tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.akisExceptions.AkisException;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures.KeyType;

public class Crypto {
	
	private static final int[] MAGICS = { 31, 62, 34, 13, 1 };

	private static final String[] algs;
	static
	{
		// algorithm names are kept XOR-encoded and decoded once at class load
		String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
		String[] tmpAlgs = new String[10];

		for (int k = 0; k < tmpAlgs.length; k++) {
			char[] chars = encoded[k].toCharArray();
			int i = 0;
			do {
				chars[i] = (char) (chars[i] ^ MAGICS[i % 5]);
				i++;
			} while (i < chars.length);
			tmpAlgs[k] = new String(chars).intern();
		}
		algs = tmpAlgs;
	}

	public static boolean testPrint(String Message) {
		System.out.println(Message);
		return true;
	}

	public static byte[] computeHashValue(byte[] data, String hashAlg)
	{
		try {
			MessageDigest md = MessageDigest.getInstance(hashAlg);
			md.update(data);
			return md.digest();

		} catch (NoSuchAlgorithmException e) {
			// unknown algorithm: null is returned
		}
		return null;
	}

	public static byte[] aes(byte[] keyValue, byte[] value, boolean Direction) throws AkisException {
		try {
			SecretKey key = new SecretKeySpec(keyValue, algs[6]);
			Cipher aesCipher = Cipher.getInstance(algs[7]);
			int opmode = Direction ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			if (Conversions.b)
				opmode = Cipher.DECRYPT_MODE;
			aesCipher.init(opmode, key);
			return aesCipher.doFinal(value);
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public static byte[] aesCBC(byte[] keyValue, byte[] iv, byte[] input, boolean Direction) throws AkisException {
		try {
			SecretKey key = new SecretKeySpec(keyValue, algs[8]);
			Cipher cipher = Cipher.getInstance(algs[9]);
			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			int opmode = Direction ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			if (Conversions.b)
				opmode = Cipher.DECRYPT_MODE;
			cipher.init(opmode, key, ivSpec);
			return cipher.doFinal(input);
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public static byte[] retailMacAes(byte[] maceData, byte[] keyData) throws AkisException {
		byte[] blockReg = new byte[16];

		byte[] bData = padData(maceData, 16);
		byte[] constBlock = new byte[16];
		int numBlocks = bData.length / 16;

		byte[] X1 = aes(keyData, constBlock, true);
		byte[] K1;
		byte[] shifted;
		if ((X1[0] & 0x80) == 0) {
			K1 = Conversions.MultiplyBy2(X1);
			if (Conversions.b) {
				KeyType.b++;
				shifted = Conversions.MultiplyBy2(X1);
				constBlock[15] = (byte) 0x87;
				K1 = Conversions.xor(shifted, constBlock);
			}
		}
		else
		{
			shifted = Conversions.MultiplyBy2(X1);
			constBlock[15] = (byte) 0x87;
			K1 = Conversions.xor(shifted, constBlock);
		}

		byte[] lastBlock = new byte[16];
		System.arraycopy(bData, bData.length - 16, lastBlock, 0, 16);
		System.arraycopy(Conversions.xor(K1, lastBlock), 0, bData, bData.length - 16, 16);

		for (int i = 0; i < numBlocks; i++) {
			byte[] inputBlock = new byte[16];
			System.arraycopy(bData, i * 16, inputBlock, 0, 16);
			blockReg = Conversions.xor(blockReg, inputBlock);

			blockReg = aes(keyData, blockReg, true);
		}
		return blockReg;
	}

	public static byte[] triDes(byte[] keyValue, byte[] value, boolean Direction) throws AkisException {
		try {
			SecretKey key = new SecretKeySpec(keyValue, algs[5]);
			Cipher triCipher = Cipher.getInstance(algs[4]);
			int opmode = Direction ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			if (Conversions.b)
				opmode = Cipher.DECRYPT_MODE;
			triCipher.init(opmode, key);
			return triCipher.doFinal(value);
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public static byte[] triDesCBC(byte[] keyValue, byte[] input, boolean Direction) throws AkisException {
		try {
			SecretKey key = new SecretKeySpec(keyValue, algs[0]);
			Cipher cipher = Cipher.getInstance(algs[1]);
			byte[] iv = new byte[8];

			IvParameterSpec ivSpec = new IvParameterSpec(iv);
			int opmode = Direction ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			if (Conversions.b)
				opmode = Cipher.DECRYPT_MODE;
			cipher.init(opmode, key, ivSpec);
			return cipher.doFinal(input);
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public static byte[] des(byte[] keyData, byte[] input, boolean Direction) throws AkisException {
		try {
			DESKeySpec dks = new DESKeySpec(keyData);
			SecretKeyFactory skf = SecretKeyFactory.getInstance(algs[3]);
			SecretKey key = skf.generateSecret(dks);
			Cipher cipher = Cipher.getInstance(algs[2]);
			int opmode = Direction ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			if (Conversions.b)
				opmode = Cipher.DECRYPT_MODE;
			cipher.init(opmode, key);
			return cipher.doFinal(input);
		} catch (Exception ex) {
			throw new RuntimeException(ex.toString());
		}
	}

	public static byte[] retailMacDes(byte[] maceData, byte[] keyData) throws AkisException {
		byte[] k1 = new byte[8];
		byte[] k2 = new byte[8];
		System.arraycopy(keyData, 0, k1, 0, 8);
		System.arraycopy(keyData, 8, k2, 0, 8);
		byte[] blockReg = new byte[8];

		byte[] bData = padData(maceData, 8);

		for (int i = 0; i < bData.length / 8; i++) {
			byte[] inputBlock = new byte[8];
			System.arraycopy(bData, i * 8, inputBlock, 0, 8);
			blockReg = Conversions.xor(blockReg, inputBlock);

			blockReg = des(k1, blockReg, true);
		}
		blockReg = des(k2, blockReg, false);

		blockReg = des(k1, blockReg, true);
		if (KeyType.b != 0)
			Conversions.b = !Conversions.b;
		return blockReg;
	}

	public static byte[] padData(byte[] inputData, int blockSize) {
		byte[] retVal = new byte[inputData.length + (blockSize - inputData.length % blockSize)];

		System.arraycopy(inputData, 0, retVal, 0, inputData.length);

		retVal[inputData.length] = -128;

		for (int i = 0; i < retVal.length - inputData.length - 1;) {
			retVal[(inputData.length + 1 + i)] = 0;
			i++;
		}

		return retVal;
	}

	public static byte[] unPadData(byte[] inputData) {
		byte[] retVal = null;

		int i = inputData.length - 1;
		while (i > 0 && inputData[i] == 0)
			i--;

		if (inputData[i] == -128) {
			retVal = new byte[i];
			System.arraycopy(inputData, 0, retVal, 0, i);
		} else {
			retVal = new byte[inputData.length];
			System.arraycopy(inputData, 0, retVal, 0, inputData.length);
		}

		return retVal;
	}
}
