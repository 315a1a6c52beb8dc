package tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures;

/**
 * The header of a secure data object; the counts and the length stay -1 until they are set.
 */
public class SDOHeader {

	public static boolean b;

	public ARR access = null;
	/**
	 * Unlike the counts, keyID has no unset marker; it starts at 0.
	 */
	public byte keyID;
	public byte[] name = null;
	public int maxTryCount = -1;
	public int maxUsageCount = -1;
	public int len = -1;
	public byte[] berTLVInfo = null;
	public byte[] info = null;
}
