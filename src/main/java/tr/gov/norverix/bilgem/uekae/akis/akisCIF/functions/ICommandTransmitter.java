package tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions;

import javax.smartcardio.ATR;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * The channel that carries the commands to a card.
 */
public interface ICommandTransmitter {

	void closeCardTerminal();

	byte[] control(byte[] in) throws Exception;

	ResponseAPDU transmit(CommandAPDU commandAPDU) throws CardException;

	/**
	 * The most bytes one read asks for; ISO7816Commands sizes its file chunks by it.
	 */
	int getCommandBufferSize();

	ATR atr();
}
