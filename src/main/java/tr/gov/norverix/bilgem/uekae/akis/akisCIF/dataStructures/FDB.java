package tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures;

/**
 * File descriptor byte(s) of a file, as its bytes.
 */
public class FDB {

	protected byte[] data;

	public FDB(byte[] data) {
		this.data = data;
	}

	/**
	 * Returns the held array itself, not a copy.
	 */
	public byte[] toByteArray() {
		return data;
	}
}
