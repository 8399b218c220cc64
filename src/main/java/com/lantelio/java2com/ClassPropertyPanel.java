/*
 * Builds the names editor over its own Hashtable copy of the mappings, which it shares with the
 * mapping panel on the right. The tree's first child lists the mapping keys that hold neither a
 * blank nor a parenthesis; addClass adds one node per class. Picking a class node in the tree
 * hands it to the mapping panel, and getNameMappings returns the edited copy.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/** The names editor: the classes in a tree on the left, the names of the
*   chosen class on the right. Works on a copy of the mappings.
*/
class ClassPropertyPanel extends JPanel implements TreeSelectionListener {
  private Hashtable nameMappings;
  private DefaultMutableTreeNode root = new DefaultMutableTreeNode(Messages.EXISTING_NAME_CHANGES);
  private JTree tree;
  ClassMappingPanel mappingPanel;

  ClassPropertyPanel(Hashtable allMappings, JLabel messageLabel) {
    super(new BorderLayout());
    // The Hashtable copy constructor makes a new table with the same entries, so edits here leave
    // allMappings unchanged.
    nameMappings = new Hashtable(allMappings);
    // names mapped without a class: no blank, no parameter list
    Vector globalNames = new Vector();
    for (Enumeration e = nameMappings.keys(); e.hasMoreElements();) {
      String key = e.nextElement() + "";
      // A key such as "count" is kept here; "class x.Y" has a blank and "m(int)" a parenthesis, so
      // both are skipped.
      if (key.indexOf(' ') == -1 && key.indexOf('(') == -1)
        globalNames.addElement(key);
    }
    root.add(new ClassTreeNode(Messages.MEMBER, globalNames));
    tree = new JTree(new DefaultTreeModel(root));
    tree.addTreeSelectionListener(this);
    // The panel gets the same table this class returns, so its edits show through getNameMappings.
    mappingPanel = new ClassMappingPanel(nameMappings, messageLabel);
    add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), mappingPanel),
        BorderLayout.CENTER);
  }

  void addClass(ComClassInfo info) {
    root.add(new ClassTreeNode(info));
    ((DefaultTreeModel) tree.getModel()).reload();
  }

  Hashtable getNameMappings() {
    return nameMappings;
  }

  public void valueChanged(TreeSelectionEvent e) {
    Object node = e.getPath().getLastPathComponent();
    // The root is a plain node, so selecting it leaves the mapping panel as it was.
    if (node instanceof ClassTreeNode)
      mappingPanel.setCurrentClassNode((ClassTreeNode) node);
  }
}
