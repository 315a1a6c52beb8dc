package controller;

import java.io.IOException;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * The PKCS#11 module that every token is reached through; it is named by the system property
 * pkcs11.library.
 */
public class CPkcs11
{
    /**
     * The module is loaded and initialised on the first call; later calls return the same wrapper.
     */
    public static synchronized PKCS11 getWrapper()
    {
        if (null == wrapper)
        {
            // The path comes from pkcs11.library. A load or init failure becomes an
            // IllegalStateException and wrapper stays null, so the next call tries again.
            try
            { wrapper = PKCS11.getInstance(System.getProperty("pkcs11.library"), "C_GetFunctionList", null, false); }
            catch (IOException | PKCS11Exception e)
            { throw new IllegalStateException(e); }
        }
        return wrapper;
    }

    /**
     * The slot whose description, trimmed, equals the name.
     */
    public static long getSlotID(String slotName) throws PKCS11Exception
    {
        PKCS11 pkcs11 = getWrapper();
        // Module calls are serialised on CPkcs11.class, the lock that getWrapper and
        // MTokenObject.fetchAttribute also take.
        synchronized(CPkcs11.class)
        {
            // true lists only slots with a token present; the description is blank-padded to a
            // fixed width, hence the trim.
            for (long slotID : pkcs11.C_GetSlotList(true))
                if (new String(pkcs11.C_GetSlotInfo(slotID).slotDescription).trim().equals(slotName))
                    return slotID;
        }
        // 0x3: CKR_SLOT_ID_INVALID
        throw new PKCS11Exception(0x3L, " " + slotName);
    }

    public static CK_TOKEN_INFO getTokenInfo(long slotID) throws PKCS11Exception
    {
        PKCS11 pkcs11 = getWrapper();
        synchronized(CPkcs11.class)
        { return pkcs11.C_GetTokenInfo(slotID); }
    }

    public static class Templates
    {
        // Matches the objects stored on the token, not those of the session alone.
        public CK_ATTRIBUTE[] tokenTemplate = { new CK_ATTRIBUTE(PKCS11Constants.CKA_TOKEN, true) };
    }

    /**
     * Read and written only under the class lock.
     */
    private static PKCS11 wrapper = null;
}
