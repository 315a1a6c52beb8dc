package tr.gov.norverix.bilgem.uekae.akis.akisCIF.akisExceptions;

import javax.smartcardio.CardException;

/**
 * A command that the card refused: the error code is the status word it answered with.
 */
public class AkisException extends CardException {

	private final long errorCode;

	public AkisException(long errorCode) {
		// Four hex digits, e.g. status 0x6A88 gives the message 6A88.
		super(String.format("%04X", errorCode));
		this.errorCode = errorCode;
	}

	public long getErrorCode() {
		return errorCode;
	}
}
