/*
 * STAND-IN CARD READERS, not a real device: a plain javax.smartcardio provider that takes the place
 * of the PC/SC readers. It lists one reader for each slot of the PKCS#11 module named by the system
 * property pkcs11.library, named by the slot's trimmed description. A reader holds a card while the
 * slot's token is initialised, except while its name is a line of the file named by the system
 * property standin.removed, read at each call. No card can be connected to.
 * Chosen with -Djava.security.properties=stubs/standin.security
 * -Djavax.smartcardio.TerminalFactory.DefaultType=StandIn
 */
package standin;

import controller.CPkcs11;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Provider;
import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

public class StandInReaders extends Provider
{
    public StandInReaders()
    {
        super("StandInReaders", "1.0", "Stand-in card readers on PKCS#11 slots");
        put("TerminalFactory.StandIn", Factory.class.getName());
    }

    public static class Factory extends TerminalFactorySpi
    {
        public Factory(Object parameter)
        {
        }

        protected CardTerminals engineTerminals()
        { return new Readers(); }
    }

    static class Readers extends CardTerminals
    {
        /**
         * Ignores state and lists every slot, unlike javax.smartcardio, which lists only terminals
         * in the given state.
         */
        public List<CardTerminal> list(State state) throws CardException
        {
            List<CardTerminal> readers = new ArrayList<CardTerminal>();
            PKCS11 pkcs11 = CPkcs11.getWrapper();
            try
            {
                for (long slotID : pkcs11.C_GetSlotList(false))
                    readers.add(new Reader(new String(pkcs11.C_GetSlotInfo(slotID).slotDescription).trim(), slotID));
            }
            catch (PKCS11Exception e)
            { throw new CardException(e); }
            return readers;
        }

        /**
         * This and the waits below throw, where javax.smartcardio blocks until a change or the
         * timeout.
         */
        public boolean waitForChange(long timeout)
        { throw new UnsupportedOperationException(); }
    }

    static class Reader extends CardTerminal
    {
        Reader(String name, long slotID)
        {
            this.name = name;
            this.slotID = slotID;
        }

        public String getName()
        { return name; }

        public boolean isCardPresent() throws CardException
        {
            String removed = System.getProperty("standin.removed");
            try
            {
                if (null != removed && Files.exists(Path.of(removed)) && Files.readAllLines(Path.of(removed)).contains(name))
                    return false;
                return 0 != (CPkcs11.getTokenInfo(slotID).flags & PKCS11Constants.CKF_TOKEN_INITIALIZED);
            }
            catch (IOException | PKCS11Exception e)
            { throw new CardException(e); }
        }

        public Card connect(String protocol) throws CardException
        { throw new CardException("a stand-in reader holds no card to connect to"); }

        public boolean waitForCardPresent(long timeout)
        { throw new UnsupportedOperationException(); }

        public boolean waitForCardAbsent(long timeout)
        { throw new UnsupportedOperationException(); }

        private final String name;
        private final long slotID;
    }
}
