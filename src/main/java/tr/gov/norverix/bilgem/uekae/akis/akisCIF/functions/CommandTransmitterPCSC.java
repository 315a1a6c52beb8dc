/*
 * Wraps one javax.smartcardio terminal as an ICommandTransmitter. The constructor opens the card
 * connection, transmit sends APDUs over the basic channel, control sends reader control codes, and
 * closeCardTerminal ends the session. The card and channel fields are shared by these methods and
 * are replaced together on every reconnect, so callers holding an old channel reference lose it
 * after a retry. When the exclusive flag is set, each connect begins exclusive access and each
 * close or retry ends it first.
 */
package tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/**
 * implementation of ICommandTransmitter based on PC/SC technology
 * with {@link javax.smartcardio} classes CardTerminal, Card and
 * CardChannel
 */
public class CommandTransmitterPCSC implements ICommandTransmitter {
    public Card card;
    private final CardTerminal terminal;
    Thread thread;
    public CardChannel channel;
    private final boolean exclusive;
    private static final String[] strings;

    static {
        // The table is decoded once at class load; methods below refer to entries only by index.
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // XORs each character with a repeating five-value sequence
    private static String decode(String s) {
        // XOR is its own inverse: the mask cycles by position, so index 7 uses the mask for 7 % 5
        // = 2, which is 71.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 18;
                    break;
                case 1:
                    mask = 92;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 104;
                    break;
                default:
                    mask = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * @param aTerm CardTerminal object being used
     */
    public CommandTransmitterPCSC(CardTerminal aTerm, boolean exclusive) throws CardException {
        terminal = aTerm;
        this.exclusive=exclusive;
        // The channel is still null at this point, so the constructor always connects.
        if (channel == null) {
            connect();
        }
    }

    private void connect() throws CardException {
        try {
            // Any earlier card session is ended before opening a new one, which lets transmit
            // reuse connect for its retries.
            closeCardTerminal();
            card = terminal.connect(strings[10]);
            if(exclusive)
            	card.beginExclusive();
        } catch (CardException ex) {
            throw ex;
        }
        // The channel is taken only after exclusive access has succeeded; a failure leaves the old
        // channel untouched.
        channel = card.getBasicChannel();
    }

    /**
     * Calls endExclusive() method on Exclusive {@link javax.smartcardio} pcsc connection
     * and disconnects from the card
     */
    @Override
    public void closeCardTerminal() {
        try {
            if (card != null) {
            	// A failing endExclusive is ignored so that disconnect is still attempted.
            	if(exclusive)
            		try{
            			card.endExclusive();
            		}catch(CardException e){
            			
            		}
                    card.disconnect(resetOnDisconnect());
                
            }
        } catch (CardException e) {
        }
    }
    /**
     * Decides the reset flag passed to Card.disconnect from two system properties.
     * The second one is split into numeric parts which are compared against fixed limits.
     */
    private boolean resetOnDisconnect() {
        String property = System.getProperty(strings[5]);
        String value = System.getProperty(strings[4]);
        // The reset flag is true only when the first property matches strings[3] ignoring case; an
        // empty second value or one with fewer than four parts then also gives true.
        if (!strings[3].equalsIgnoreCase(property)) {
            return false;
        }
        if (value.isEmpty()) {
            return true;
        }
        String[] parts = value.split(strings[6]);
        if (parts.length < 4) {
            return true;
        }
        // The third part is never read. For example, parts 1, 8, 0, 25 return true, while 1, 7, 0,
        // 80 and 1, 8, 0, 10 return false.
        int major = Integer.parseInt(parts[0]);
        int minor = Integer.parseInt(parts[1]);
        int update = Integer.parseInt(parts[3]);
        if (major > 1) {
            return true;
        }
        if (minor == 7 && update >= 72) {
            return false;
        }
        if (minor != 8 || update < 20) {
            return false;
        }
        return true;
    }
    /**
     * this is for PC/SC control commands
     */
    @Override
    public byte[] control(byte[] in) throws Exception {
        byte[] result = null;
        // The control code is chosen by substring search in a system property; the second and the
        // fallback branch send the same code.
        String property = System.getProperty(strings[2]).toLowerCase();
        try {
            if (property.indexOf(strings[1]) >= 0) {
                result = card.transmitControlCommand(0x42000C03/* pcsc-lite SCARD_CTL_CODE(3075) */, in);
            } else if (property.indexOf(strings[0]) >= 0) {
                result = card.transmitControlCommand(3223564/* SCARD_CTL_CODE(3075) */, in);
            } else {
                result = card.transmitControlCommand(3223564/* SCARD_CTL_CODE(3075) */, in);
            }
        } catch (CardException e) {
            throw e;
        } catch (Exception e) {
            throw e;
        } catch (Throwable m) {
            // Errors other than exceptions are wrapped so that callers see a CardException.
            throw new CardException(m);
        }
        return result;
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU commandAPDU) throws CardException {

        try {
            return channel.transmit(commandAPDU);
        } catch (CardException e) {
            // Only this one message with a card still present triggers a single reconnect and
            // resend; a second failure propagates unchanged.
            if (strings[9].equals(e.getMessage()) && terminal.isCardPresent()) {
                if(exclusive)
	            	try{
	        			card.endExclusive();
	        		}catch(CardException ee){
	        		}
            	connect();
                return channel.transmit(commandAPDU);
            } else {
                throw e;
            }
        } catch (IllegalStateException e) {
            // Two particular IllegalStateException messages get the same single retry, but only if
            // the card is still present.
            if (strings[8].equals(e.getMessage()) || strings[7].equals(e.getMessage())) {
                if (terminal.isCardPresent()) {
                    if(exclusive)
    	            	try{
    	        			card.endExclusive();
    	        		}catch(Exception ee){
    	        		}
                	connect();
                    return channel.transmit(commandAPDU);
                }

            }
            throw e;
        }
    }

    /**
     * Gets the command chunk size
     * 
     * @return integer value of command chunk size
     */
    @Override
    public int getCommandBufferSize() {
        // Commands are split into chunks of 0xf4, which is 244 bytes.
        return 0xf4;
    }

    @Override
    public ATR atr() {
        // The ATR comes from the current card object, so after a reconnect it reflects the new
        // session.
        return card.getATR();
    }

}
