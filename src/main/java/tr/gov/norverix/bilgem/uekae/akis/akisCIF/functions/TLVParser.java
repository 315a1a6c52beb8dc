package tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions;

import java.util.Arrays;

public class TLVParser {

	/**
	 * The value of the TLV with the given one-byte tag among the TLVs of the data, whose lengths
	 * take one to three bytes (BER); null when the tag is absent or the data is null.
	 */
	public static byte[] getTagData(byte[] tlv, byte tag) {
		if (tlv == null)
			return null;
		int pos = 0;
		// Stops when fewer than two bytes remain for a tag and a length.
		while (pos + 1 < tlv.length) {
			byte current = tlv[pos++];
			// A length below 0x80 is the length itself; 0x81 takes one more byte, 0x82 two, e.g.
			// 82 01 2C is 300.
			int length = tlv[pos++] & 0xFF;
			if (length == 0x81)
				length = tlv[pos++] & 0xFF;
			else if (length == 0x82) {
				length = ((tlv[pos] & 0xFF) << 8) + (tlv[pos + 1] & 0xFF);
				pos += 2;
			}
			// Only one-byte tags are compared; the first match is returned.
			if (current == tag)
				return Arrays.copyOfRange(tlv, pos, pos + length);
			pos += length;
		}
		return null;
	}
}
