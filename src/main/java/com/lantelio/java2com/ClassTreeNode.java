package com.lantelio.java2com;

import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/** A node of the names editor: a class with its members, or the global names
*   (member names mapped in every class).
*/
class ClassTreeNode extends DefaultMutableTreeNode {
  private ComClassInfo info;
  private String title;
  /** Members of the class, or names of the global mappings */
  private Vector fields = new Vector();

  /** A class node: its methods and fields, sorted by name */
  ClassTreeNode(ComClassInfo info) {
    super(info.wrappedClass.getName());
    this.info = info;
    Vector members = new Vector(info.getMethods());
    members.addAll(info.getFields());
    // The sorted order fixes the row numbers that the getField methods take.
    Collections.sort(members, new MemberNameComparator(this));
    fields = members;
  }

  /** The global node: the names already mapped without a class */
  ClassTreeNode(String title, Vector globalNames) {
    super(title);
    this.title = title;
    // The caller's Vector is kept as is, so addField and removeField change it too.
    fields = globalNames;
  }

  public boolean isGlobalMapping() {
    return info == null;
  }

  public boolean isClass() {
    return info != null;
  }

  /** The name the class's mapping is kept under */
  public String getFullClassname() {
    // wrappedClass + "" gives "class a.B" or "interface a.C", the same key NamesDialog writes for
    // a class.
    return info == null ? title : info.wrappedClass + "";
  }

  public String getCOMName() {
    if (info == null)
      return title;
    // A class with no IDL class name shows its IDL interface name.
    return info.getIdlClassName() != null ? info.getIdlClassName() : info.getIdlInterfaceName();
  }

  public int getFieldCount() {
    return fields.size();
  }

  /** The member name; a method's name is followed by its parameter types */
  public String getFieldName(int row) {
    Object field = fields.elementAt(row);
    if (!(field instanceof Member))
      return (String) field;
    String name = ((Member) field).getName();
    if (field instanceof Method) {
      String sig = field.toString();
      // This cuts the parameter list from the method's text. "public void
      // a.B.f(int,java.lang.String)" gives "f(int,java.lang.String)". Fields keep the bare name.
      name += sig.substring(sig.indexOf('('), sig.indexOf(')') + 1);
    }
    return name;
  }

  /** The key of the member's mapping: the member's full text */
  public String getFieldSignature(int row) {
    // For a global name this is the name itself.
    return fields.elementAt(row) + "";
  }

  public void addField(String name) {
    fields.addElement(name);
  }

  public void removeField(String name) {
    fields.removeElement(name);
  }

  public void updateFieldName(String oldName, String newName) {
    int i = fields.indexOf(oldName);
    if (i != -1)
      fields.setElementAt(newName, i);
  }
}
