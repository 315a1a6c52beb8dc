/*
 * Always returns a new ISO7816Commands over the given transmitter, whatever card it is for.
 */
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.commands;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.ICommandTransmitter;

public class CIFFactory {

	public static AbstractAkisCommands getAkisCIFInstance(ICommandTransmitter transmitter) {
		return new ISO7816Commands(transmitter);
	}
}
