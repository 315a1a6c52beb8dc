package tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures;

/**
 * Access rule reference of a file or an object, as its bytes.
 */
public class ARR {

	protected byte[] data;

	public ARR(byte[] data) {
		this.data = data;
	}

	/**
	 * Returns the held array itself, not a copy.
	 */
	public byte[] toByteArray() {
		return data;
	}
}
