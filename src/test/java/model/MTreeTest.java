/*
 * Drives the whole program on the Swing event thread against the SoftHSM2 token. Setup runs once
 * for the class, so both tests share the application, the tree singleton and the token's login
 * state. Refreshes are run by hand through invokeAndWait, alongside the timer. The tests treat a
 * file named removed in the token directory, holding the slot name, as the card being taken out.
 */
package model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import controller.Application;

import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import model.token.MTokenCertificate;
import model.token.MTokenData;
import model.token.MTokenPrivateKey;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The program as it starts, on the stand-in card readers, under Xvfb.
 */
class MTreeTest
{
    /**
     * Created before the frame exists; start is run later, on the event thread.
     */
    static Application application = new Application();
    static MTree tree = MTree.getInstance();
    static String slotName;

    @BeforeAll
    static void start() throws Exception
    {
        // Called first so the token is created before the application's first refresh loads the
        // module.
        slotName = SoftHsmToken.slotName();
        // A removed file left from an earlier run would make the card look absent.
        Files.deleteIfExists(SoftHsmToken.DIRECTORY.resolve("removed"));
        // Waits until the frame is built and the first refresh is done.
        SwingUtilities.invokeAndWait(application::start);
    }

    /**
     * Matches on toString, which for a reader is its terminal name; returns null if no reader
     * matches.
     */
    static DefaultMutableTreeNode readerNode()
    {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getRoot();
        for (Object node : Collections.list(root.children()))
            if (((DefaultMutableTreeNode)node).getUserObject().toString().equals(slotName))
                return (DefaultMutableTreeNode)node;
        return null;
    }

    /**
     * A list rather than a set, so its size counts the objects.
     */
    static List<Class<?>> objectTypes()
    {
        List<Class<?>> types = new ArrayList<Class<?>>();
        for (Object node : Collections.list(readerNode().children()))
            types.add(((DefaultMutableTreeNode)node).getUserObject().getClass());
        return types;
    }

    /**
     * The first object node of that class, or null.
     */
    static DefaultMutableTreeNode objectNode(Class<?> type)
    {
        for (Object node : Collections.list(readerNode().children()))
            if (type.isInstance(((DefaultMutableTreeNode)node).getUserObject()))
                return (DefaultMutableTreeNode)node;
        return null;
    }

    static void onSwing(Runnable action) throws Exception
    { SwingUtilities.invokeAndWait(action); }

    /**
     * Runs on the event thread, where the timer also touches the tree.
     */
    static void refresh() throws Exception
    { onSwing(() -> tree.refresh(application)); }

    /**
     * Runs the login action and answers its PIN dialog.
     */
    static void login(String pin) throws Exception
    {
        // invokeLater, because the PIN dialog is modal and does not return until answered; waiting
        // on it here would block the test.
        SwingUtilities.invokeLater(application::login);
        JDialog dialog = null;
        // Polls up to 200 times, 50 ms apart, about ten seconds in all, for a dialog that is
        // showing.
        for (int i = 0; i < 200 && null == dialog; i++, Thread.sleep(50))
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing())
                    dialog = (JDialog)window;
        // The option pane is the dialog's first component, and its message is the password field
        // that login passed in.
        JOptionPane pane = (JOptionPane)dialog.getContentPane().getComponent(0);
        onSwing(() -> {
            ((JPasswordField)pane.getMessage()).setText(pin);
            // Setting the value closes the dialog, and showConfirmDialog returns OK_OPTION.
            pane.setValue(JOptionPane.OK_OPTION);
        });
        // An empty task, queued behind the rest of the login action, waits for that action to
        // finish.
        onSwing(() -> {});
    }

    @Test
    void readersFollowTheCard() throws Exception
    {
        assertEquals(tree.getRoot(), application.frame.getSelectedNode());
        // Four objects while logged out: data, public key, certificate and secret key.
        assertEquals(4, objectTypes().size());
        // Kept so its session can be checked after the reader drops it.
        MToken token = ((MCardReader)readerNode().getUserObject()).getToken();

        // The next refresh sees the card gone, drops the token and clears the reader's children.
        Files.writeString(SoftHsmToken.DIRECTORY.resolve("removed"), slotName + "\n");
        refresh();
        assertEquals(0, objectTypes().size());
        assertFalse(token.isSessionOpen());
        assertEquals(Application.tr("m.card.removed"), application.frame.getStatusMessage());

        // Deleting the file brings the card back; the next refresh opens a new token with the same
        // four objects.
        Files.delete(SoftHsmToken.DIRECTORY.resolve("removed"));
        refresh();
        assertEquals(4, objectTypes().size());
    }

    @Test
    void windowActionsOnTheSelectedNode() throws Exception
    {
        // The reader is selected so that login resolves it as the target.
        onSwing(() -> application.frame.setTreeSelection(readerNode()));
        login("0000");
        assertTrue(application.frame.getStatusMessage().startsWith(Application.tr("m.failed")));
        assertFalse(objectTypes().contains(MTokenPrivateKey.class));

        // With the right PIN, the reload adds the private key under the reader.
        login(SoftHsmToken.PIN);
        assertEquals(Application.tr("m.logged.in"), application.frame.getStatusMessage());
        assertTrue(objectTypes().contains(MTokenPrivateKey.class));

        // Selecting and acting in one task keeps a timer refresh from running between them.
        onSwing(() -> {
            application.frame.setTreeSelection(objectNode(MTokenData.class));
            application.showValue();
        });
        // showValue puts the data object's value on the status line as upper-case hex.
        assertEquals("68656C6C6F", application.frame.getStatusMessage());

        onSwing(() -> {
            application.frame.setTreeSelection(objectNode(MTokenCertificate.class));
            application.setDefaultCertificate();
        });
        // A node's text is its user object's toString, which now ends with the default mark.
        assertTrue(objectNode(MTokenCertificate.class).toString().endsWith(Application.tr("t.default")));

        // Logout reloads the objects, and the private key goes away.
        onSwing(application::logout);
        assertEquals(Application.tr("m.logged.out"), application.frame.getStatusMessage());
        assertFalse(objectTypes().contains(MTokenPrivateKey.class));
    }
}
