/*
 * Lists a jar's file entries in a check-box tree that mirrors their folder paths. loadJar replaces
 * the whole tree, creating folder nodes on demand and adding each entry under its folder.
 * getSelection then reads the checks: the jar path when the root is checked, otherwise the checked
 * leaves in depth-first order.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/** The class tree: the entries of a jar file by folder, each with a check box. */
class ClassTreeViewPanel extends JPanel {
  private JTree tree;
  private CheckNode root;
  private File jarFile;

  ClassTreeViewPanel() {
    super(new BorderLayout());
    root = new CheckNode(Messages.JAVA_CLASSES_AND_INTERFACES, true);
    tree = new JTree(root);
    tree.setCellRenderer(new ClassNodeRenderer());
    tree.addMouseListener(new TreeClickHandler(this));
    add(new JScrollPane(tree), BorderLayout.CENTER);
  }

  static JTree getTree(ClassTreeViewPanel panel) {
    return panel.tree;
  }

  /** Shows the entries of the jar file, sorted by name. */
  void loadJar(File file) throws IOException {
    // Only file entries are kept, since folder nodes are rebuilt from the entry paths below.
    JarFile jar = new JarFile(file);
    Vector entries = new Vector();
    for (Enumeration e = jar.entries(); e.hasMoreElements();) {
      JarEntry entry = (JarEntry) e.nextElement();
      if (!entry.isDirectory())
        entries.addElement(entry);
    }
    jar.close();
    // Sorting before building makes each folder's children appear in name order.
    Collections.sort(entries, new ZipEntryNameComparator(this));
    jarFile = file;
    // A fresh root replaces the old one, so checks made on a previous jar are lost.
    root = new CheckNode(file.getName(), true);
    Hashtable folders = new Hashtable();
    for (int i = 0; i < entries.size(); i++) {
      String name = ((JarEntry) entries.elementAt(i)).getName();
      int slash = name.lastIndexOf('/');
      // For "a/b/C.class" the folder "a/b" is found or made, and the leaf "a.b.C.class" goes under
      // it; "C.class" with no slash goes straight under the root.
      CheckNode folder = slash == -1 ? root : folderNode(folders, name.substring(0, slash));
      folder.add(new CheckNode(name.replace('/', '.'), true));
    }
    tree.setModel(new DefaultTreeModel(root));
  }

  /**
   * Keeps one node per slash path in folders; a missing folder first gets its parent made the same
   * way, so "a/b" makes "a" under the root, then "a.b" under "a".
   */
  private CheckNode folderNode(Hashtable folders, String path) {
    CheckNode node = (CheckNode) folders.get(path);
    if (node == null) {
      int slash = path.lastIndexOf('/');
      CheckNode parent = slash == -1 ? root : folderNode(folders, path.substring(0, slash));
      node = new CheckNode(path.replace('/', '.'), true);
      parent.add(node);
      folders.put(path, node);
    }
    return node;
  }

  /** The jar file when all of it is checked, else the checked entries, one after the other. */
  String getSelection() {
    // jarFile stays null until a jar is loaded, so before that the checked leaves are used even
    // when the root is checked.
    if (root.isSelected() && jarFile != null)
      return jarFile.getPath();
    StringBuffer names = new StringBuffer();
    for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
      CheckNode node = (CheckNode) e.nextElement();
      // The root is skipped because with no entries it is itself a leaf.
      if (node.isLeaf() && node != root && node.isSelected())
        names.append(node.getUserObject());
    }
    return names.toString();
  }
}
