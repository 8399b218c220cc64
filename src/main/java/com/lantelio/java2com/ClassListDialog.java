/*
 * Shows a modal editor over the caller's StringBuffer of class and interface names. The
 * constructor splits the buffer into list items, Add or Enter appends a typed name, Remove drops
 * the selected item, and OK rewrites the buffer from the list. Cancel or the close box leaves the
 * buffer as it was.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

/** Edits the list of classes and interfaces to generate from; OK writes it back. */
class ClassListDialog extends Dialog implements ActionListener {
    /**
     * Owned by the caller and changed in place only on OK, so the caller reads the result after
     * the modal dialog returns.
     */
    StringBuffer classes;
    List classList = new List(10);
    TextField nameField = new TextField(40);
    Button addButton = new Button(Messages.ADD);
    Button removeButton = new Button(Messages.REMOVE_SELECTED);
    Button okButton = new Button(Messages.OK);
    Button cancelButton = new Button(Messages.CANCEL);

    ClassListDialog(Frame owner, StringBuffer classes) {
        super(owner, Messages.CLASS_DIALOG_TITLE, true);
        this.classes = classes;
        // Default tokenizer delimiters are whitespace, so "a.B  c.D" gives the two items "a.B" and
        // "c.D".
        StringTokenizer st = new StringTokenizer(classes.toString());
        while (st.hasMoreTokens())
            classList.add(st.nextToken());
        setLayout(new BorderLayout());
        add(new Label(Messages.EXISTING_CLASSES_INTERFACES), BorderLayout.NORTH);
        add(classList, BorderLayout.CENTER);
        Panel south = new Panel(new BorderLayout());
        Panel entry = new Panel(new BorderLayout());
        entry.add(nameField, BorderLayout.CENTER);
        entry.add(addButton, BorderLayout.EAST);
        south.add(entry, BorderLayout.NORTH);
        Panel buttons = new Panel();
        buttons.add(removeButton);
        buttons.add(okButton);
        buttons.add(cancelButton);
        south.add(buttons, BorderLayout.SOUTH);
        add(south, BorderLayout.SOUTH);
        addButton.addActionListener(this);
        // Registering the field too lets Enter in it act like the Add button.
        nameField.addActionListener(this);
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

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addButton || e.getSource() == nameField) {
            String name = nameField.getText().trim();
            // A name that is empty after trimming is not added, but the field is still cleared.
            if (name.length() > 0)
                classList.add(name);
            nameField.setText("");
        } else if (e.getSource() == removeButton) {
            // getSelectedIndex gives -1 when nothing is selected, so Remove then does nothing.
            int i = classList.getSelectedIndex();
            if (i != -1)
                classList.remove(i);
        } else if (e.getSource() == okButton) {
            // the list separator Main reads is hidden: the names are passed on as they are
            classes.setLength(0);
            // The buffer is emptied first, so it ends up holding only what the list holds now, in
            // list order.
            for (int i = 0; i < classList.getItemCount(); i++)
                classes.append(classList.getItem(i));
            dispose();
        } else if (e.getSource() == cancelButton) {
            dispose();
        }
    }
}
