/*
 * Paints JTable header cells as a panel with one bold label. The same instance serves every
 * column, so getTableCellRendererComponent records the column before the header lays out and
 * paints the panel. doLayout centers the label only in the COLUMN_ENABLED column and left-aligns
 * it elsewhere. paint draws a light gray line five pixels from the right edge for each column
 * except COLUMN_ICON.
 */
package com.lantelio.java2com;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** Table cell renderer that prints some bold text, centered in the
*   first column, and puts a line near the right edge of every
*   column but the last
*/
  
class HeaderCellRenderer extends JPanel implements TableCellRenderer {
  
  int column=0;
  JLabel label=new JLabel();
  boolean drawSeparator=false;
  
  public HeaderCellRenderer(Color color) {
    add(label);
    label.setFont(new Font(decode(""), Font.BOLD, 12));
    setBackground(color);
  }

  public Component getTableCellRendererComponent(
    JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
    // State set here is read later by doLayout and paint for this same cell.
    drawSeparator=col!=MappingTableModel.COLUMN_ICON;
    column=col;
    label.setText((String)value);
    return this;
  }
  
  public void doLayout() {
    // Centering example: a 100-pixel cell with a 30-pixel label gives x = 50 - 15 = 35.
    int x= column==MappingTableModel.COLUMN_ENABLED ? getWidth()/2-label.getPreferredSize().width/2 : 0;
    label.setLocation(x,0);
    label.setBounds(x,0,label.getPreferredSize().width,label.getPreferredSize().height);
  }
  
  public Dimension getPreferredSize() {
    return label.getPreferredSize();
  }
  
  public void paint(Graphics g) {
    if (drawSeparator) {
      g.setColor(Color.lightGray);
      g.drawLine(getWidth()-5,0,getWidth()-5,getHeight());
    }
    paintBorder(g);
    paintChildren(g);
  }

  /** Decodes a string literal XORed with a repeating five-value key */
  private static String decode(String s) {
    char[] cs = s.toCharArray();
    int length = cs.length;
    // Each char is XORed with a key picked by its index mod 5, and applying the method twice
    // restores the input.
    for (int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 18;
          break;
        case 1:
          key = 40;
          break;
        case 2:
          key = 105;
          break;
        case 3:
          key = 121;
          break;
        default:
          key = 58;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs);
  }
}
