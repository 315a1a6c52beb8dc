/*
 * Reads the object's class and label once, when it is built, over the token's session, which must
 * be open then. Each read goes through the shared wrapper under the CPkcs11 class lock. A failed
 * read surfaces as a constructor exception, and later display uses only the cached values.
 */
package model.token;

import controller.Application;
import controller.CPkcs11;

import java.nio.charset.StandardCharsets;

import model.MToken;

import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.PKCS11Constants;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * An object on a token: its handle, its class (CKA_CLASS) and its label (CKA_LABEL).
 */
public class MTokenObject
{
    public MTokenObject(long handle, MToken token) throws PKCS11Exception
    {
        this.handle = handle;
        // The session handle comes from the token passed in; the object keeps only its own handle.
        type = fetchType(token.getSessionHandle(), handle);
        // The wrapper hands the label over as one char a byte.
        label = new String(fetchAttribute(token.getSessionHandle(), handle, PKCS11Constants.CKA_LABEL).getCharArray())
            .getBytes(StandardCharsets.ISO_8859_1);
    }

    public static long fetchType(long session, long handle) throws PKCS11Exception
    { return fetchAttribute(session, handle, PKCS11Constants.CKA_CLASS).getLong(); }

    protected static CK_ATTRIBUTE fetchAttribute(long session, long handle, long attributeType) throws PKCS11Exception
    {
        // The template names only the attribute; C_GetAttributeValue fills in its value in place,
        // and that filled entry is returned.
        CK_ATTRIBUTE[] template = { new CK_ATTRIBUTE(attributeType) };
        // The same lock as CPkcs11 keeps this call from overlapping other calls into the module.
        synchronized(CPkcs11.class)
        { CPkcs11.getWrapper().C_GetAttributeValue(session, handle, template); }
        return template[0];
    }

    public long getHandle()
    { return handle; }

    public Long getType()
    { return type; }

    public byte[] getLabel()
    { return label; }

    /**
     * The message key is built from the class number, so type 1 looks up t.object.1; the raw label
     * bytes are decoded as UTF-8 only for display.
     */
    public String toString()
    { return Application.tr("t.object." + type) + ": " + new String(label, StandardCharsets.UTF_8); }

    protected long handle;
    protected Long type;
    protected byte[] label;
}
