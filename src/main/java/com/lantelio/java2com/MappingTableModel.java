/*
 * Supplies a four-column table (enabled flag, field name, COM name, icon) for the fields of one
 * ClassTreeNode, backed by the shared mappings Hashtable. A field signature key holds a per-class
 * override. A bare field name key (the text before any '(') holds a global mapping that applies to
 * any node with that field name and takes precedence. A stored "" means disabled and a missing key
 * means the default. For a global-mapping node, the node's fields are added, removed and renamed
 * here together with their global entries.
 */
package com.lantelio.java2com;

import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.table.DefaultTableModel;

class MappingTableModel
extends DefaultTableModel {
 
  /**
   * Column indexes shared with ClassMappingPanel and HeaderCellRenderer.
   */
  static final int COLUMN_ENABLED=0;
  static final int COLUMN_FIELD_NAME=1;
  static final int COLUMN_COM_NAME=2;
  static final int COLUMN_ICON=3;
  static Class resourceClass = MappingTableModel.class;
  /**
   * Icon returned for COLUMN_ICON on rows covered by a global mapping, loaded once as a class
   * resource.
   */
  static final ImageIcon mappedIcon=new ImageIcon((MappingTableModel.resourceClass == null
      ? (MappingTableModel.resourceClass = loadClass(decode(""))) : MappingTableModel.resourceClass)
	          .getResource(decode("")));
  private ClassTreeNode currentNode;
  private Hashtable mappings=null;

 
  public ClassTreeNode getCurrentNode() {
    return currentNode;
  }

  public MappingTableModel(Hashtable mappings) {
      super();
    this.mappings=mappings;
  }
      
  public void addGlobalMapping(String fieldName,String comName) {
    mappings.put(fieldName,comName);
    currentNode.addField(fieldName);
    fireTableDataChanged();
  }
  
  public void removeGlobalMapping(String fieldName) {
    mappings.remove(fieldName);
    currentNode.removeField(fieldName);
    fireTableDataChanged();
  }
  
  public void setCurrentClassNode(ClassTreeNode node) {
    currentNode=node;
    fireTableDataChanged();
  }
  
 
  /**
   * Zero rows until a node is set, so the JTable can be built before setCurrentClassNode runs.
   */
  public int getRowCount() {
    return currentNode==null ? 0 : currentNode.getFieldCount();
  }

  public int getColumnCount() {
    return 4;
  }
  
  public String getColumnName(int col) {
    switch(col) {
      case COLUMN_ENABLED:
        return decode("");
      case COLUMN_FIELD_NAME:
        return decode("");
      case COLUMN_COM_NAME:
        return decode("");
      case COLUMN_ICON:
        return " ";
    }
    return null;
  }
  
  static Class booleanClass = Boolean.class;
  static Class iconClass = ImageIcon.class;
  static Class stringClass = String.class;
  
  /**
   * Boolean makes JTable draw the enabled column as check boxes and ImageIcon draws the icon
   * column as images; every other column is String.
   */
  public Class getColumnClass(int col) {
    if ( col == COLUMN_ENABLED) return booleanClass == null ? (booleanClass = loadClass(decode(""))) : booleanClass;
    return col == COLUMN_ICON ? (iconClass == null ? (iconClass = loadClass(decode(""))) : iconClass) : (stringClass == null ? (stringClass = loadClass(decode(""))) : stringClass);
  }
   
  /**
   * On a global node, the enabled column is editable, and so is any cell whose global value is not
   * "" (null counts as non-empty). On other nodes, rows covered by a global mapping are read-only.
   * Their COM name is editable unless the effective name is "", the enabled column is always
   * editable, and the field name never is.
   */
  public boolean isCellEditable(int row, int col) {
    if ( currentNode.isGlobalMapping() && (col == COLUMN_ENABLED || 
    ! "".equals(getGlobalMapping(row)))) {
      return true;
    }
    if (getGlobalMapping(row)!=null) return false;
    if (col == COLUMN_COM_NAME) {
      if (getEffectiveComName(row)==null) {
        return true;
      } 
      if (getEffectiveComName(row).equals("")) {
        return false; 
      } else {
        return true;
      }
    }
    if (col == COLUMN_ENABLED) {
      return true;
    }
    return false;   
  }
  
  /**
   * The global mapping wins; otherwise the per-class override keyed by the field signature is
   * used, which may be null.
   */
  private String getEffectiveComName(int row) {
    return getGlobalMapping(row)!=null ? getGlobalMapping(row) :
        (String) mappings.get(currentNode.getFieldSignature(row));
  }
  
  public Object getValueAt(int row, int col) {
    if (col==COLUMN_FIELD_NAME) {
      return currentNode.getFieldName(row);
    }
    if (col==COLUMN_ICON) {
      if (getGlobalMapping(row)!=null && !currentNode.isGlobalMapping()) {
        return mappedIcon;
      } else {
        return null;
      }
    }
    String signature = currentNode.getFieldSignature(row);    

    // Per-class override for this row; null means the field keeps its default.
    String comName = (String) mappings.get(signature);
    if (col==COLUMN_COM_NAME) {
      if (getGlobalMapping(row)!=null) {
        return getGlobalMapping(row);
      } else if (comName == null) {
        return "";
      } else {
        return comName;
      }
    }
    if (col==COLUMN_ENABLED) {
      if (getGlobalMapping(row)!=null) { 
        // Enabled means the value is not ""; a row with no entry at all counts as enabled.
        return new Boolean(! "".equals(getGlobalMapping(row)));
      } else if (comName!=null) {
        return new Boolean( ! "".equals(comName));
      } else {
        return new Boolean(true);
      }
    }
    return null;
  }
 
  /**
   * Strips any parameter list before the lookup, so "run(int)" looks up "run".
   */
  public String getGlobalMapping(int row) {
    String fieldName=currentNode.getFieldName(row);
    if (fieldName.indexOf('(')!=-1) {
      fieldName=fieldName.substring(0,fieldName.indexOf('('));
    }
    return (String) mappings.get(fieldName);
  }
  
  /**
   * With the flag at zero, a non-empty COM name is stored under the field signature, cut at any
   * '(', and an empty COM name edit is ignored. Checking the enabled box removes the override, and
   * clearing it stores "". A field name edit on a global node moves the node's global entry to the
   * new name.
   */
  public void setValueAt(Object newVal, int row, int col) {
    int flow = GenNetClassLoader.flowFlag;
    if (col!=COLUMN_FIELD_NAME) {
      String fieldSig = currentNode.getFieldSignature(row);
      if (col==COLUMN_COM_NAME && !newVal.equals("")) {
        String comName=(String) newVal;
        if (comName.indexOf('(')!=-1) {
          comName=comName.substring(0,comName.indexOf('('));
        }
        mappings.put(fieldSig,comName);
        if (flow == 0) {
          return;
        }
      }
      if (col != COLUMN_ENABLED) return;
      if (((Boolean) newVal).booleanValue()) {
        mappings.remove(fieldSig);
        if (flow == 0) {
          return;
        }
      } 
      mappings.put(fieldSig,"");
      
      if (flow == 0) {
        return;
      }
    }
    if (currentNode.isGlobalMapping()) {
      String comName = (String) mappings.get(currentNode.getFieldName(row));
      String fieldName= currentNode.getFieldName(row);
      if (comName!=null) {
        mappings.remove(fieldName);
        // Moves the existing COM name to the new key, so renaming keeps the mapping.
        mappings.put(newVal,comName);
      }
      currentNode.updateFieldName(fieldName,(String) newVal);
      // Only this row changed, so a row update is fired instead of a full data change.
      fireTableRowsUpdated(row,row);
    }
  }
/**
 * Turns ClassNotFoundException into NoClassDefFoundError, so static initializers and
 * getColumnClass need no checked exception handling.
 */
static Class loadClass(String className) {
    try {
        return Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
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
          key = 13;
          break;
        case 1:
          key = 60;
          break;
        case 2:
          key = 100;
          break;
        case 3:
          key = 81;
          break;
        default:
          key = 96;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs);
  }

}
