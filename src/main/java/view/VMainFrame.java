/*
 * Builds the window around a JTree whose model is the shared MTree singleton, so the timer's
 * refreshes reach the view through the model. The toolbar buttons call straight into the
 * Application actions. Those actions read and set the selection and the status line through this
 * frame's methods.
 */
package view;

import controller.Application;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import model.MTree;

/**
 * The main window: the actions, the tree of readers, tokens and objects, and a status line.
 */
public class VMainFrame extends JFrame
{
    public VMainFrame(Application application)
    {
        super(Application.tr("t.title"));
        JToolBar toolBar = new JToolBar();
        // Each button's label is the translation of its key, and the same key names its
        // Application action.
        addButton(toolBar, "a.login", e -> application.login());
        addButton(toolBar, "a.logout", e -> application.logout());
        addButton(toolBar, "a.show.value", e -> application.showValue());
        addButton(toolBar, "a.default.certificate", e -> application.setDefaultCertificate());
        add(toolBar, BorderLayout.NORTH);
        // The tree field is already set here, because instance field initialisers run before the
        // constructor body.
        add(new JScrollPane(tree), BorderLayout.CENTER);
        add(statusLine, BorderLayout.SOUTH);
        // Fixed size in pixels; there is no pack call.
        setSize(700, 450);
    }

    protected void addButton(JToolBar toolBar, String key, ActionListener listener)
    {
        JButton button = new JButton(Application.tr(key));
        button.addActionListener(listener);
        toolBar.add(button);
    }

    public void setTreeSelection(DefaultMutableTreeNode node)
    {
        // The path runs from the root to the node, so the node must belong to this tree's model.
        TreePath path = new TreePath(node.getPath());
        tree.setSelectionPath(path);
        // Expanding shows a reader's objects, and scrolling keeps the node on screen.
        tree.expandPath(path);
        tree.scrollPathToVisible(path);
    }

    public DefaultMutableTreeNode getSelectedNode()
    { return (DefaultMutableTreeNode)tree.getLastSelectedPathComponent(); }

    public void setStatusMessage(String message)
    { statusLine.setText(message); }

    public String getStatusMessage()
    { return statusLine.getText(); }

    protected JTree tree = new JTree(MTree.getInstance());
    /**
     * A single space rather than empty text gives the status line its height before the first
     * message.
     */
    protected JLabel statusLine = new JLabel(" ");
}
