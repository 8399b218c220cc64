package com.lantelio.java2com;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JCheckBox;

/** This class is actually a check box that displays itself with an 
*   "X" drawn over it in certain cases
*/

class DirtyCheckBox extends JCheckBox {
  
  private boolean dirty=false;
  
  /** Sets the dirty flag. Checkbox displays an "X" if it
  *   is selected or marked "dirty"; a dirty box is also shaded
  */
   
  public void setDirty(boolean d) {
    dirty=d;
  }
  
  /**Paints the checkbox */
  
  public void paint(Graphics g) {
    int xInset=6;
    int yInset=6;
    g.drawRect(xInset,yInset,this.getWidth()-2*xInset,this.getHeight()-2*yInset);
    if (this.isSelected() || dirty) {
      if (dirty) {
        g.setColor(Color.lightGray);
        g.fillRect(xInset+1,yInset+1,
          getWidth()-2*xInset-1,getHeight()-2*yInset-1);
      }
      g.setColor(Color.black); 
      g.drawLine(xInset+1,yInset+1,xInset+this.getWidth()-2*xInset-1,yInset+this.getHeight()-2*yInset-1);
      g.drawLine(xInset+this.getWidth()-2*xInset-1,yInset+1,xInset+1,yInset+this.getHeight()-2*yInset-1);
    }
  }
}
