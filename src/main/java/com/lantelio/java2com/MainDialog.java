/*
 * Runs the main window, where a jar's entries are checked in a tree, an IDL file name and an
 * output folder are typed, and the buttons generate, edit names, save or load settings, show the
 * about box or quit. typeMap holds the name changes shared with the names dialog and written into
 * settings. Settings go through a serialized SavedMappings that also carries the UUID cache, and
 * loading a settings file can reopen its jar.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Version;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** The main window: the class tree with check boxes, the type library name,
*   the output folder, and generate, names, save and load settings, about, close.
*/
public class MainDialog extends JFrame implements ActionListener {
    private final static String EMPTY = "";
    ClassTreeViewPanel treeView = new ClassTreeViewPanel();
    JTextField jarField = new JTextField(30);
    JTextField idlNameField = new JTextField(20);
    JTextField outputDirField = new JTextField(30);
    TextField statusField = new TextField(EMPTY, 40);
    /**
     * Name changes read when generating, passed to the names dialog and saved with the settings;
     * loading settings may replace this table.
     */
    Hashtable typeMap = new Hashtable();
    JButton openJarButton = new JButton(Messages.LOAD);
    JButton browseOutputButton = new JButton(Messages.OUTPUT_DIRECTORY_DIALOG_TITLE);
    JButton generateButton = new JButton(Messages.GENERATE);
    JButton namesButton = new JButton(Messages.NAMES);
    JButton saveSettingsButton = new JButton(Messages.SAVE_SETTINGS);
    JButton loadSettingsButton = new JButton(Messages.LOAD_SETTINGS);
    JButton aboutButton = new JButton(Messages.ABOUT);
    JButton closeButton = new JButton(Messages.CLOSE);
    // the settings file extension is hidden: the filter passes the blank on
    ExtensionFileFilter settingsFilter = new ExtensionFileFilter(EMPTY, Messages.SAVE_SETTINGS);

    public static void main(String args[]) {
        MainDialog mainDialog = new MainDialog();
        mainDialog.setTitle(Messages.translate(Messages.MAIN_DIALOG_TITLE, Version.getVersion()));
        mainDialog.setVisible(true);
    }

    public MainDialog() {
        JPanel fields = new JPanel(new GridLayout(0, 2));
        fields.add(new JLabel(Messages.JAVA_CLASSES_AND_INTERFACES));
        fields.add(row(jarField, openJarButton));
        fields.add(new JLabel(Messages.NAME_OF_GENERATED_IDL_FILE));
        fields.add(idlNameField);
        fields.add(new JLabel(Messages.OUTPUT_DIRECTORY));
        fields.add(row(outputDirField, browseOutputButton));

        JPanel commands = new JPanel();
        JButton[] buttons = { generateButton, namesButton, saveSettingsButton,
            loadSettingsButton, aboutButton, closeButton, openJarButton, browseOutputButton };
        // All eight buttons get this listener, but only the first six go in the command row; the
        // last two already sit beside their text fields through row().
        for (int i = 0; i < buttons.length; i++) {
            if (i < 6)
                commands.add(buttons[i]);
            buttons[i].addActionListener(this);
        }
        statusField.setEditable(false);
        JPanel south = new JPanel(new BorderLayout());
        south.add(commands, BorderLayout.NORTH);
        south.add(statusField, BorderLayout.SOUTH);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fields, BorderLayout.NORTH);
        getContentPane().add(treeView, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        setSize(640, 480);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // Closing the window ends the whole program, as the Close button does.
                System.exit(0);
            }
        });
    }

    private static JPanel row(JTextField field, JButton button) {
        JPanel row = new JPanel(new BorderLayout());
        row.add(field, BorderLayout.CENTER);
        row.add(button, BorderLayout.EAST);
        return row;
    }

    /**
     * Any exception from a command is caught and its text shown in the status field, so a failed
     * step leaves the window open.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == generateButton) {
                Main.writeTypeLibrary(outputDirField.getText(), treeView.getSelection(),
                    idlNameField.getText(), statusField, typeMap);
            } else if (e.getSource() == namesButton) {
                // The checked classes are analyzed afresh on each press, and the name dialog edits
                // typeMap itself.
                Hashtable classes = Main.analyzeClasses(treeView.getSelection(), statusField,
                    EMPTY, new Hashtable());
                new ClassSelectionDialog(this, classes, typeMap).setVisible(true);
            } else if (e.getSource() == saveSettingsButton) {
                File f = chooseFile(Messages.SAVE_SETTINGS_DIALOG_TITLE, false);
                if (f != null)
                    saveSettings(f);
            } else if (e.getSource() == loadSettingsButton) {
                File f = chooseFile(Messages.LOAD_SETTINGS_DIALOG_TITLE, false);
                if (f != null)
                    loadSettings(f);
            } else if (e.getSource() == aboutButton) {
                new AboutDialog(this).setVisible(true);
            } else if (e.getSource() == closeButton) {
                System.exit(0);
            } else if (e.getSource() == openJarButton) {
                // The file chooser without the folder flag also adds the settings filter here.
                File f = chooseFile(Messages.LOAD, false);
                if (f != null)
                    openJar(f);
            } else if (e.getSource() == browseOutputButton) {
                File f = chooseFile(Messages.OUTPUT_DIRECTORY_DIALOG_TITLE, true);
                if (f != null)
                    outputDirField.setText(f.getPath());
            }
        } catch (Exception ex) {
            statusField.setText(ex + EMPTY);
        }
    }

    private File chooseFile(String title, boolean folder) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        if (folder)
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        else
            chooser.addChoosableFileFilter(settingsFilter);
        // A null button text leaves the approve button's label to the chooser; cancelling or
        // closing returns null.
        if (chooser.showDialog(this, null) != JFileChooser.APPROVE_OPTION)
            return null;
        return chooser.getSelectedFile();
    }

    /** Shows the jar file's entries in the class tree and puts it on the class path. */
    void openJar(File f) throws IOException {
        treeView.loadJar(f);
        jarField.setText(f.getPath());
        // The jar is also put on a class path from its path alone.
        GenNetClassLoader.createClassLoader(new String[] { f.getPath() });
    }

    void saveSettings(File f) throws IOException {
        SavedMappings settings = new SavedMappings();
        // The SavedMappings fields are reused: company holds the jar path, email the IDL name and
        // licenseCode the output folder.
        settings.company = jarField.getText();
        settings.email = idlNameField.getText();
        settings.licenseCode = outputDirField.getText();
        settings.classMappings = typeMap;
        settings.nameMappings = ComClassInfo.getUuidCache();
        // The type library UUID rides in the name table under the empty key, and loadSettings
        // reads it back from there.
        settings.nameMappings.put(EMPTY, Main.typelibUuid);
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
        out.writeObject(settings);
        out.close();
        statusField.setText(Messages.translate(Messages.SETTINGS_SAVED_TO, f.getCanonicalPath()));
    }

    void loadSettings(File f) throws Exception {
        FileInputStream fis = new FileInputStream(f);
        SavedMappings settings;
        try {
            ObjectInputStream in = new ObjectInputStream(fis) {
                protected Class resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    // Any class in the stream that isSettingsClass does not accept throws
                    // InvalidClassException before it is resolved.
                    if (!ClassicMainDialog.isSettingsClass(desc.getName()))
                        throw new InvalidClassException(desc.getName());
                    return super.resolveClass(desc);
                }
            };
            settings = (SavedMappings) in.readObject();
        } finally {
            // The file is closed in finally, so it is released even when reading or the class
            // check fails.
            fis.close();
        }
        // The jar path is not put in its field here; openJar does that further down, and only when
        // the file exists.
        idlNameField.setText(settings.email);
        outputDirField.setText(settings.licenseCode);
        // A null table leaves the current name changes in place.
        if (settings.classMappings != null)
            typeMap = settings.classMappings;
        if (settings.nameMappings != null) {
            ComClassInfo.setUuidCache(settings.nameMappings);
            // The empty key carries the type library UUID written by saveSettings.
            Object o = settings.nameMappings.get(EMPTY);
            if (o != null)
                Main.typelibUuid = (String) o;
        }
        // The UUID cache and name changes are set before the jar is opened, and a path that is not
        // an existing file is skipped.
        if (settings.company != null && new File(settings.company).isFile())
            openJar(new File(settings.company));
        statusField.setText(Messages.translate(Messages.SETTINGS_LOADED_FROM, f.getPath()));
    }
}
