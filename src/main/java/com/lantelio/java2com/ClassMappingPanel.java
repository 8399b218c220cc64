/*
 * Edits a shared Hashtable that maps Java class and field names to COM names, for one class tree
 * node at a time. The constructor builds a table backed by MappingTableModel above a bottom panel
 * that holds a title label and one of two tool bars. setCurrentClassNode must run before any user
 * event, because the listeners read currentNode without a null check. A global-mapping node gets
 * the tool bar with the add and remove buttons; other nodes get the enable check box and COM name
 * field. Edits reach the Hashtable directly here or through the table model, and an empty string
 * stored under a class name marks that class as disabled.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Displays the field mappings of the class node passed to
*   setCurrentClassNode().
*/
class ClassMappingPanel
extends JPanel
implements ActionListener, FocusListener, ListSelectionListener {

  static final Color foregroundColor = Color.black;
  /**
   * Colors passed to styleComponent and setEnabled; the single-int constructors take packed RGB
   * values.
   */
  static final Color gridColor = new Color(186,216,246);
  static final Color headerColor = new Color(194,228,248);
  static final Color panelColor = new Color(15398138);
  static final Color titleColor = new Color(2073599);
  static final Color borderColor = new Color(4569595);
  
  /** Current class node for which we're doing mappings */
  ClassTreeNode currentNode=null;
  /** Shared mappings table */
  Hashtable mappings=null;
  /** A label so we can post help messages */
  JLabel statusLabel=null;
  /** The mappings table in its own scroll pane */
  JScrollPane scrollPane;
  /** Table model of the mappings table */
  MappingTableModel tableModel=null;
  /** The bottom title label */
  JLabel titleLabel=null;
  /** Container for bottom panel components */
  JPanel bottomPanel=null;
  /** Global mapping tool bar */
  JToolBar globalToolBar=null;
  /** Controls enabled status for current node mapping */
  JCheckBox enabledCheckBox = null;
  /** Button to add a global field mapping */
  JButton addButton=null;
  /** Button to remove global field mapping */
  JButton removeButton=null;
  /** Tool bar with comNameField */
  JToolBar fieldToolBar=null;
  /** Container component for mapped field name */
  JTextField comNameField=null;
  /** Label for comNameField */
  JLabel fieldLabel=null;
  /**
   * Counter appended to the names of mappings created by addButton, so each press yields distinct
   * keys; this class only ever increments it, even when mappings are removed.
   */
  int mappingCount=0;
  /**
   * Kept so setEnabled can switch the header background between headerColor and light gray.
   */
  HeaderCellRenderer headerRenderer = null;
  JTable table= null;
  /**
   * Shown in statusLabel by valueChanged while a row covered by a global mapping is selected.
   */
  ImageIcon editIcon=null;
  

  /** Creates a new ClassMappingPanel that shares the reference
  *   to "mappings" with its caller
  *   @param mappings The mappings Hashtable used to store field mappings
  */
  ClassMappingPanel(Hashtable mappings, JLabel statusLabel) {
    super();
    // The resource name is produced at run time by decode; the icon is reused for every status
    // hint.
    editIcon=new ImageIcon(getClass().getResource(decode("")));
    this.mappings=mappings;
    this.statusLabel=statusLabel;
    // SET OUR MAIN LAYOUT
    setLayout(new BorderLayout());
    
     // HANDLE GLOBAL FIELD MAPPING TOOL BAR 
    globalToolBar = new JToolBar();
    // Both tool bars are fixed in place because setCurrentClassNode swaps them in and out of
    // bottomPanel.
    globalToolBar.setFloatable(false);
    addButton = new JButton(decode(""),
      new ImageIcon(getClass().getResource(decode(""))));
    removeButton = new JButton(decode(""),
      new ImageIcon(getClass().getResource(decode(""))));
    globalToolBar.add(addButton);
    globalToolBar.add(removeButton);
    // Both buttons share actionPerformed, which tells them apart by comparing the event source.
    addButton.addActionListener(this);
    removeButton.addActionListener(this);
    // A null border color with width 1 gives a 1-pixel empty border, and styleButton adds 1-pixel
    // margins on every side.
    styleButton(addButton,null,panelColor,1,null,1);
    styleButton(removeButton,null,panelColor,1,null,1);
    styleComponent(globalToolBar,null,panelColor,2,null);

     // SETUP "FIELD" TOOL BAR -- ONLY VISIBLE IN FIELD MODE
    fieldToolBar = new JToolBar();
    fieldToolBar.setFloatable(false);
    comNameField = new JTextField();
    enabledCheckBox = new JCheckBox(decode(""));
    fieldLabel = new JLabel(decode(""));
    styleComponent(fieldToolBar,null,panelColor,2,null);
    styleComponent(enabledCheckBox,null,panelColor,2,null);
    styleComponent(fieldLabel,null,null,-1,null);
    styleComponent(comNameField,null,null,1,headerColor);
    fieldToolBar.add(enabledCheckBox);
    fieldToolBar.addSeparator();
    fieldToolBar.add(fieldLabel);
    fieldToolBar.add(comNameField);
    // The COM name is applied both on Enter and when the field loses focus, so a typed name is
    // kept even if the user clicks away.
    comNameField.addActionListener(this);
    comNameField.addFocusListener(this);
    enabledCheckBox.addActionListener(this);
    
    // The model gets the same Hashtable, so table edits and tool bar edits read and write the same
    // entries.
    tableModel = new MappingTableModel(mappings);
    table = new JTable(tableModel);
    table.setShowHorizontalLines(true);
    table.setShowVerticalLines(false);
    table.setGridColor(gridColor);
    // Single selection, because removeButton and valueChanged each act on one selected row.
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    styleComponent(table,null,Color.white,-1,null);
    table.getSelectionModel().addListSelectionListener(this);
    styleComponent(table.getTableHeader(),null,headerColor,-1,null);
    headerRenderer = new HeaderCellRenderer(headerColor);
    table.getTableHeader().setDefaultRenderer(headerRenderer);
    // A minimum width of 1 lets the narrow check box column shrink well below its preferred 35
    // pixels.
    table.getColumnModel().getColumn(MappingTableModel.COLUMN_ENABLED).setMinWidth(1);
    table.getColumnModel().getColumn(MappingTableModel.COLUMN_ENABLED).setPreferredWidth(35);
    styleComponent(this,null,Color.white,-1,null);
    scrollPane=new JScrollPane(table);
    // An always-present vertical scroll bar keeps the column widths from shifting when rows are
    // added or removed.
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    styleComponent(scrollPane,null,headerColor,0,null);
    scrollPane.getViewport().setBackground(Color.white);
    add(scrollPane,BorderLayout.CENTER);

    // Shows the full class name that setCurrentClassNode sets for each node.
    titleLabel = new JLabel();
    styleComponent(titleLabel,titleColor,Color.white,-1,null);
    titleLabel.setFont(new Font(decode(""), Font.PLAIN, 20));
    titleLabel.setHorizontalTextPosition(SwingConstants.CENTER);
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    bottomPanel = new JPanel(new BorderLayout());
    styleComponent(bottomPanel,null,Color.white,1,borderColor);
    bottomPanel.add(titleLabel,BorderLayout.CENTER);
    // The tool bars are later added at bottomPanel's own SOUTH slot, below this title.
    add(bottomPanel,BorderLayout.SOUTH);
  }
  
  /**
   * With GenNetClassLoader.flowFlag at zero, a borderWidth of -1 removes the border, a null color
   * gives an empty border borderWidth pixels wide on each side, and any other color gives a line
   * border. Null foreground or background colors leave the current ones in place. For example,
   * styleComponent(comNameField, null, null, 1, headerColor) keeps the field's colors and draws a
   * 1-pixel headerColor line.
   */
  private void styleComponent(JComponent c, Color foreground, Color background, int borderWidth, Color color) {
    int flow = GenNetClassLoader.flowFlag;
    if (foreground!=null) {
      c.setForeground(foreground);
    }
    if (background!=null) {
      c.setBackground(background);
    }    
    c.setFont(new Font(decode(""), Font.PLAIN, 10));
    if (borderWidth==-1) {
      c.setBorder(null);
      if (flow == 0) {
        return;
      }
    } 
    if (null== color) {
      c.setBorder(BorderFactory.createEmptyBorder(borderWidth,borderWidth,borderWidth,borderWidth));
      if (flow == 0) {
        return;
      }
    }
    c.setBorder(BorderFactory.createLineBorder(color,borderWidth));
  }
  
  /**
   * Adds equal insets on all four sides, and for borderWidth -1 also turns off border painting.
   */
  private void styleButton(AbstractButton c, Color foreground, Color background, int borderWidth, Color color, int margin) {
    styleComponent(c,foreground,background,borderWidth,color);
    c.setMargin(new Insets(margin,margin,margin,margin));
    if (borderWidth==-1) c.setBorderPainted(false);
  }

  /** Sets the current class node being handled in this panel.
  *   @param node The current class node
  */
    
  public void setCurrentClassNode(ClassTreeNode node) {
    // GET TABLE OUT OF ACTIVE SELECTION MODE IF NECESSARY
    if (table.getCellEditor()!=null) table.getCellEditor().stopCellEditing();
    // CLEAR TABLE SELECTION
    table.getSelectionModel().clearSelection();
    
    // Editing and selection were ended just above, while the model still held the old node, so a
    // pending cell value is committed to the old node's rows.
    currentNode=node;
    tableModel.setCurrentClassNode(currentNode);
    
    titleLabel.setText(currentNode.getFullClassname());
    
    // HANDLE TOOLBAR VISIBILITY
    bottomPanel.add(currentNode.isGlobalMapping()? globalToolBar : fieldToolBar,BorderLayout.SOUTH);
    // BorderLayout shows only the last component added at SOUTH, but the other tool bar would stay
    // a child of bottomPanel, so it is removed as well.
    bottomPanel.remove(currentNode.isGlobalMapping()? fieldToolBar : globalToolBar);
    
    globalToolBar.setVisible(currentNode.isGlobalMapping());
    fieldToolBar.setVisible(!currentNode.isGlobalMapping());
    
    // A class node with an entry shows the stored name and is checked unless that name is empty. A
    // class node without an entry is checked and shows getCOMName(). For example, a stored ""
    // gives an unchecked box and a grayed table, while no entry gives the default name and an
    // active table.
    if (currentNode.isClass()) {
      String comName = (String) mappings.get(node.getFullClassname());
      if (comName!=null) {
        comNameField.setText(comName);
        enabledCheckBox.setSelected(!comName.equals(""));
        if (GenNetClassLoader.flowFlag != 0) {
          enabledCheckBox.setSelected(true);
          comNameField.setText(currentNode.getCOMName());
        }
      } else {
        enabledCheckBox.setSelected(true);
        comNameField.setText(currentNode.getCOMName());
      }
      // Only a stored empty string disables the panel; a missing entry (null) leaves it enabled.
      setEnabled(!"".equals(comName));
    }
    repaint();
  }
  
  /**
   * Dispatches on the event source. With the flag at zero, each branch returns after its own work,
   * and the COM name field is handled last.
   */
  public void actionPerformed(ActionEvent e) {
    int flow = GenNetClassLoader.flowFlag;
    
    // HANDLE "COM CLASS NAME ENABLED" CHECKBOX
    
    if (e.getSource()==enabledCheckBox) {
      // Checking the box removes the class entry, which restores the default COM name shown in the
      // field. Clearing it stores "", which setCurrentClassNode later reads as disabled.
      setEnabled(enabledCheckBox.isSelected());
      if (enabledCheckBox.isSelected()) {
        mappings.remove(currentNode.getFullClassname());
        comNameField.setText(currentNode.getCOMName());
        if (flow == 0) {
          return;
        }
      }
      mappings.put(currentNode.getFullClassname(),"");
      if (flow == 0) {
        return;
      }
    }
    
    if (e.getSource()==addButton) {
      // The counter is appended to both the new field name and its COM name, so repeated presses
      // do not overwrite an earlier entry.
      mappingCount++;
      tableModel.addGlobalMapping(decode("")+mappingCount,decode("")+mappingCount);
      // A zero-width rectangle that starts at the visible height and spans the table height
      // scrolls the view down toward the end of the table.
      table.scrollRectToVisible(new Rectangle((int)table.getVisibleRect().getWidth(),
        (int)table.getVisibleRect().getHeight(),0,table.getHeight()));
      if (flow == 0) {
        return;
      }
    }
    
    if (e.getSource()==removeButton) {
      // With no selected row there is nothing to remove, so the event is ignored.
      if (table.getSelectedRow()==-1)
        return;
      // The global entry is keyed by the text in the field name column of the selected row.
      tableModel.removeGlobalMapping(
        (String) tableModel.getValueAt(table.getSelectedRow(),MappingTableModel.COLUMN_FIELD_NAME));
      if (flow == 0) {
        return;
      }
    }
    
    if (e.getSource()==comNameField) {
      applyComName(comNameField.getText());
    }
  }
  
  /**
   * Grays out or restores the table, its header, the COM name field and its label instead of the
   * panel itself. enabledCheckBox is never disabled here, so the user can always switch a class
   * back on.
   */
  public void setEnabled(boolean enabling) {
      if (enabling) {
        table.setEnabled(true);
        table.setForeground(foregroundColor);
        table.setGridColor(gridColor);
        headerRenderer.setBackground(headerColor);
        // The header is painted through a shared renderer, so it must be repainted before the new
        // background shows.
        table.getTableHeader().repaint();
        comNameField.setEnabled(true);
        fieldLabel.setForeground(Color.black);
        if (GenNetClassLoader.flowFlag == 0) {
          return;
        }
      } 
      
      comNameField.setEnabled(false);
      table.setEnabled(false);
      table.setForeground(Color.lightGray);
      table.setGridColor(Color.lightGray);
      headerRenderer.setBackground(Color.lightGray);
      fieldLabel.setForeground(Color.lightGray);
      table.getTableHeader().repaint();
    
  }
  
  /** Handles "apply" function of com name field */

  private void applyComName(String text) {
    // The entry is removed first, so a name equal to the node's default leaves no entry. Any other
    // text, including "", is stored. For example, with default Foo, typing Foo leaves no entry and
    // typing Bar stores Bar.
    String fullClassname = currentNode.getFullClassname();
    // If its going back to the default value remove it
    // from the list
    mappings.remove(fullClassname);
    if (!text.equals(currentNode.getCOMName())) {
      mappings.put(fullClassname,text);
    }
  }
  
  /** Handles focus handling */  
  public void focusLost(FocusEvent e) {
    // Focus loss applies the text just as Enter does in actionPerformed.
    if (e.getSource()==comNameField) {
      applyComName(comNameField.getText());
    }
  }
  /** Handles focus handling */  
  public void focusGained(FocusEvent e) {}
  
  /**
   * When a non-global node's selected row is covered by a global mapping, the status label shows
   * an edit hint with the field name and the edit icon. With the flag at zero, every other case
   * clears the label.
   */
  public void valueChanged(ListSelectionEvent e) {
    if (table.getSelectedRow()!=-1 && tableModel.getGlobalMapping(table.getSelectedRow())!=null 
      && ! tableModel.getCurrentNode().isGlobalMapping()) {
      String str =  tableModel.getCurrentNode().getFieldName(table.getSelectedRow());
      // Drops the parameter list, so "run(int)" becomes "run".
      if (str.indexOf('(')!=-1) {
        str = str.substring(0,str.indexOf('('));
      }
      statusLabel.setText(decode("") + str + decode(""));
      statusLabel.setIcon(editIcon);
      if (GenNetClassLoader.flowFlag == 0) {
        return;
      }
    } 
    statusLabel.setText("");
    statusLabel.setIcon(null);
  }

  /** Decodes a string literal XORed with a repeating five-value key */
  private static String decode(String s) {
    char[] cs = s.toCharArray();
    int length = cs.length;
    for (int i = 0; i < length; i++) {
      int key;
      // Each char is XORed with one of five keys chosen by its index mod 5, so the keys repeat
      // every five chars, and applying the method twice gives back the input.
      switch (i % 5) {
        case 0:
          key = 125;
          break;
        case 1:
          key = 91;
          break;
        case 2:
          key = 30;
          break;
        case 3:
          key = 93;
          break;
        default:
          key = 2;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs);
  }
 
}
