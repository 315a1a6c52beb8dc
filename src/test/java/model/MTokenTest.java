/*
 * Checks MToken against the SoftHSM2 token that SoftHsmToken builds. Each test opens a fresh
 * MToken on that slot and loads its objects, and the token is shut down afterwards, so a login
 * does not carry into the next test. The tests cover which object classes are listed before and
 * after login, the cached PIN, reading a value back, and the default certificate mark.
 */
package model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import controller.Application;

import java.util.Set;
import java.util.stream.Collectors;

import model.token.MTokenCertificate;
import model.token.MTokenData;
import model.token.MTokenObject;
import model.token.MTokenPrivateKey;
import model.token.MTokenPublicKey;
import model.token.MTokenSecretKey;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import sun.security.pkcs11.wrapper.PKCS11Exception;

class MTokenTest
{
    MToken token;

    @BeforeEach
    void open() throws Exception
    {
        // The first call builds the token; later calls return the cached slot name.
        token = new MToken(SoftHsmToken.slotName());
        token.loadObjects();
    }

    @AfterEach
    void close()
    { token.shutdown(); }

    /**
     * A set of runtime classes, so several objects of one class count once.
     */
    Set<Class<?>> types()
    { return token.getObjects().stream().map(Object::getClass).collect(Collectors.toSet()); }

    /**
     * Throws NoSuchElementException if no object has that class.
     */
    MTokenObject find(Class<?> type)
    { return token.getObjects().stream().filter(type::isInstance).findFirst().get(); }

    @Test
    void objectsLoadByType()
    {
        // Without login the private key is not listed, leaving four classes.
        assertEquals(Set.of(MTokenData.class, MTokenPublicKey.class, MTokenCertificate.class, MTokenSecretKey.class), types());
        assertEquals("Certificate: signing", find(MTokenCertificate.class).toString());
    }

    @Test
    void loginShowsThePrivateKeyAndLogoutForgetsThePin() throws Exception
    {
        // A rejected PIN leaves the token logged out, with no PIN cached.
        assertThrows(PKCS11Exception.class, () -> token.login("0000"));
        assertFalse(token.isLoggedIn());
        assertNull(token.getCachedPin());

        token.login(SoftHsmToken.PIN);
        // The private key shows only after the objects are loaded again under the new login.
        token.loadObjects();
        assertTrue(token.isLoggedIn());
        assertEquals(SoftHsmToken.PIN, token.getCachedPin());
        assertTrue(types().contains(MTokenPrivateKey.class));

        token.logout();
        token.loadObjects();
        assertFalse(token.isLoggedIn());
        assertNull(token.getCachedPin());
        assertFalse(types().contains(MTokenPrivateKey.class));
    }

    @Test
    void valueReadsBack() throws Exception
    { assertArrayEquals(SoftHsmToken.DATA, token.getObjectValue(find(MTokenData.class))); }

    @Test
    void certificateWithTheLabelBecomesTheDefault() throws Exception
    {
        String defaultLabel = "Certificate: signing " + Application.tr("t.default");
        // The label is matched as bytes; the mark shows without reloading and survives
        // loadObjects.
        token.setDefaultCertificateLabel("signing".getBytes());
        assertEquals(defaultLabel, find(MTokenCertificate.class).toString());
        token.loadObjects();
        assertEquals(defaultLabel, find(MTokenCertificate.class).toString());

        // Another label removes the mark from the certificate that had it.
        token.setDefaultCertificateLabel("other".getBytes());
        assertEquals("Certificate: signing", find(MTokenCertificate.class).toString());
    }
}
