package com.lantelio.java2com;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node with a check box; selecting a node selects the nodes below it,
 * and a node is selected only while all below it are: unselecting one
 * unselects the nodes above it.
 */
class CheckNode extends DefaultMutableTreeNode {
  boolean checkable;
  private boolean selected = false;

  CheckNode(Object userObject, boolean checkable) {
    super(userObject);
    this.checkable = checkable;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
    // Selection spreads to every descendant. A leaf's children() has no elements.
    for (Enumeration e = children(); e != null && e.hasMoreElements();)
      ((CheckNode) e.nextElement()).setSelected(selected);
    // Only unselecting moves upward. Selecting the last unselected child does not select its
    // parent.
    for (CheckNode p = (CheckNode) getParent(); !selected && p != null; p = (CheckNode) p.getParent())
      p.selected = false;
  }

  /** True when the node is not selected but some node below it is. */
  public boolean isDirty() {
    // A folder with one of its three entries checked is dirty. A checked folder never is.
    if (selected)
      return false;
    for (Enumeration e = children(); e != null && e.hasMoreElements();) {
      CheckNode child = (CheckNode) e.nextElement();
      if (child.isSelected() || child.isDirty())
        return true;
    }
    return false;
  }
}
