/*
 * A token object carrying a default mark that starts unset and is set from outside; when set, its
 * display text ends with the translated t.default.
 */
package model.token;

import controller.Application;

import model.MToken;

import sun.security.pkcs11.wrapper.PKCS11Exception;

public class MTokenCertificate extends MTokenObject
{
    public MTokenCertificate(long handle, MToken token) throws PKCS11Exception
    { super(handle, token); }

    public void setDefault(boolean isDefault)
    { this.isDefault = isDefault; }

    public String toString()
    { return isDefault ? super.toString() + " " + Application.tr("t.default") : super.toString(); }

    protected boolean isDefault = false;
}
