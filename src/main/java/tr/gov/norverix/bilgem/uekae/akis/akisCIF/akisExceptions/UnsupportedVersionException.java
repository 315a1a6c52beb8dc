/*
 * A checked exception whose message is decoded once, in a static initializer, so every instance
 * returns the same shared text from getMessage no matter where it is thrown.
 */
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.akisExceptions;

public class UnsupportedVersionException extends Exception {

	private static final String message;
	
	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int pos = 0;

		// XOR-decode the message with a five-byte rolling key
		do {
			char ch = chars[pos];
			char key = ' ';
			switch (pos % 5) {
			case 0:
				key = '\\';
				break;
			case 1:
				key = '6';
				break;
			case 2:
				key = 'f';
				break;
			case 3:
				key = '.';
				break;
			default:
				key = 'R';
				break;
			}
			// Each character is XORed with the key for its position modulo 5, so the pattern
			// repeats every five characters.
			chars[pos] = (char) (ch ^ key);
			++pos;
		} while (pos < length);

		message = new String(chars).intern();
	}	 
	public String getMessage() {
		return message;
	}
}
