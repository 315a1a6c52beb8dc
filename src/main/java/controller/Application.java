/*
 * Each action first resolves the selected tree node, either to a card reader that holds a token or
 * to a token object. When it cannot, it leaves a hint on the status line and returns. Login and
 * logout change the token's state, then reload its objects so the tree lists what the session can
 * now see, and select the reader again. Errors from the PKCS#11 wrapper are caught and shown as
 * status text rather than thrown. The MTree singleton is shared with the one-second
 * javax.swing.Timer, which fires on the event thread like the toolbar actions.
 */
package controller;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;

import model.MCardReader;
import model.MTree;
import model.token.MTokenCertificate;
import model.token.MTokenObject;

import sun.security.pkcs11.wrapper.PKCS11Exception;

import tr.gov.norverix.bilgem.uekae.akis.akisCIF.functions.Conversions;

import view.VMainFrame;

/**
 * The token manager's start: the main frame, the tree refreshed once a second, and the actions
 * on the selected node.
 */
public class Application
{
    /**
     * Shared with the model, where MCardReader logs card terminal errors to it.
     */
    public static final Logger logger = Logger.getLogger("tokenmanager");

    public VMainFrame frame;

    /**
     * ResourceBundle.getString throws MissingResourceException for an unknown key, so every key
     * used must be in the bundle.
     */
    public static String tr(String key)
    { return messages.getString(key); }

    /**
     * The frame, the tree and the timer are created on the Swing event thread.
     */
    public static void main(String[] args)
    { SwingUtilities.invokeLater(() -> new Application().start()); }

    public void start()
    {
        // The frame must exist before the first refresh, because a token that fails to open
        // reports through setStatusMessage, which writes to the frame.
        frame = new VMainFrame(this);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // The sessions are closed before the frame's close operation exits.
        frame.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            { MTree.getInstance().shutdown(); }
        });
        // Fills the tree before the window shows, so the first view is not an empty root for a
        // second.
        MTree.getInstance().refresh(this);
        // The timer runs refresh on the event thread, the same thread as the button actions, so
        // the two never run at once.
        new Timer(1000, e -> MTree.getInstance().refresh(this)).start();
        frame.setVisible(true);
    }

    public void setStatusMessage(String message)
    { frame.setStatusMessage(message); }

    public void login()
    {
        // A null node already has its status hint set, so the action just returns.
        DefaultMutableTreeNode cardReaderNode = getSelectedCardReaderNode();
        if (null == cardReaderNode)
            return;
        JPasswordField pinField = new JPasswordField(16);
        // Cancel or closing the dialog leaves the token untouched.
        if (JOptionPane.showConfirmDialog(frame, pinField, tr("a.login"), JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return;
        try
        {
            // A wrong PIN throws here, and the object list is not reloaded.
            getCardReader(cardReaderNode).getToken().login(new String(pinField.getPassword()));
            // The objects are reloaded because login changes which ones the session sees; private
            // keys appear only once logged in.
            reloadTokenObjects(cardReaderNode);
            setStatusMessage(tr("m.logged.in"));
        }
        catch (PKCS11Exception e)
        { setStatusMessage(tr("m.failed") + " " + e.getMessage()); }
    }

    public void logout()
    {
        DefaultMutableTreeNode cardReaderNode = getSelectedCardReaderNode();
        if (null == cardReaderNode)
            return;
        try
        {
            getCardReader(cardReaderNode).getToken().logout();
            reloadTokenObjects(cardReaderNode);
            setStatusMessage(tr("m.logged.out"));
        }
        catch (PKCS11Exception e)
        { setStatusMessage(tr("m.failed") + " " + e.getMessage()); }
    }

    public void showValue()
    {
        MTokenObject tokenObject = getSelectedObject();
        if (null == tokenObject)
            return;
        try
        {
            // For an object node the reader is its parent node; a null value from the token shows
            // as m.no.value.
            byte[] value = getCardReader(getSelectedCardReaderNode()).getToken().getObjectValue(tokenObject);
            // Two upper-case hex digits per byte, so bytes 0x0A and 0xFF show as 0AFF.
            setStatusMessage(null == value ? tr("m.no.value") : Conversions.hexBytetoHexString(value));
        }
        catch (PKCS11Exception e)
        { setStatusMessage(tr("m.failed") + " " + e.getMessage()); }
    }

    public void setDefaultCertificate()
    {
        MTokenObject tokenObject = getSelectedObject();
        // A null from getSelectedObject also fails instanceof, so its m.select.object hint is
        // replaced by m.select.certificate.
        if (!(tokenObject instanceof MTokenCertificate))
        {
            setStatusMessage(tr("m.select.certificate"));
            return;
        }
        DefaultMutableTreeNode cardReaderNode = getSelectedCardReaderNode();
        getCardReader(cardReaderNode).getToken().setDefaultCertificateLabel(tokenObject.getLabel());
        // The token's objects are not fetched again; only the reader's tree nodes are rebuilt,
        // found by the reader's name.
        MTree.getInstance().reloadTokenObjects(getCardReader(cardReaderNode).getName());
        // Selection moves from the certificate to its reader node.
        frame.setTreeSelection(cardReaderNode);
    }

    /**
     * The tree shows the token's objects as they are now, under its reader, selected again.
     */
    protected void reloadTokenObjects(DefaultMutableTreeNode cardReaderNode) throws PKCS11Exception
    {
        // Objects are loaded before the tree is rebuilt from them; in the other order the tree
        // would show the old list.
        getCardReader(cardReaderNode).getToken().loadObjects();
        MTree.getInstance().reloadTokenObjects(getCardReader(cardReaderNode).getName());
        frame.setTreeSelection(cardReaderNode);
    }

    /**
     * Precondition: the node's user object is an MCardReader, or the cast throws
     * ClassCastException.
     */
    protected MCardReader getCardReader(DefaultMutableTreeNode cardReaderNode)
    { return (MCardReader)cardReaderNode.getUserObject(); }

    /**
     * The node of the selected reader, or of the selected object's reader, when it holds a token.
     */
    protected DefaultMutableTreeNode getSelectedCardReaderNode()
    {
        DefaultMutableTreeNode node = frame.getSelectedNode();
        // Object nodes sit directly under their reader's node, so the parent is the reader.
        if (null != node && node.getUserObject() instanceof MTokenObject)
            node = (DefaultMutableTreeNode)node.getParent();
        // A reader whose card is absent, or whose token failed to open, counts as no usable
        // selection.
        if (null != node && node.getUserObject() instanceof MCardReader
            && getCardReader(node).isTokenPresent())
            return node;
        // Reached with no selection, the root selected, or a reader without a token.
        setStatusMessage(tr("m.select.token"));
        return null;
    }

    protected MTokenObject getSelectedObject()
    {
        DefaultMutableTreeNode node = frame.getSelectedNode();
        if (null != node && node.getUserObject() instanceof MTokenObject)
            return (MTokenObject)node.getUserObject();
        setStatusMessage(tr("m.select.object"));
        return null;
    }

    /**
     * Loaded when the class initialises; if the bundle is missing, the class fails to load.
     */
    private static final ResourceBundle messages = ResourceBundle.getBundle("messages");
}
