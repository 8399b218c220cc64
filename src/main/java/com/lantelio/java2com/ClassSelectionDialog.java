/*
 * Builds a modal AWT dialog that lists classes, sorted by name, in a ClassPropertyPanel, above a
 * row holding a message label and Cancel and OK buttons. The panel is created with the caller's
 * mappings table and the message label. OK clears that same table and refills it from the panel's
 * name mappings, so the caller sees the edits after the dialog closes. Cancel and the window close
 * box only dispose the dialog. displayMessage and clearMessage set or clear the label's text and
 * icon together.
 */
package com.lantelio.java2com;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ClassSelectionDialog extends Dialog implements ActionListener {
    /**
     * The caller's table is held by reference, and actionPerformed replaces its contents in place
     * rather than assigning a new table.
     */
    private Hashtable mappings;
    private JButton okButton = new JButton(decodeString(""));
    private JButton cancelButton = new JButton(Messages.CANCEL)
;
    ClassPropertyPanel propertyPanel;
    JLabel messageLabel = null;
    /**
     * The icon is a resource looked up relative to resourceClass. That static field is set during
     * class initialisation, which runs before this instance initialiser, so the loadClass branch
     * runs only if the field has been set to null.
     */
    ImageIcon messageIcon = new ImageIcon(((resourceClass==null) ? (resourceClass=loadClass(decodeString("")))
            : resourceClass)
            .getResource(decodeString("")));
    static Class resourceClass = ClassSelectionDialog.class;
    
    ClassSelectionDialog(Frame aFrame, Hashtable allClasses, Hashtable allMappings)
    {
        // true makes the dialog modal, so input to aFrame is blocked until dispose is called.
        super(aFrame, true);
        
        
        int i;
        
        setTitle(decodeString(""));
        
        mappings = allMappings;
        
        setLayout(new BorderLayout());
        
        JPanel dataPanel = new JPanel();
        
        dataPanel.setBorder(BorderFactory.createTitledBorder(decodeString("")));
        
        messageLabel = new JLabel("", null, JLabel.LEFT);
        messageLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        messageLabel.setFont(new Font(decodeString(""), Font.BOLD, 10));
        
        propertyPanel = new ClassPropertyPanel(allMappings, messageLabel);
        
        dataPanel.setLayout(new BorderLayout());
        dataPanel.add(propertyPanel, BorderLayout.CENTER);
        add(dataPanel, BorderLayout.CENTER);
        
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        
        GridBagConstraints constraints = new GridBagConstraints();
        
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.gridx = 0;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.fill = GridBagConstraints.BOTH;
        
        // The label gets a 10-pixel left inset, and with weightx 1 in column 0 it takes all spare
        // width, which pushes the buttons to the right.
        constraints.insets = new Insets(2, 10, 2, 2);
        buttonPanel.add(messageLabel, constraints);
        
        constraints.gridx = 1;
        // The button columns have weightx 0, so they keep their preferred width; the anchor and
        // insets set here carry over to the OK button in column 2.
        constraints.weightx = 0;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.anchor = GridBagConstraints.EAST;
        
        buttonPanel.add(cancelButton, constraints);
        
        constraints.gridx = 2;
        buttonPanel.add(okButton, constraints);
        
        add(buttonPanel, BorderLayout.SOUTH);
        
        setSize(600, 400);

        // sort the classes by name
        Vector sorted = new Vector(allClasses.values());

        // Sorting by class name gives the panel alphabetical order, whatever order the Hashtable
        // iterates in.
        Collections.sort(sorted, new ClassEntryComparator(this));

        // init property panel

        for(i=0;i<sorted.size();++i) {
            // Every value in allClasses must be a ComClassInfo, or this cast throws
            // ClassCastException.
            propertyPanel.addClass((ComClassInfo) sorted.get(i));
        }
        
        // An AWT Dialog does not close itself when its close box is used, so this listener is what
        // disposes it.
        this.addWindowListener(new DialogCloseListener(this));
    }
    
    public void displayMessage(String message)
    {
        messageLabel.setText(message);
        messageLabel.setIcon(messageIcon);
    }
    
    public void clearMessage()
    {
        messageLabel.setText("");
        messageLabel.setIcon(null);
    }
    
    public void actionPerformed(ActionEvent ev)
    {
        if(ev.getSource() == okButton)
        {
            // transfer mappings
            mappings.clear();
            // Clearing first means that keys absent from the panel's result are also removed from
            // the caller's table.
            mappings.putAll(propertyPanel.getNameMappings());
            
            dispose();
        }
        else if(ev.getSource()== cancelButton)
        {
            dispose();
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so that the method can
     * be called from a field initialiser.
     */
    static Class loadClass(String name) {

        try {
            return Class.forName(name);

        } catch (ClassNotFoundException ex) {

            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    
    // XOR with a repeating five-value key
    private static String decodeString(String encoded)
    {
        // Each char is XORed with one of five key values chosen by its index modulo 5, so the
        // output is as long as the input and the same call reverses itself.
        char []data = encoded.toCharArray();
        int k = data.length;
        for(int i=0;i<k;++i)
        {
            int decoder = 0;
            switch(i%5)
            {
                case 0: {
                    decoder = 84;
                    break;
                }
                case 1: {
                    decoder = 24;
                    break;
                }
                case 2: {
                    decoder = 115;
                    break;
                }
                case 3: {
                    decoder = 33;
                    break;
                }
                default: {
                    decoder = 127;
                    break;
                }
            }
            data[i] = (char) (data[i] ^ decoder);
        }

        return new String(data);
    }

}
