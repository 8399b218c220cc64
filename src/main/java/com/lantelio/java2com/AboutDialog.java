package com.lantelio.java2com;

import com.lantelio.jintegra.Version;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** The about box: product, tool, version and copyright; opens the licence information. */
class AboutDialog extends Dialog implements ActionListener {
    Button okButton = new Button(Messages.OK);
    Button licenseButton = new Button(Messages.LICENSE_INFORMATION);
    /**
     * Built once with the dialog, so each press of the licence button shows this same object.
     */
    LicenseInfo licenseInfo = new LicenseInfo();

    AboutDialog(Frame owner) {
        // The true flag makes the dialog modal, so setVisible(true) blocks the caller until it is
        // disposed.
        super(owner, Messages.ABOUT_DIALOG_TITLE, true);
        // Zero rows lets the grid grow to as many single-column rows as are added.
        setLayout(new GridLayout(0, 1));
        add(new Label(Messages.ABOUT_PRODUCT_NAME));
        add(new Label(Messages.ABOUT_TOOL_NAME));
        add(new Label(Messages.translate(Messages.PRODUCT_VERSION, Version.getVersion())));
        add(new Label(Messages.ABOUT_COPYRIGHT_1));
        add(new Label(Messages.ABOUT_COPYRIGHT_2));
        Panel buttons = new Panel();
        buttons.add(licenseButton);
        buttons.add(okButton);
        add(buttons);
        okButton.addActionListener(this);
        licenseButton.addActionListener(this);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        pack();
    }

    /**
     * Both buttons share this listener, so the event source picks the action.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton)
            dispose();
        else if (e.getSource() == licenseButton)
            licenseInfo.show();
    }
}
