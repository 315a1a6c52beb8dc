/*
 * Represents one PKCS#11 token in a named slot. It keeps a single session handle, where 0 means no
 * session, along with the login state, a cached PIN and the objects found on the token.
 * loadObjects searches the token, wraps each handle in a typed object chosen by its object class,
 * and then reapplies the default-certificate flag by label. Every wrapper call runs while holding
 * the lock on CPkcs11.class. login, loadObjects and getObjectValue open a session themselves when
 * none is open.
 */
package model;

import controller.Application;
import controller.CPkcs11;

import java.util.ArrayList;
import java.util.Arrays;

import model.token.MTokenCertificate;
import model.token.MTokenData;
import model.token.MTokenObject;
import model.token.MTokenPrivateKey;
import model.token.MTokenPublicKey;
import model.token.MTokenSecretKey;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

public class MToken
{
    /**
     * Resolves the slot ID and reads the token info, but opens no session; the object list stays
     * empty until loadObjects runs.
     */
    public MToken(String slotName) throws PKCS11Exception
    {
        slotID = CPkcs11.getSlotID(slotName);
        System.out.println("slotID = " + slotID);
        this.tokenInfo = CPkcs11.getTokenInfo(slotID);
        objects = new ArrayList<MTokenObject>();
    }

    public void setDefaultCertificateLabel(byte[] label)
    {
        this.defaultCertificateLabel = label;
        refreshCertificatesDefaultness();
    }

    /**
     * Marks each certificate as default only when its label equals defaultCertificateLabel byte
     * for byte. With a null label nothing changes, so earlier flags stay. The cast relies on
     * loadObjects building an MTokenCertificate for every CKO_CERTIFICATE object.
     */
    protected void refreshCertificatesDefaultness()
    {
        if (null!=defaultCertificateLabel)
        {
            for (int i = 0; i < objects.size(); i++)
                if (objects.get(i).getType().longValue() == PKCS11Constants.CKO_CERTIFICATE)
                {
                    MTokenCertificate certificateObject = (MTokenCertificate)objects.get(i);
                    certificateObject.setDefault(Arrays.equals(certificateObject.getLabel(), defaultCertificateLabel));
                }
        }
    }

    public ArrayList<MTokenObject> getObjects()
    { return objects; }

    public String getCachedPin()
    { return pin; }

    public long getSessionHandle()
    { return sessionHandle; }

    public void closeSession()
    {
        if (!isSessionOpen())
            return;
        PKCS11 pkcs11 = CPkcs11.getWrapper();
        try
        {
            synchronized(CPkcs11.class)
            { pkcs11.C_CloseSession(sessionHandle); }
            // The handle is reset only after C_CloseSession returns; if that call throws, the
            // handle is kept and isSessionOpen still reports true.
            sessionHandle = 0;
        }
        catch (PKCS11Exception e)
        { e.printStackTrace(); }
    }

    public void shutdown()
    {
        closeSession();
    }

    public void openSession() throws PKCS11Exception
    {
        if (isSessionOpen())
            return;
        PKCS11 pkcs11 = CPkcs11.getWrapper();
        synchronized(CPkcs11.class)
        {
            // Opens a serial, read-write session with no notification callback.
            sessionHandle = pkcs11.C_OpenSession(slotID, PKCS11Constants.CKF_SERIAL_SESSION | PKCS11Constants.CKF_RW_SESSION, null,null);
            Application.logger.fine("pkcs11 session opened");
        }
    }

    public boolean isSessionOpen()
    { return 0 != sessionHandle; }

    /**
     * Exceptions are printed rather than thrown; if reading the token info fails, the objects are
     * not reloaded.
     */
    public void refresh()
    {
        try
        {
            tokenInfo = CPkcs11.getTokenInfo(slotID);

            loadObjects();
        }
        catch (PKCS11Exception e)
        { e.printStackTrace(); }
    }

    public void loadObjects() throws PKCS11Exception
    {
        openSession();

        PKCS11 pkcs11 = CPkcs11.getWrapper();

        CPkcs11.Templates templates = new CPkcs11.Templates();
        // Only one C_FindObjects call is made, so at most 55 handles are returned and any further
        // objects are not loaded.
        final long maxObjNum=55;
        long[] objectHandles=null;
        // Init, Find and Final share one synchronized block, so no other thread can start a search
        // on the shared wrapper between these steps.
        synchronized(CPkcs11.class)
        {
            pkcs11.C_FindObjectsInit(sessionHandle, templates.tokenTemplate);
            objectHandles = pkcs11.C_FindObjects(sessionHandle, maxObjNum);
            pkcs11.C_FindObjectsFinal(sessionHandle);
        }

        long cardObjectType = 0;
        // The list is cleared only after the search succeeds, so a throwing search leaves the old
        // objects in place.
        objects.clear();

        for (int i = 0; i < objectHandles.length; i++)
        {
            MTokenObject cardObject = null;
            // An object whose class cannot be read is skipped, and the loop goes on with the next
            // handle.
            try
            { cardObjectType = MTokenObject.fetchType(sessionHandle, objectHandles[i]); }
            catch (PKCS11Exception e)
            { e.printStackTrace(); continue; }

            // Any other object class leaves cardObject null, so that object is dropped.
            if (cardObjectType == PKCS11Constants.CKO_PRIVATE_KEY)
                cardObject = new MTokenPrivateKey(objectHandles[i], this);
            else if (cardObjectType == PKCS11Constants.CKO_PUBLIC_KEY)
                cardObject = new MTokenPublicKey(objectHandles[i], this);
            else if (cardObjectType == PKCS11Constants.CKO_SECRET_KEY)
                cardObject = new MTokenSecretKey(objectHandles[i], this);
            else if (cardObjectType == PKCS11Constants.CKO_CERTIFICATE)
                cardObject = new MTokenCertificate(objectHandles[i], this);
            else if (cardObjectType == PKCS11Constants.CKO_DATA)
                cardObject = new MTokenData(objectHandles[i], this);

            if (null != cardObject)
                objects.add(cardObject);
        }

        // New certificate wrappers have not been compared with the default label yet, so the flag
        // is reapplied here.
        refreshCertificatesDefaultness();
    }

    public boolean isLoggedIn()
    { return loggedIn; }

    public void logout() throws PKCS11Exception
    {
        if (!isLoggedIn())
            return;

        PKCS11 pkcs11 = CPkcs11.getWrapper();
        synchronized(CPkcs11.class)
        { pkcs11.C_Logout(sessionHandle); }

        // These are reset only when C_Logout does not throw.
        loggedIn = false;
        pin = null;
    }

    public void login(String pin) throws PKCS11Exception
    {
        openSession();

        PKCS11 pkcs11 = CPkcs11.getWrapper();
        synchronized(CPkcs11.class)
        {
            // The flag is cleared before C_Login, so a login that throws leaves loggedIn false.
            loggedIn = false;
            pkcs11.C_Login(sessionHandle, PKCS11Constants.CKU_USER, pin.toCharArray());
            System.out.println(pin.toCharArray().toString());
            loggedIn = true;
        }

        // The PIN is cached only after a successful login; logout clears it.
        if (cachePin)
            this.pin = pin;
    }

    public byte[] getObjectValue(MTokenObject cardObject) throws PKCS11Exception
    {
        PKCS11 pkcs11 = CPkcs11.getWrapper();

        // A single CKA_VALUE attribute with pValue unset, which C_GetAttributeValue fills in.
        CK_ATTRIBUTE[] valueTemplate = new CK_ATTRIBUTE[1];
        valueTemplate[0] = new CK_ATTRIBUTE();

        valueTemplate[0].type = PKCS11Constants.CKA_VALUE;

        openSession();
        synchronized(CPkcs11.class)
        {
            // Errors are printed, not thrown, so the method returns whatever pValue holds
            // afterwards, which stays null if it was never filled.
            try
            { pkcs11.C_GetAttributeValue(sessionHandle, cardObject.getHandle(), valueTemplate); }
            catch (Exception ex)
            { ex.printStackTrace(); }
        }

        return (byte[]) valueTemplate[0].pValue;
    }

    protected CK_TOKEN_INFO tokenInfo;
    protected long slotID;

    protected long sessionHandle = 0;
    protected ArrayList<MTokenObject> objects;

    protected byte[] defaultCertificateLabel = null;

    protected boolean loggedIn = false;

    public final boolean cachePin=true;
    protected String pin=null;
}
