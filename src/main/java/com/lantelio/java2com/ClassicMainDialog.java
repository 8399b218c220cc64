/*
 * Shows an AWT window that collects a list of Java classes, a type library name and an output
 * directory, and passes them with the current type map to Main.writeTypeLibrary when Generate is
 * pressed. Settings move between the text fields and a SavedMappings object. storeSettings fills
 * that object and writeSettingsFile prints it as text. readSettingsFile either parses a text file
 * through SettingsReader and applySettings, or reads a serialized SavedMappings whose classes are
 * screened by isSettingsClass. The constructor loads settings silently at startup, and closing the
 * window can auto-save them. GenNetClassLoader.flag, raised when logging is on, decides whether a
 * text load stops after applying it and whether a save writes the file a second time.
 */
package com.lantelio.java2com;

import com.lantelio.jintegra.Log;
import com.lantelio.jintegra.Version;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.PrintWriter;
import java.io.PushbackReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ClassicMainDialog extends Frame
    implements ActionListener, WindowListener, ItemListener {
    /**
     * Snapshot last built by storeSettings; writeSettingsFile reads only from it, so it must be
     * rebuilt before each write.
     */
    SavedMappings settings = new SavedMappings();
    String settingsDir = "";
    /**
     * Together with settingsDir this names the file used by every read and write; both change only
     * when a save or load dialog is confirmed.
     */
    String settingsFile = decodeString("");
    TextField classesField;
    TextField idlNameField;
    TextField outputDirField;
    /**
     * Starts as the very same table as the static defaults, so the constructor's entries become
     * the initial type mapping until a loaded settings file replaces this reference.
     */
    Hashtable typeMap = defaults;
    Hashtable extraMap = new Hashtable();
    /**
     * Assigned only from a loaded serialized SavedMappings.
     */
    Vector itemList = new Vector();
    Checkbox dumpCheckbox;
    Checkbox autoSaveCheckbox;
    TextField statusField;
    Button browseOutputButton = new Button(decodeString(""));
    Button generateButton = new Button(Messages.GENERATE);
    Button aboutButton = new Button(Messages.ABOUT);
    Button closeButton = new Button(Messages.CLOSE);
    Button saveSettingsButton = new Button(Messages.SAVE_SETTINGS);
    Button loadSettingsButton = new Button(Messages.LOAD_SETTINGS);
    Button namesButton = new Button(Messages.NAMES);
    Button browseClassesButton = new Button(decodeString(""));

    /**
     * Static, so every new dialog puts its entries again into this one shared table; a repeated
     * key simply overwrites the earlier value.
     */
    private static Hashtable defaults = new Hashtable();
    /**
     * The constructor has already built the layout and tried to load settings before the window is
     * shown.
     */
    public static void main(String args[]) {
        ClassicMainDialog mainDialog = new ClassicMainDialog();
        mainDialog.setTitle(Messages.translate(Messages.MAIN_DIALOG_TITLE, Version.getVersion()));
        mainDialog.setVisible(true);
    }
    public ClassicMainDialog() {
        super();
        // Entries go into defaults, which typeMap references, so they are what Generate and the
        // Names dialog see when no settings file is loaded.
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), "");
        defaults.put(decodeString(""), decodeString(""));
        defaults.put(decodeString(""), decodeString(""));
        defaults.put(decodeString(""), decodeString(""));
        defaults.put(decodeString(""), decodeString(""));
        defaults.put(decodeString(""), decodeString(""));
        defaults.put(decodeString(""), decodeString(""));
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        // Shared constraints: fill both ways, end the row and stretch horizontally, so each panel
        // added with gbc gets a full-width row of its own.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;  // end row
        gbc.weightx = 1.0;

        Panel classesPanel = new Panel(gbl);
        // classes panel
        Panel tempLabelPanel = new Panel(new BorderLayout());
        tempLabelPanel.add(new Label(Messages.JAVA_CLASSES_AND_INTERFACES), BorderLayout.WEST);
        classesField = new TextField(10);
        tempLabelPanel.add(classesField);
        tempLabelPanel.add(browseClassesButton, BorderLayout.EAST);
        browseClassesButton.addActionListener(this);
        gbl.setConstraints(tempLabelPanel, gbc);
        classesPanel.add(tempLabelPanel);
        // idl panel
        tempLabelPanel = new Panel(new BorderLayout());
        tempLabelPanel.add(new Label(Messages.NAME_OF_GENERATED_IDL_FILE), BorderLayout.WEST);
        idlNameField = new TextField(5);
        tempLabelPanel.add(idlNameField);
        gbl.setConstraints(tempLabelPanel, gbc);
        classesPanel.add(tempLabelPanel);
        // output panel
        tempLabelPanel = new Panel(new BorderLayout());
        tempLabelPanel.add(new Label(Messages.OUTPUT_DIRECTORY), BorderLayout.WEST);
        outputDirField = new TextField("", 48);
        tempLabelPanel.add(outputDirField);
        tempLabelPanel.add(browseOutputButton, BorderLayout.EAST);
        browseOutputButton.addActionListener(this);
        gbl.setConstraints(tempLabelPanel, gbc);
        classesPanel.add(tempLabelPanel);
        // checkboxes panel
        tempLabelPanel = new Panel(new BorderLayout());
        dumpCheckbox = new Checkbox(Messages.DUMP_ANALYSIS);
        tempLabelPanel.add(dumpCheckbox, BorderLayout.WEST);
        dumpCheckbox.addItemListener(this);
        autoSaveCheckbox = new Checkbox(Messages.AUTO_SAVE_SETTINGS_ON_EXIT);
        tempLabelPanel.add(autoSaveCheckbox);
        autoSaveCheckbox.addItemListener(this);
        // Auto-save stays disabled until a settings file has been written or read successfully,
        // and both close paths check isEnabled before saving.
        autoSaveCheckbox.setEnabled(false);
        gbl.setConstraints(tempLabelPanel, gbc);
        classesPanel.add(tempLabelPanel);

        // command buttons
        Panel commandPanel = new Panel();
        generateButton.addActionListener(this);
        commandPanel.add(generateButton);
        aboutButton.addActionListener(this);
        commandPanel.add(aboutButton);
        closeButton.addActionListener(this);
        commandPanel.add(closeButton);
        commandPanel.add(saveSettingsButton);
        saveSettingsButton.addActionListener(this);
        loadSettingsButton.addActionListener(this);
        commandPanel.add(loadSettingsButton);
        commandPanel.add(namesButton);
        namesButton.addActionListener(this);

        // A second grid stacks the button row above the status row using the same full-row
        // constraints.
        GridBagLayout commandLayout = new GridBagLayout();
        Panel commandPanelS = new Panel(commandLayout);
        commandLayout.setConstraints(commandPanel, gbc);
        commandPanelS.add(commandPanel);

        Panel statusS = new Panel(new GridLayout(1, 1));
        statusField = new TextField("", 20);
        // Read-only; every action reports its result or an exception's text here.
        statusField.setEditable(false);
        statusS.add(statusField);
        commandLayout.setConstraints(statusS, gbc);
        commandPanelS.add(statusS);

        GridBagLayout gb = new GridBagLayout();
        setLayout(gb);
        gb.setConstraints(classesPanel, gbc);
        gb.setConstraints(commandPanelS, gbc);
        add(classesPanel);
        add(commandPanelS);

        pack();
        addWindowListener(this);
        // Runs after all fields exist because loading writes into them; silent mode keeps a
        // missing or unreadable file from showing an error at startup.
        readSettingsFile(true);
        if (Log.enabled)
            GenNetClassLoader.flag++;
    }
    /**
     * Generate and Close are tested with separate ifs, the remaining buttons in one else-if chain;
     * Close ends the VM, so nothing after it runs.
     */
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == generateButton) {
            // A failed check has already put its message in the status field.
            if (!validateInputs())
                return;
            try {
                Main.writeTypeLibrary(
                    outputDirField.getText(),
                    classesField.getText(),
                    idlNameField.getText(),
                    statusField,
                    typeMap);
            } catch(Exception exception) {
                // The exception text goes to the status field and its stack trace to standard
                // error.
                statusField.setText(exception + "");
                exception.printStackTrace();
            }
        }
        if(e.getSource() == closeButton){
            // storeSettings(false) skips the file dialog and writes straight to the current
            // settingsDir and settingsFile.
            if( autoSaveCheckbox.isEnabled() && autoSaveCheckbox.getState())
                storeSettings(false);
            System.exit(0);
        }
        if(e.getSource() == browseOutputButton) {
            FileDialog fileDialog =
                new FileDialog(this, Messages.OUTPUT_DIRECTORY_DIALOG_TITLE, FileDialog.SAVE);
            fileDialog.setDirectory(outputDirField.getText());
            fileDialog.setFile(decodeString(""));
            fileDialog.show();
            String filename = fileDialog.getDirectory();
            if (filename != null)
                outputDirField.setText(filename);
        } else if(e.getSource() == saveSettingsButton) {
            saveSettings();
        } else if(e.getSource() == loadSettingsButton) {
            loadSettings();
        } else if(e.getSource() == namesButton) {
            showNames();
        } else if(e.getSource() == browseClassesButton) {
            editClassList();
        } else if(e.getSource() == aboutButton) {
            showAbout();
        }
    }
    private void showNames(){
        try {
            // Classes are analyzed afresh on each click with an empty table; NamesDialog receives
            // the live typeMap reference.
            Hashtable analyzedClasses = Main.analyzeClasses(classesField.getText(), statusField, "", new Hashtable());
            NamesDialog nd = new NamesDialog(this, analyzedClasses, typeMap);
            nd.setVisible(true);
            statusField.setText("");
        } catch(Exception exception) {
            statusField.setText(exception + "");
        }
    }
    private void editClassList(){
        try {
            // The dialog edits a StringBuffer seeded from the field, and the field is refilled
            // from that same buffer once setVisible returns.
            StringBuffer tmpClasses = new StringBuffer(classesField.getText());
            ClassListDialog cld = new ClassListDialog(this, tmpClasses);
            cld.setVisible(true);
            classesField.setText(tmpClasses + "");
            statusField.setText("");
        } catch(Exception exception) {
            exception.printStackTrace();
            statusField.setText(exception + "");
        }
    }
    private void showAbout() {
        AboutDialog aboutDialog = new AboutDialog(this);
        aboutDialog.setVisible(true);
    }
    private void saveSettings() {  // save the settings
       storeSettings(true);
   }
   /**
    * verbose is true for the Save button, which analyzes the classes, asks for a file and writes;
    * false is the exit auto-save, which writes to the current file without asking.
    */
   private void storeSettings(boolean verbose){
       if( verbose ){
           try{
               // parse the class list first; any error is ignored here
               Main.analyzeClasses(classesField.getText(), statusField, "", new Hashtable());
           } catch(Throwable e){}
       }
       // Built fresh each time: classMappings shares the typeMap table and nameMappings is
       // whatever ComClassInfo.getUuidCache returns.
       settings = new SavedMappings();
       settings.company      = classesField.getText();
       settings.email        = idlNameField.getText();
       settings.licenseCode  = outputDirField.getText();
       settings.classMappings = typeMap;
       settings.nameMappings  = ComClassInfo.getUuidCache();
       // The type library UUID is stored under the same key that readSettingsFile looks up to
       // restore Main.typelibUuid.
       settings.nameMappings.put("",Main.typelibUuid);
       if( verbose ){
           FileDialog fileDialog =
               new FileDialog(this, Messages.SAVE_SETTINGS_DIALOG_TITLE, FileDialog.SAVE);
           fileDialog.setDirectory(settingsDir);
           fileDialog.setFile(settingsFile);
           fileDialog.show();
           // Cancelling writes nothing and keeps the previous settingsDir and settingsFile.
           if (fileDialog.getFile() == null)
               return; // aborted
           settingsDir = fileDialog.getDirectory();
           settingsFile = fileDialog.getFile();
           writeSettingsFile();
           // With flag at zero the save ends here; otherwise control falls through and the same
           // file is written again.
           if( GenNetClassLoader.flag == 0)return;
       }
       writeSettingsFile();
   }
   /**
    * Writes header lines, the class text, the library name, UUID and output directory, the
    * auto-save state, then one line per classMappings entry and one per array-valued nameMappings
    * entry, each block followed by closing lines.
    */
   private void writeSettingsFile(){
       try{
           File f = new File(settingsDir, settingsFile);
           FileOutputStream fos =  new FileOutputStream(f);
           PrintWriter w = new PrintWriter(fos);
           w.println(decodeString(""));
           w.println(decodeString(""));
           w.println( decodeString("") +
               settings.company           +
                      decodeString("") );
           w.println( decodeString("") + settings.email +
               decodeString("" ) +
                      Main.typelibUuid + decodeString("") + settings.licenseCode +
                      decodeString("") );
           w.println( decodeString("")+
               (autoSaveCheckbox.isEnabled() && autoSaveCheckbox.getState()) +
                      decodeString("") );
           w.println(decodeString(""));
           // A null map is replaced with an empty table, so the loop below writes no entries
           // rather than failing.
           if( settings.classMappings == null )
               settings.classMappings = new Hashtable();
           Enumeration e = settings.classMappings.keys();
           while( e.hasMoreElements()){
               // String concatenation turns any key or value object into text before writing.
               String key = "" + e.nextElement();
               String val = "" + settings.classMappings.get(key);
               if( key.startsWith("")){
                   key = decodeString("") + key.substring(1);
               }
               w.println( decodeString("") +
                          key + decodeString("") +
                          val + decodeString("") );
           }
           w.println(decodeString(""));
           w.println(decodeString(""));
           if( settings.nameMappings == null )
               settings.nameMappings = new Hashtable();
           e = settings.nameMappings.keys();
           while( e.hasMoreElements()){
               String key = "" + e.nextElement();
               Object obj = settings.nameMappings.get(key);
               // only array-valued entries are written
               if( obj instanceof String[] ){
                   // Each array must hold at least three elements; a shorter one throws
                   // ArrayIndexOutOfBoundsException, which the IOException handler below does not
                   // catch.
                   String [] arr = (String[]) obj;
                   w.println( decodeString("") +
                              key + decodeString("") +
                              arr[0] + decodeString("") +
                              arr[1] + decodeString("") +
                              arr[2] + decodeString("") );
               }
           }
           w.println(decodeString(""));
           w.println(decodeString(""));
           // PrintWriter hides write errors, so checkError, called after close has flushed
           // everything, is the only way a failed write shows up; it is then raised as an
           // IOException naming the file.
           w.close();
           fos.close();
           if (w.checkError())
               throw new IOException(f.getCanonicalPath());
           statusField.setText(Messages.translate(Messages.SETTINGS_SAVED_TO, f.getCanonicalPath()));
           // A successful write gives auto-save a known target file, so the checkbox becomes
           // usable.
           autoSaveCheckbox.setEnabled(true);
       }
       catch(IOException ex){
           statusField.setText( ex + "");
           return;
       }
   }

   /**
    * Cancelling leaves everything unchanged; otherwise the chosen location becomes current and is
    * read non-silently, so errors appear in the status field.
    */
   void loadSettings(){
       FileDialog fileDialog =
           new FileDialog(this, Messages.LOAD_SETTINGS_DIALOG_TITLE, FileDialog.LOAD);
       fileDialog.setDirectory(settingsDir);
       fileDialog.setFile(settingsFile);
       fileDialog.show();
       if (fileDialog.getFile() == null)
           return; // aborted
       settingsDir = fileDialog.getDirectory();
       settingsFile = fileDialog.getFile();
       readSettingsFile(false);
   }
   /**
    * Settings parses the reader into sections; the fields, the library UUID and both maps are all
    * replaced from it.
    */
   private void applySettings(SettingsReader reader) {
       Settings sett = new Settings(reader);
       classesField.setText( sett.classesSection.text );
       idlNameField.setText(  sett.typeLibrarySection.attributes.get(decodeString("")) + "");
       outputDirField.setText( sett.typeLibrarySection.attributes.get(decodeString("")) + "" );
       Main.typelibUuid = sett.typeLibrarySection.attributes.get(decodeString("")) + "";
       typeMap               = sett.nameMap;
       extraMap              = sett.detailsMap;
       // ComClassInfo's UUID cache is switched to the same table held in extraMap.
       ComClassInfo.setUuidCache( extraMap );
       autoSaveCheckbox.setEnabled(true);
       // Loading a text file enables auto-save, and the box is ticked only when the auto-save
       // section text matches the expected constant.
       autoSaveCheckbox.setState( sett.autoSaveSection.text.equals(decodeString("")));
   }

    /**
     * The file extension chooses the path: a matching extension is parsed as text, anything else
     * is read as a serialized SavedMappings. Any exception closes the stream and is reported
     * unless silentMode is set.
     */
    void readSettingsFile(boolean silentMode) {
        SavedMappings loadedSettings = new SavedMappings();

        String filePath = "";
        FileInputStream fis = null;
        try{
            File f = new File(settingsDir, settingsFile);
            filePath = f.getPath();
            fis =
                new FileInputStream(f);
            if(filePath.toLowerCase().endsWith( decodeString("") )) {
                // The two-character pushback buffer lets SettingsReader read ahead and unread up
                // to two characters.
                PushbackReader r = new PushbackReader(new InputStreamReader(fis), 2);
                SettingsReader reader = new SettingsReader(r);
                // Closing r also closes fis, so SettingsReader must consume its input inside its
                // constructor.
                r.close();
                applySettings(reader);
                if( GenNetClassLoader.flag == 0 ){
                    statusField.setText(Messages.translate(Messages.SETTINGS_LOADED_FROM, filePath));
                    return;
                }
            }
            // resolveClass runs before each class in the stream is loaded; a name rejected by
            // isSettingsClass raises InvalidClassException, which the catch below reports.
            ObjectInputStream in = new ObjectInputStream(fis) {
                protected Class resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    if (!isSettingsClass(desc.getName()))
                        throw new InvalidClassException(desc.getName(), "unexpected class in settings file");
                    return super.resolveClass(desc);
                }
            };
            // A stream whose top object is not a SavedMappings fails here with ClassCastException,
            // before any field has been changed.
            loadedSettings = (SavedMappings)in.readObject();
            in.close();
            classesField.setText(loadedSettings.company );
            idlNameField.setText(loadedSettings.email);
            outputDirField.setText(loadedSettings.licenseCode);
            typeMap               = loadedSettings.classMappings;
            extraMap              = loadedSettings.nameMappings;
            itemList              = loadedSettings.classes;
            if( loadedSettings.nameMappings != null){
                ComClassInfo.setUuidCache( loadedSettings.nameMappings );
                // Same key that storeSettings uses for the type library UUID.
                Object o = loadedSettings.nameMappings.get("");
                if( o != null )
                    Main.typelibUuid = (String) o;
            }
            fis.close();
        } catch( Exception e ) {
            // Close errors are ignored so that the original exception is the one reported.
            try{ if( fis != null ) fis.close(); } catch( IOException ex ) {}
            if( !silentMode )statusField.setText( e + "");
            return;
        }
        statusField.setText(Messages.translate(Messages.SETTINGS_LOADED_FROM, filePath));
    }
    /**
     * Leading '[' characters are stripped, one per array dimension. A one-letter remainder is a
     * primitive array, and an object array's "Lname;" form is unwrapped to its element class. Then
     * only SavedMappings and classes directly in java.lang or java.util pass. For example "[[I"
     * leaves "I" and passes; "java.util.Hashtable" passes; "java.util.concurrent.Foo" fails
     * because a dot follows the prefix.
     */
    static boolean isSettingsClass(String name) {
        String n = name;
        boolean array = false;
        while (n.startsWith("[")) {
            n = n.substring(1);
            array = true;
        }
        if (array) {
            if (n.length() == 1)
                return true; // array of a primitive type
            if (n.startsWith("L") && n.endsWith(";"))
                n = n.substring(1, n.length() - 1);
        }
        if (n.equals(SavedMappings.class.getName()))
            return true;
        if (n.startsWith("java.lang.") && n.indexOf('.', "java.lang.".length()) == -1)
            return true;
        return n.startsWith("java.util.") && n.indexOf('.', "java.util.".length()) == -1;
    }
    /**
     * Both checkboxes trigger this, so toggling auto-save also copies the dump checkbox state into
     * ComClassInfo.verbose and sets eventsEnabled.
     */
    public void itemStateChanged(ItemEvent e){
        ComClassInfo.verbose = dumpCheckbox.getState();
        ComClassInfo.eventsEnabled = true;
    }
    public void windowOpened( WindowEvent e){}
    /**
     * Same save-then-exit path as the Close button.
     */
    public void windowClosing( WindowEvent e){
        if( autoSaveCheckbox.isEnabled() && autoSaveCheckbox.getState() )
            storeSettings(false);
        System.exit(0);
    }
    public void windowClosed( WindowEvent e){}
    public void windowIconified( WindowEvent e ){}
    public void windowDeiconified( WindowEvent e){}
    public void windowActivated( WindowEvent e ){}
    public void windowDeactivated( WindowEvent e ){}

    /**
     * Both values are trimmed first, so " MyLib " passes while "My Lib" is rejected for its inner
     * space; the output directory is not checked.
     */
    private boolean validateInputs(){
        String classes = classesField.getText().trim();
        String tlbName = idlNameField.getText().trim();
        if( classes.length() == 0 ){
            statusField.setText( decodeString("") );
            return false;
        }
        if( tlbName.trim().length() == 0 ){
            statusField.setText( Messages.TYPE_LIBRARY_NAME_NOT_SPECIFIED);
            return false;
        }
        if( tlbName.indexOf( ' ') != -1 || tlbName.indexOf('\t') != -1){
            statusField.setText( Messages.TYPE_LIBRARY_NAME_NO_WHITESPACE);
            return false;
        }
        return true;
    }

       /**
        * Each character is XORed with one of five keys chosen by its index mod 5, so index 7 uses
        * 7 % 5 = 2 and key 35; applying the method twice returns the input.
        */
       static private String decodeString(String encodedString) {
        char[] encodedCharArray = encodedString.toCharArray();
        for (int i = 0, n = encodedCharArray.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 85;
                    break;
                default:
                    key = 118;
                    break;
            }
            encodedCharArray[i] ^= key;
        }
        return new String(encodedCharArray);
    }

}
