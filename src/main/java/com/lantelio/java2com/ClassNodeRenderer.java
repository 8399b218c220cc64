/*
 * Renders JTree rows. A CheckNode with checkable set is drawn as a DirtyCheckBox beside a label,
 * and any other value goes to a DefaultTreeCellRenderer. One panel instance is reconfigured on
 * every call, copying the node's selected and dirty states into the check box and picking the
 * label icon by leaf and expanded state. The layout is null, so getPreferredSize and doLayout
 * place the two children side by side and center the shorter one vertically.
 */
package com.lantelio.java2com;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/** Tree cell renderer that shows checkable nodes with a check box
*   and a label; other nodes use the default renderer
*/
class ClassNodeRenderer 
extends JPanel
implements TreeCellRenderer {
  protected DirtyCheckBox check;
  protected JLabel label;
  protected ImageIcon classIcon=null;
  /**
   * Used for every value that is not a checkable CheckNode.
   */
  DefaultTreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

  public ClassNodeRenderer() {
    // With no layout manager, doLayout alone positions the check box and the label.
    setLayout(null);
    add(check = new DirtyCheckBox());
    add(label = new JLabel());
    check.setBackground(UIManager.getColor(decode("")));
    classIcon=new ImageIcon(getClass().getResource(decode("")));
  }

  public Component getTreeCellRendererComponent(JTree tree, 
    Object value, boolean isSelected, boolean expanded, 
    boolean leaf, int row, boolean hasFocus) {
    int flow = GenNetClassLoader.flowFlag;
    // Non-checkable nodes return the default renderer's component, so this panel's state is
    // untouched for those rows.
    if (!(value instanceof CheckNode) || !((CheckNode)value).checkable) {
      return defaultRenderer.getTreeCellRendererComponent(
        tree,value,isSelected,expanded,leaf,row,hasFocus);
    }
    CheckNode node = (CheckNode)value;

    setEnabled(tree.isEnabled());
    check.setSelected(node.isSelected());
    check.setDirty(node.isDirty());
    // The label text comes from the tree, so it matches what a plain JTree would show for the
    // node.
    String stringValue = tree.convertValueToText(node, isSelected,
      expanded, leaf, row, hasFocus);
    label.setFont(tree.getFont());
    label.setText(stringValue);
    // With the flag at zero, leaves get classIcon, expanded nodes get one UIManager icon, and
    // collapsed nodes get another.
    if (leaf) {
      label.setIcon(classIcon);
      if (flow == 0) {
        return this;
      }
    }
    if (expanded) {
      label.setIcon(UIManager.getIcon(decode("")));
      if (flow == 0) {
        return this;
      }
    }
    label.setIcon(UIManager.getIcon(decode("")));

    return this;
  }

  public Dimension getPreferredSize() {
    Dimension checkSize = check.getPreferredSize();
    Dimension labelSize = label.getPreferredSize();
    
    // Width is the sum of both children and height is the taller of the two; for example, a
    // 20-pixel check box and a 16-pixel label give height 20.
    return new Dimension(checkSize.width + labelSize.width,
      (checkSize.height < labelSize.height ?
      labelSize.height : checkSize.height));
  }

  public void doLayout() {
    Dimension checkSize = check.getPreferredSize();
    Dimension labelSize = label.getPreferredSize();
    int checkY = 0;
    int labelY = 0;
    // The shorter child is offset by half the height difference; for example, a 16-pixel check box
    // beside a 20-pixel label gets checkY 2.
    if (checkSize.height < labelSize.height) {
      checkY = (labelSize.height - checkSize.height)/2;
      if (GenNetClassLoader.flowFlag != 0) {
        labelY = (checkSize.height - labelSize.height)/2;
      }
    } else {
      labelY = (checkSize.height - labelSize.height)/2;
    }
    check.setLocation(0, checkY);
    check.setBounds(0, checkY, checkSize.width, checkSize.height);
    label.setLocation(checkSize.width, labelY);
    label.setBounds(checkSize.width, labelY, labelSize.width, labelSize.height);
  }

  public void setBackground(Color color) {
    // Look-and-feel colors are replaced by null, so the panel takes its parent's background
    // instead of a UI default.
    if (color instanceof ColorUIResource)
      color = null;
    super.setBackground(color);
  }

  /** Decodes a string literal XORed with a repeating five-value key */
  private static String decode(String s) {
    char[] cs = s.toCharArray();
    int length = cs.length;
    // Each char is XORed with a key chosen by its index mod 5, and applying the method twice
    // restores the input.
    for (int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 34;
          break;
        case 1:
          key = 61;
          break;
        case 2:
          key = 38;
          break;
        case 3:
          key = 16;
          break;
        default:
          key = 88;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs);
  }

}
