/*
 * A subclass of MTokenObject with no members beyond its constructor.
 */
package model.token;

import model.MToken;

import sun.security.pkcs11.wrapper.PKCS11Exception;

public class MTokenPublicKey extends MTokenObject
{
    public MTokenPublicKey(long handle, MToken token) throws PKCS11Exception
    { super(handle, token); }
}
