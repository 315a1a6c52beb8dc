/*
 * Holds the properties of a smart-card file taken from a tagged TLV response. The byte constructor
 * and setFCI both look for a template under tag 0x6F, fall back to 0x62, and then pull the length,
 * descriptor, identifier, name, SFI and access-rule data out of fields inside it. The value
 * constructor builds the object from given parts instead: it copies the arrays and throws on
 * combinations that lack an identifier or a descriptor. The static initializer decodes the three
 * messages those throws use and assigns both template tag bytes, which every parse reads.
 */
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.TLVParser;

public class FCI {
    
	protected byte[] fileProperties;
	protected int fileLength;
	protected byte[] FDB;
	protected byte[] FID;
	protected byte[] DFName;
	protected byte[] FCI_FID;
	protected byte SFI;
	/**
	 * Access rule data from tag 0xA1, or null when it is absent.
	 */
	protected ARR ARR;
	
	/**
	 * Not compile-time constants: they are assigned only at the end of the static initializer, and
	 * each parse reads their current values.
	 */
	public static byte FCI_6F;
	public static byte FCP_62;

	private static final String strings[];
	static {
		String[] decoded = new String[3];
		String[]  target = decoded;
		int index = 0;
		String encoded = "";
		int nextCase = -1;
		while (true) {
			int currentCase = nextCase;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;

			// XOR-decode the string with a five-byte rolling key
			do{
				char ch = chars[pos];
				char key = ' ';
				switch (pos % 5) {
					case 0:
						key = 'a';
						break;
					case 1:
						key = 'L';
						break;
					case 2:
						key = 'z';
						break;
					case 3:
						key = 'v';
						break;
					default:
						key = '\u0011';
						break;
				}
				chars[pos] = (char) (ch ^ key);
				++pos;
			}while(pos < length);


			String value =  (new String(chars)).intern();
			// Each pass decodes one string, and the previous case decides its slot: the first pass
			// (-1) fills slot 0, case 0 fills slot 1, and case 1 fills slot 2 and then publishes
			// the array.
			switch (currentCase) {
				case 0:
					target[index] = value;
					target = decoded;
					index = 2;
					encoded = "";
					nextCase = 1;
					continue;
				case 1:
					target[index] = value;
					strings = decoded;
					FCI_6F = 0x6f;
					FCP_62 =  0x62;
					break;
				default:
					target[index] = value;
					target = decoded;
					index = 1;
					encoded = "";
					nextCase = 0;
					continue;
			}
			break;
		}
	}

	public FCI(){

		fileLength = -1;
		FDB = null;
		FID = null;
		DFName = null;
		FCI_FID = null;
		SFI = 0;
		ARR = null;
		fileProperties = null;
	}
	public FCI(byte[] fileCharacteristics){

		this.fileLength = -1;
		this.FDB = null;
		this.FID = null;
		this.DFName = null;
		this.FCI_FID = null;
		this.SFI = 0;
		this.ARR = null;
		// Because the fields are reset first, null or empty input leaves an object whose
		// fileLength is -1 and whose other fields are unset.
		if (fileCharacteristics == null || fileCharacteristics.length <= 0)
			return;

		// The FCI template is tried first, and the FCP template only when 0x6F is absent.
		fileProperties = TLVParser.getTagData(fileCharacteristics, FCI_6F);
		if (fileProperties == null)
			fileProperties = TLVParser.getTagData(fileCharacteristics, FCP_62);

		if (fileProperties != null){
			byte[] tagValue = TLVParser.getTagData(fileProperties, (byte) 0x80);
			if(tagValue != null)
				fileLength = ((tagValue[0] & 0x000000FF) << 8) + (tagValue[1] & 0x000000FF);
			FDB = TLVParser.getTagData(fileProperties, (byte) 0x82);
			FID = TLVParser.getTagData(fileProperties, (byte) 0x83);
			DFName = TLVParser.getTagData(fileProperties, (byte) 0x84);
			FCI_FID = TLVParser.getTagData(fileProperties, (byte) 0x87);
			tagValue = TLVParser.getTagData(fileProperties, (byte) 0x88);
			if(tagValue != null){
				// The SFI sits in the top five bits. 0x10 shifts to 2, and the mask drops
				// sign-extended bits, so 0xF8 gives 31.
				SFI = (byte)((tagValue[0]>>3) & 0x1F);
			}
			tagValue = TLVParser.getTagData(fileProperties, (byte) 0xA1);
			if(tagValue != null){
				ARR = new ARR(tagValue);
			}
		}
	}

	public FCI(int len, FDB aFDB, byte[] fid, byte[] dfName, byte[] fci_fid, byte sfi, ARR arr){

		boolean flag = SDOHeader.b;
		this.fileLength = -1;
		this.FDB = null;
		this.FID = null;
		this.DFName = null;
		this.FCI_FID = null;
		this.SFI = 0;
		this.ARR = null;
		// A null fid is accepted only when both a DF name and a nonzero SFI are given, and
		// anything else throws the first message.
		if (dfName == null && fid == null || sfi == 0 && fid == null)
			throw new RuntimeException(strings[0]);

		if(len > 0)
			fileLength = len;
		// FDB is required, and a null byte form throws the second message.
		if (aFDB.toByteArray() != null){
			FDB = aFDB.toByteArray();
			if (flag)
				throw new RuntimeException(strings[1]);
			if (fid != null){
				// Arrays are copied so that later changes to the caller's arrays do not reach this
				// object.
				FID = new byte[fid.length];
				System.arraycopy(fid, 0, FID, 0, fid.length);
			}
			if (dfName != null){
				DFName = new byte[dfName.length];
				System.arraycopy(dfName, 0, DFName, 0, dfName.length);
			}
			if (fci_fid != null){
				FCI_FID = new byte[fci_fid.length];
				System.arraycopy(fci_fid, 0, FCI_FID, 0, fci_fid.length);
			}
			if (sfi != 0){
				// Only the low five bits are kept, so 0x25 becomes 0x05.
				SFI = (byte)(sfi & 0x1F);
			}
			if (arr.toByteArray() != null)
				ARR = arr;
			else
				throw new RuntimeException(strings[2]);
		}
		else
			throw new RuntimeException(strings[1]);
	}

	/**
	 * Unlike the byte constructor, this does not reset fields first. fileLength, SFI and ARR keep
	 * their old values when their tags are absent, while FDB, FID, DFName and FCI_FID are always
	 * overwritten with the lookup result.
	 */
	public void setFCI(byte[] fileCharacteristics){

		if (fileCharacteristics == null || fileCharacteristics.length <= 0)
			return;

		fileProperties = TLVParser.getTagData(fileCharacteristics, FCI_6F);
		if (fileProperties == null)
			fileProperties = TLVParser.getTagData(fileCharacteristics, FCP_62);

		if (fileProperties != null){
			byte[] tagValue = TLVParser.getTagData(fileProperties, (byte) 0x80);
			if(tagValue != null)
				fileLength = ((tagValue[0] & 0x000000FF) << 8) + (tagValue[1] & 0x000000FF);
			FDB = TLVParser.getTagData(fileProperties, (byte) 0x82);
			FID = TLVParser.getTagData(fileProperties, (byte) 0x83);
			DFName = TLVParser.getTagData(fileProperties, (byte) 0x84);
			FCI_FID = TLVParser.getTagData(fileProperties, (byte) 0x87);
			tagValue = TLVParser.getTagData(fileProperties, (byte) 0x88);
			if(tagValue != null){
				SFI = (byte)((tagValue[0]>>3) & 0x1F);
			}
			tagValue = TLVParser.getTagData(fileProperties, (byte) 0xA1);
			if(tagValue != null){
				ARR = new ARR(tagValue);
			}
		}
	}

	public int getFileLength() {
		return fileLength;
	}

	public void setFileLength(int len) {
		fileLength = len;
	}

	public byte[] getFDB() {
		return FDB;
	}

	public void setFDB(FDB aFDB) {
		FDB = aFDB.toByteArray();
	}

	/**
	 * Returns the stored array itself, so a caller's changes alter this object.
	 */
	public byte[] getFID() {
		return FID;
	}

	public void setFID(byte[] fid) {
		FID = new byte[fid.length];
		System.arraycopy(fid, 0,FID, 0, fid.length);
	}

	public byte[] getDFName() {
		return DFName;
	}

	public void setDFName(byte[] dfName) {
		DFName = new byte[dfName.length];
		System.arraycopy(dfName, 0,DFName, 0, dfName.length);
	}

	public byte[] getFCI_FID() {
		return FCI_FID;
	}

	public void setFCI_FID(byte[] fci_fid) {
		FCI_FID = new byte[fci_fid.length];
		System.arraycopy(fci_fid, 0,FCI_FID, 0, fci_fid.length);
	}

	public byte getSFI() {
		return SFI;
	}

	public void setSFI(byte sfi) {
		// Keeps only the low five bits, the same range as parsed SFIs.
		SFI = (byte)(sfi & 0x1F);
	}

	public ARR getARR() {
		return ARR;
	}

	public void setARR(ARR arr) {
		ARR = arr;
	}
	
	public byte[] getTagValue(byte tag){
		
     	// Searches the template kept by the last parse. fileProperties is null for objects built
     	// without parsing.
     	return TLVParser.getTagData(fileProperties, tag);
    }
    
    /**
     * Searches whatever TLV the caller passes, independent of this object's state.
     */
    public byte[] getTagValue(byte[] TLV, byte tag){
    	return TLVParser.getTagData(TLV, tag);
    }
   
}
