package tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions;

public class Conversions {

	public static boolean b;

	/**
	 * Two upper-case digits a byte, e.g. 0x0A 0xFF gives 0AFF; an empty array gives an empty
	 * string.
	 */
	public static String hexBytetoHexString(byte[] data) {
		StringBuilder hex = new StringBuilder();
		for (byte value : data)
			hex.append(String.format("%02X", value & 0xFF));
		return hex.toString();
	}

	/**
	 * The whole array read as one number and shifted left by one bit; the top bit is lost.
	 */
	public static byte[] MultiplyBy2(byte[] data) {
		// e.g. 0x80 0x81 gives 0x01 0x02: the lost top bit of the first byte drops out, the next
		// byte's top bit carries in.
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			result[i] = (byte) (data[i] << 1);
			if (i + 1 < data.length && (data[i + 1] & 0x80) != 0)
				result[i] |= 1;
		}
		return result;
	}

	public static byte[] xor(byte[] first, byte[] second) {
		// The result has the first array's length; a shorter second array throws
		// ArrayIndexOutOfBoundsException.
		byte[] result = new byte[first.length];
		for (int i = 0; i < first.length; i++)
			result[i] = (byte) (first[i] ^ second[i]);
		return result;
	}
}
