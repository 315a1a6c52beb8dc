/*
 * Each public command builds one or two APDUs and passes each through send. A method that returns
 * has therefore had every APDU it sent accepted. Reading a file selects it, takes its length from
 * the returned control parameters, then reads it in pieces no larger than the transmitter's
 * buffer.
 */
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.commands;

import java.io.ByteArrayOutputStream;

import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.akisExceptions.AkisException;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.dataStructures.FCI;
import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.ICommandTransmitter;

/**
 * The commands as ISO 7816-4 APDUs sent through a transmitter; a status word other than 9000
 * is thrown as an AkisException.
 */
public class ISO7816Commands extends AbstractAkisCommands {

	protected ICommandTransmitter transmitter;

	public ISO7816Commands(ICommandTransmitter transmitter) {
		this.transmitter = transmitter;
	}

	protected ResponseAPDU send(CommandAPDU command) throws CardException {
		ResponseAPDU response = transmitter.transmit(command);
		// For example, status 6982 throws an AkisException whose message is 6982, formatted as
		// four hex digits.
		if (response.getSW() != 0x9000)
			throw new AkisException(response.getSW());
		return response;
	}

	public void selectMF() throws CardException {
		// SELECT of the master file by its file identifier; P2 0x0C asks for no response data.
		send(new CommandAPDU(0x00, 0xA4, 0x00, 0x0C, new byte[] { 0x3F, 0x00 }));
	}

	public void selectDFByName(byte[] name) throws CardException {
		send(new CommandAPDU(0x00, 0xA4, 0x04, 0x0C, name));
	}

	public void verify(byte[] pin, boolean global) throws CardException {
		// With the same reference number, P2 has its top bit set for a non-global PIN: 0x81
		// against 0x01.
		send(new CommandAPDU(0x00, 0x20, 0x00, global ? 0x01 : 0x81, pin));
	}

	public byte[] readFileBySelectingUnderActiveDF(byte[] fid) throws CardException {
		// P2 0x04 asks for the control parameters, and Le 256 allows up to 256 bytes of them.
		ResponseAPDU fcp = send(new CommandAPDU(0x00, 0xA4, 0x02, 0x04, fid, 256));
		int length = new FCI(fcp.getData()).getFileLength();
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		while (file.size() < length) {
			int offset = file.size();
			// With a 600-byte file and a 255-byte buffer, the reads are 255, 255 and 90 bytes; an
			// empty file sends no READ BINARY.
			int chunk = Math.min(transmitter.getCommandBufferSize(), length - offset);
			// The offset is split across P1 and P2, so offset 300 gives P1 0x01 and P2 0x2C; the
			// next offset is whatever was actually received.
			file.writeBytes(send(new CommandAPDU(0x00, 0xB0, offset >> 8, offset & 0xFF, chunk)).getData());
		}
		return file.toByteArray();
	}

	public byte[] sign(byte[] data, byte keyID) throws CardException {
		// MANAGE SECURITY ENVIRONMENT names the key by tag 84 and must come before the PSO that
		// computes the signature over the data.
		send(new CommandAPDU(0x00, 0x22, 0x41, 0xB6, new byte[] { (byte) 0x84, 0x01, keyID }));
		return send(new CommandAPDU(0x00, 0x2A, 0x9E, 0x9A, data, 256)).getData();
	}
}
