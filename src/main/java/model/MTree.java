/*
 * Provides a single Swing tree model that mirrors the card readers. The root holds an MSystem,
 * each child holds an MCardReader, and each grandchild holds one token object. refresh lists the
 * terminals through javax.smartcardio, drops readers that are no longer listed, updates the ones
 * that remain and inserts new ones. A token being inserted or removed is detected by comparing
 * isTokenPresent before and after a reader refresh, and its object nodes are then rebuilt. Reader
 * nodes are found by name with a linear search, and each structural change calls reload() so that
 * listeners redraw.
 */
package model;

import controller.Application;
import controller.CUtil;

import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import model.token.MTokenObject;

public class MTree extends DefaultTreeModel
{
    /**
     * The state moves from 0 to 1 after the first refresh and then straight to 2 once the root is
     * selected, so the root is auto-selected only once.
     */
    public static final int STATE_NO_REFRESH_PERFORMED_YET = 0;
    public static final int STATE_FIRST_REFRESH_FINISHED = 1;
    public static final int STATE_FOLLOWING_REFRESH_FINISHED = 2;

    protected int state = STATE_NO_REFRESH_PERFORMED_YET;

    protected MTree()
    { super(new DefaultMutableTreeNode(new MSystem())); }

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized MTree getInstance()
    {
        if (instance == null)
            instance = new MTree();
        return instance;
    }

    public void refresh(Application application)
    {
        System.out.println("refresh *************");
        List<CardTerminal> scannedCardTerminals = null;

        try
        { scannedCardTerminals = TerminalFactory.getDefault().terminals().list(); }
        catch (CardException e)
        {
            e.printStackTrace();
            return;
        }

        ((MSystem)(((DefaultMutableTreeNode)root).getUserObject())).update(scannedCardTerminals);

        //  The reverse iteration is necessary for the indices to be correct
        //  during item removal.
        for (int i = getCardReaderCount() - 1; i >= 0; i--)
        {
            MCardReader existingCardReader =
                (MCardReader)((DefaultMutableTreeNode)
                    ((DefaultMutableTreeNode)root).getChildAt(i)).getUserObject();


            // Reader membership is decided by CUtil.isCardReaderInList against the freshly scanned
            // list.
            if (!CUtil.isCardReaderInList(existingCardReader, scannedCardTerminals))
                removeCardReader(existingCardReader);
        }

        for (int i = 0; i < scannedCardTerminals.size(); i++)
        {
            CardTerminal ct = scannedCardTerminals.get(i);
            if (isCardReaderInTree(ct.getName()))
                updateCardReader(ct.getName(), application);
            else
            {
                MCardReader cardReader = new MCardReader(ct);
                // The reader is refreshed before insertion so that insertCardReader sees whether a
                // token is present and which objects it holds.
                cardReader.refresh(application);
                insertCardReader(cardReader);
            }
        }

        // Example: on the first call the state becomes 1, the next block selects the root and sets
        // 2, and later calls skip both blocks.
        if (state == STATE_NO_REFRESH_PERFORMED_YET)
            state = STATE_FIRST_REFRESH_FINISHED;

        if (state == STATE_FIRST_REFRESH_FINISHED)
        {
            application.frame.setTreeSelection((DefaultMutableTreeNode)root);
            state = STATE_FOLLOWING_REFRESH_FINISHED;
        }
    }

    public int getCardReaderCount()
    { return ((DefaultMutableTreeNode)root).getChildCount(); }

    /**
     * Rebuilds the object nodes of the named reader from the token's current object list; it does
     * not query the token again, and an unknown name is ignored.
     */
    public void reloadTokenObjects(String slotName)
    {
        int index = findCardReaderTreeNodeIndex(slotName);
        if (index < 0)
            return;
        DefaultMutableTreeNode cardReaderNode =
            (DefaultMutableTreeNode)((DefaultMutableTreeNode)root).getChildAt(index);
        cardReaderNode.removeAllChildren();

        MCardReader cardReader = (MCardReader)cardReaderNode.getUserObject();

        if (cardReader.isTokenPresent())
        {
            ArrayList<MTokenObject> objects =
                cardReader.getToken().getObjects();
            for (int i = 0; i < objects.size(); i++)
                cardReaderNode.add(new DefaultMutableTreeNode(objects.get(i)));
        }

        reload();
    }

    protected boolean isCardReaderInTree(String slotName)
    { return findCardReaderTreeNodeIndex(slotName) >= 0; }

    /**
     * Returns the index of the first child whose reader name equals slotName, or -1 when there is
     * none.
     */
    protected int findCardReaderTreeNodeIndex(String slotName)
    {
        int existingCardReaderCount = getCardReaderCount();

        for (int i = 0; i < existingCardReaderCount; i++)
        {
            MCardReader cardReader =
                (MCardReader)((DefaultMutableTreeNode)
                    ((DefaultMutableTreeNode)root).getChildAt(i)).getUserObject();

            if (cardReader.getName().equals(slotName))
                return i;
        }

        return -1;
    }

    /**
     * Shuts down each reader but leaves every node in the tree.
     */
    public void shutdown()
    {
        for (int i = getCardReaderCount() - 1; i >= 0; i--)
        {
            MCardReader cardReader =
                (MCardReader)((DefaultMutableTreeNode)
                    ((DefaultMutableTreeNode)root).getChildAt(i)).getUserObject();
            cardReader.shutdown();
        }
    }

    public void updateCardReader(String name, Application application)
    {
        int index = findCardReaderTreeNodeIndex(name);
        if (index < 0)
            return;
        DefaultMutableTreeNode cardReaderNode =
            (DefaultMutableTreeNode)((DefaultMutableTreeNode)root).getChildAt(index);

        MCardReader cardReader = (MCardReader)cardReaderNode.getUserObject();

        boolean tokenPresentBefore = cardReader.isTokenPresent();

        cardReader.refresh(application);

        boolean tokenPresentNow = cardReader.isTokenPresent();

        // When token presence has not changed, the tree is left alone, even if the token's objects
        // differ.
        if (tokenPresentBefore == tokenPresentNow)
            return;

        // On insertion, the object nodes are added and the reader is selected; on removal, the
        // children are cleared, the reader is shut down, the root is selected and a status message
        // is shown.
        if (tokenPresentNow)
        {
            cardInserted(cardReaderNode);
            application.frame.setTreeSelection(cardReaderNode);
        }
        else
        {
            cardRemoved(cardReaderNode);
            application.frame.setTreeSelection(
                (DefaultMutableTreeNode)this.root);

            application.setStatusMessage(Application.tr("m.card.removed"));
        }
    }

    /**
     * Assumes a token is present and appends nodes without clearing, relying on cardRemoved having
     * emptied the node when the card left.
     */
    protected void cardInserted(DefaultMutableTreeNode cardReaderNode)
    {
        MCardReader cardReader = (MCardReader)cardReaderNode.getUserObject();
        ArrayList<MTokenObject> objects =
            cardReader.getToken().getObjects();
        for (int i = 0; i < objects.size(); i++)
            cardReaderNode.add(
                new DefaultMutableTreeNode(objects.get(i)));
        reload();
    }

    protected void cardRemoved(DefaultMutableTreeNode cardReaderNode)
    {
        cardReaderNode.removeAllChildren();
        MCardReader cardReader = (MCardReader)cardReaderNode.getUserObject();
        cardReader.shutdown();
        reload();
    }

    protected void removeCardReader(MCardReader cardReader)
    {
        int index = findCardReaderTreeNodeIndex(cardReader.getName());
        if (index < 0)
            return;
        // The reader is shut down before its node is removed, and only when a node with its name
        // exists.
        cardReader.shutdown();
        ((DefaultMutableTreeNode)root).remove(index);
        reload();
    }

    public void insertCardReader(MCardReader cardReader)
    {
        // The whole subtree is built before it is attached to the root, so one reload() shows it
        // complete.
        DefaultMutableTreeNode cardReaderNode = new DefaultMutableTreeNode(cardReader);

        if (cardReader.isTokenPresent())
        {
            ArrayList<MTokenObject> objects =
                cardReader.getToken().getObjects();
            for (int i = 0; i < objects.size(); i++)
                cardReaderNode.add(new DefaultMutableTreeNode(objects.get(i)));
        }
        ((DefaultMutableTreeNode)root).add(cardReaderNode);
        reload();
    }

    private static MTree instance = null;
}
