package tr.gov.norverix.bilgem.uekae.akis.akisCIF.commands;

import javax.smartcardio.CardException;

/**
 * The card commands that the library sends; CIFFactory gives the implementation for a card.
 */
public abstract class AbstractAkisCommands {

	public static boolean b;

	public abstract void selectMF() throws CardException;

	public abstract void selectDFByName(byte[] name) throws CardException;

	/**
	 * global chooses which PIN reference the implementation sends.
	 */
	public abstract void verify(byte[] pin, boolean global) throws CardException;

	/**
	 * Selects fid under the current DF and returns the whole file.
	 */
	public abstract byte[] readFileBySelectingUnderActiveDF(byte[] fid) throws CardException;

	/**
	 * keyID names the card key to use; the result is the card's response data.
	 */
	public abstract byte[] sign(byte[] data, byte keyID) throws CardException;
}
