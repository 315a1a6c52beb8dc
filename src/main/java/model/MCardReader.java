package model;

import controller.Application;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;

import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * A card reader and the token of the card in it, if any.
 */
public class MCardReader
{
    public MCardReader(CardTerminal cardTerminal)
    { this.cardTerminal = cardTerminal; }

    public String getName()
    { return cardTerminal.getName(); }

    /**
     * A card that has come gets its token and objects; a card that has gone takes its token with
     * it. A token that the module cannot open counts as absent.
     */
    public void refresh(Application application)
    {
        // A reader that cannot be asked counts as having no card, so any open token is shut down.
        boolean cardPresent = false;
        try
        { cardPresent = cardTerminal.isCardPresent(); }
        catch (CardException e)
        { Application.logger.warning(e.toString()); }

        // An open token is kept as it is: objects are loaded only when the card first appears.
        if (!cardPresent)
            shutdown();
        else if (!isTokenPresent())
        {
            try
            {
                token = new MToken(getName());
                token.loadObjects();
            }
            catch (PKCS11Exception e)
            {
                // The half-made token is dropped, so the next refresh tries again from scratch.
                shutdown();
                application.setStatusMessage(Application.tr("m.token.failed") + " " + e.getMessage());
            }
        }
    }

    public boolean isTokenPresent()
    { return null != token; }

    public MToken getToken()
    { return token; }

    /**
     * With no token this only leaves token null.
     */
    public void shutdown()
    {
        if (isTokenPresent())
            token.shutdown();
        token = null;
    }

    /**
     * The tree shows the reader by its terminal name.
     */
    public String toString()
    { return getName(); }

    protected CardTerminal cardTerminal;
    protected MToken token = null;
}
