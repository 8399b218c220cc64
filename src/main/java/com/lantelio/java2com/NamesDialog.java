/*
 * Shows a modal editor of name changes, keyed by a class's text or a member's text and mapped to a
 * new COM name. Edits go to a working copy, with the class choice filling the member choice and a
 * picked change showing its name in the text field. OK clears the caller's table and refills it
 * from the copy; Cancel or the close box drops the copy.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** Edits the name changes: a class or a member of it gets a new COM name
*   (a blank name leaves it out). OK writes the changes back.
*/
class NamesDialog extends Dialog implements ActionListener, ItemListener {
    /**
     * The caller's table, changed only on OK and kept as the same object so callers holding it see
     * the result.
     */
    Hashtable typeMap;
    /**
     * A separate copy, so Cancel leaves typeMap as it was.
     */
    Hashtable changes;
    /**
     * Kept in the same order as classChoice, so a choice index picks its ComClassInfo here.
     */
    Vector classes = new Vector();
    List changeList = new List(8);
    Choice classChoice = new Choice();
    Choice memberChoice = new Choice();
    TextField newNameField = new TextField(30);
    Button addClassButton = new Button(Messages.ADD_CLASS_NAME_MAP);
    Button addMemberButton = new Button(Messages.ADD_MEMBER_NAME_MAP);
    Button removeButton = new Button(Messages.REMOVE_SELECTED);
    Button okButton = new Button(Messages.OK);
    Button cancelButton = new Button(Messages.CANCEL);

    NamesDialog(Frame owner, Hashtable analyzed, Hashtable typeMap) {
        super(owner, Messages.NAMES_DIALOG_TITLE, true);
        this.typeMap = typeMap;
        changes = new Hashtable(typeMap);
        for (Enumeration e = analyzed.elements(); e.hasMoreElements();) {
            ComClassInfo info = (ComClassInfo) e.nextElement();
            classes.addElement(info);
            classChoice.add(info.wrappedClass.getName());
        }
        for (Enumeration e = changes.keys(); e.hasMoreElements();)
            changeList.add(e.nextElement() + "");
        // Fills the members of the class first shown in the choice, if there is one.
        fillMembers();

        setLayout(new BorderLayout());
        Panel top = new Panel(new BorderLayout());
        top.add(new Label(Messages.EXISTING_NAME_CHANGES), BorderLayout.NORTH);
        top.add(changeList, BorderLayout.CENTER);
        top.add(removeButton, BorderLayout.SOUTH);
        add(top, BorderLayout.NORTH);
        Panel fields = new Panel(new GridLayout(0, 2));
        fields.add(new Label(Messages.JAVA_CLASS_INTERFACE));
        fields.add(classChoice);
        fields.add(new Label(Messages.MEMBER));
        fields.add(memberChoice);
        fields.add(new Label(Messages.NEW_NAME));
        fields.add(newNameField);
        add(fields, BorderLayout.CENTER);
        Panel buttons = new Panel();
        buttons.add(addClassButton);
        buttons.add(addMemberButton);
        buttons.add(okButton);
        buttons.add(cancelButton);
        add(buttons, BorderLayout.SOUTH);

        classChoice.addItemListener(this);
        changeList.addItemListener(this);
        addClassButton.addActionListener(this);
        addMemberButton.addActionListener(this);
        removeButton.addActionListener(this);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        pack();
    }

    private ComClassInfo selectedClass() {
        int i = classChoice.getSelectedIndex();
        return i == -1 ? null : (ComClassInfo) classes.elementAt(i);
    }

    /**
     * Methods first, then fields, the same order fillMembers lists them, so a memberChoice index
     * points to the same member here.
     */
    private Vector members() {
        Vector members = new Vector();
        ComClassInfo info = selectedClass();
        if (info != null) {
            members.addAll(info.getMethods());
            members.addAll(info.getFields());
        }
        return members;
    }

    private void fillMembers() {
        memberChoice.removeAll();
        Vector members = members();
        for (int i = 0; i < members.size(); i++)
            memberChoice.add(members.elementAt(i) + "");
    }

    /**
     * Hashtable.put returns null only for a new key, so the key enters the list once and a second
     * add just replaces its name; an empty trimmed name is kept too.
     */
    private void putChange(String key) {
        if (changes.put(key, newNameField.getText().trim()) == null)
            changeList.add(key);
    }

    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == classChoice) {
            fillMembers();
        } else if (e.getSource() == changeList && changeList.getSelectedItem() != null) {
            // Selecting an existing change loads its new name into the field for editing.
            newNameField.setText(changes.get(changeList.getSelectedItem()) + "");
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addClassButton) {
            ComClassInfo info = selectedClass();
            // The key is the Class text, such as "class x.Y" or "interface x.Y", so interfaces and
            // classes get different prefixes.
            if (info != null)
                putChange(info.wrappedClass + "");
        } else if (e.getSource() == addMemberButton) {
            int i = memberChoice.getSelectedIndex();
            if (i != -1)
                putChange(members().elementAt(i) + "");
        } else if (e.getSource() == removeButton) {
            String key = changeList.getSelectedItem();
            if (key != null) {
                // The entry leaves the working copy and the list together, keeping the two in
                // step.
                changes.remove(key);
                changeList.remove(key);
            }
        } else if (e.getSource() == okButton) {
            // Clearing first makes removed changes drop out of typeMap rather than survive the
            // putAll.
            typeMap.clear();
            typeMap.putAll(changes);
            dispose();
        } else if (e.getSource() == cancelButton) {
            dispose();
        }
    }
}
