/*
 * Holds license details (company, contact email and license code), shows an AWT frame for entering
 * them, and checks the code against the company and email. isValid builds the frame lazily, reads
 * the three fields and derives bytes with BlockCipher from a string built from the company and
 * email. It accepts only a 32-character hex code equal to the first 16 of those bytes, then
 * commits the fields and keeps the bytes in checksum. Save serialises this object to a chosen
 * file, and Load reads one back through a class filter. writeLicense prints lines built from the
 * validated data.
 */
package com.lantelio.java2com;

import java.awt.Button;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.PrintStream;
import java.io.Serializable;

class LicenseInfo implements Serializable, ActionListener
        , TextListener
{
    String company = "";
    String email = "";
    String licenseCode = "";

    /**
     * Last file-dialog location, reused as the default for the next load or save; because it is
     * transient, it is null again after deserialisation.
     */
    transient String directory;
    transient String fileName;
    transient Button loadButton;
    transient Button saveButton;
    transient Button closeButton;
    transient Frame frame;
    transient TextField emailField;
    transient TextField companyField;
    transient TextField codeField;
    /**
     * Set only by a successful isValid; writeLicense feeds it to the cipher, which is why
     * writeLicense calls isValid first.
     */
    transient byte[] checksum;

    public void textValueChanged(TextEvent event) {
        // Every edit in any of the three fields re-runs validation, so Save is enabled only while
        // the entered data passes.
        saveButton.setEnabled(isValid());
    }

    boolean isValid() {
        int i;
        byte decrypted[];
        // Makes sure the text fields exist; on a freshly deserialised object they are null because
        // they are transient.
        buildDialog();

        String newCompany = companyField.getText().trim();
        String newEmail = emailField.getText().trim();
        String newLicense = codeField.getText().trim();

        if (newCompany.length() == 0) return false;
        if (newEmail.length() == 0) return false;
        // 32 characters are two hex digits for each of the 16 compared bytes.
        if (newLicense.length() != 32) return false;

        String password = new StringBuffer().
                append(decodeString("")).append(newCompany).
                append(decodeString("")).append(newEmail).
                append(decodeString("")).toString();

        // getBytes uses the platform default charset, so non-ASCII company or email text can give
        // different bytes on different systems.
        byte[] byteData = password.getBytes();
        // The last five bytes are replaced with fixed values, which requires the byte array to be
        // at least five long.
        byteData[byteData.length - 4] = 101;
        byteData[byteData.length - 2] = 117;
        byteData[byteData.length - 5] = 120;
        byteData[byteData.length - 3] = 110;
        byteData[byteData.length - 1] = 33;

        BlockCipher cipher = new BlockCipher();

        cipher.init();
        cipher.update(byteData, byteData.length);

        decrypted = cipher.finish();
        // the license code is the hex form of the 16 result bytes
        for (i = 0; i < 16; ++i) {

            // Each pair of hex digits is parsed in base 16 and narrowed to a signed byte, so "ff"
            // gives 255, which byteValue turns into -1. A pair that is not hex throws
            // NumberFormatException.
            byte code = Integer.valueOf(newLicense.substring(i * 2, i * 2 + 2), 16).byteValue();

            if (decrypted[i] != code) {

                return false;
            }
        }

        // The fields change only after all 16 bytes match, so a failed check keeps the previous
        // values.
        company = newCompany;
        email = newEmail;
        licenseCode = newLicense;
        checksum = decrypted;

        return true;
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == closeButton) {

            // Close only hides the frame, and show can display it again with the same fields.
            frame.setVisible(false);
        }

        if (evt.getSource() == saveButton) {

            FileDialog saveFileDialog = new FileDialog(frame, Messages.SAVE_LICENSE_DIALOG_TITLE, FileDialog.SAVE);

            saveFileDialog.setDirectory(directory);
            saveFileDialog.setFile(fileName);

            saveFileDialog.show();

            // getFile returns null when the user cancels the file dialog.
            if (saveFileDialog.getFile() == null) {

                return;
            }

            directory = saveFileDialog.getDirectory();
            fileName = saveFileDialog.getFile();

            try {
                File localFile = new File(saveFileDialog.getDirectory(), saveFileDialog.getFile());

                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(localFile));

                // Only the non-transient fields are written. These are company, email and
                // licenseCode as last committed by isValid or Load, which can differ from the text
                // currently typed.
                out.writeObject(this);

                out.close();

            } catch (IOException e) {

            }
        }

        if (evt.getSource() == loadButton) {

            FileDialog openFileDialog = new FileDialog(frame, Messages.LOAD_LICENSE_DIALOG_TITLE, FileDialog.LOAD);

            openFileDialog.setDirectory(directory);
            openFileDialog.setFile(fileName);

            openFileDialog.show();

            if (openFileDialog.getFile() == null) {

                return;
            }

            directory = openFileDialog.getDirectory();
            fileName = openFileDialog.getFile();

            try {
                File localFile = new File(directory, fileName);

                // This stream throws InvalidClassException for any class other than LicenseInfo
                // and String, and for any proxy class, so only those types are created while
                // reading.
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(localFile)) {
                    protected Class resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        String name = desc.getName();
                        if (!name.equals(LicenseInfo.class.getName())
                                && !name.equals(String.class.getName())) {
                            throw new InvalidClassException(name, "unexpected class in license file");
                        }
                        return super.resolveClass(desc);
                    }

                    protected Class resolveProxyClass(String[] interfaces)
                            throws IOException, ClassNotFoundException {
                        throw new InvalidClassException("unexpected proxy class in license file");
                    }
                };

                LicenseInfo li = (LicenseInfo) in.readObject();

                in.close();

                // Values from the file are copied into this instance and shown in the fields. A
                // failure before this point, including a rejected class, is caught and leaves the
                // current values unchanged.
                company = li.company;
                email = li.email;
                licenseCode = li.licenseCode;

                companyField.setText(company);
                emailField.setText(li.email);
                codeField.setText(li.licenseCode);

            } catch (Exception ex) {

            }
        }
    }

    /**
     * Prints three fixed lines and returns when the data does not validate. Otherwise it prints a
     * line with the company, then the BlockCipher result over a string combining the company and
     * code followed by checksum, then checksum itself. Each byte is printed as a signed decimal
     * followed by a separator string. Exceptions are printed rather than thrown.
     */
    void writeLicense(PrintStream out, String code) throws IOException {
        try {

            if (!isValid()) {

                out.println(decodeString(""));
                out.println(decodeString(""));
                out.println(decodeString(""));

                return;
            }

            out.println(new StringBuffer().
                    append(decodeString("")).
                    append(company).toString() + decodeString(""));

            ByteArrayOutputStream encryptedOut = new ByteArrayOutputStream();

            String licenseToken = company;

            String code2 = new StringBuffer().
                    append(decodeString("")).
                    append(licenseToken).
                    append(decodeString("")).
                    append(code).
                    append(decodeString("")).toString();

            byte[] byteData = code2.getBytes();

            // The first byte of the string is overwritten with 7 before it goes to the cipher.
            byteData[0] = 7;

            BlockCipher cipher = new BlockCipher();

            cipher.init();
            cipher.update(byteData, byteData.length);
            // checksum was set by the isValid call above, so these 16 bytes tie the output to the
            // validated company and email.
            cipher.update(checksum, 16);
            byte[] cipherData = cipher.finish();

            out.print(decodeString(""));

            for (int i = 0; i < cipherData.length; ++i) {

                out.print(new StringBuffer().append(cipherData[i]).append(decodeString("")).toString());
            }

            out.println(decodeString(""));

            out.print(decodeString(""));

            for (int i = 0; i < checksum.length; ++i) {

                out.print(new StringBuffer().append(checksum[i]).
                        append(decodeString("")).toString());
            }
            out.println(decodeString(""));

        } catch (Exception ex) {

            ex.printStackTrace();
        }


    }

    void buildDialog() {
        // The frame is built only once, and later calls return at once, so the fields keep their
        // text between show calls.
        if (loadButton != null) return;

        loadButton = new Button(Messages.LOAD);
        saveButton = new Button(Messages.SAVE);
        closeButton = new Button(Messages.CLOSE);

        frame = new Frame(Messages.LICENSE_INFORMATION);

        // The fields start with the committed values, so a deserialised license shows its stored
        // data.
        emailField = new TextField(email, 40);
        companyField = new TextField(company, 40);
        codeField = new TextField(licenseCode, 40);

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        c.fill = GridBagConstraints.BOTH;

        // REMAINDER ends a row after each field and after the button panel; the labels are added
        // without constraints and use the layout defaults.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;

        frame.setLayout(gridbag);

        frame.add(new Label(Messages.COMPANY));
        frame.add(companyField);
        gridbag.setConstraints(companyField, c);
        frame.add(new Label(Messages.CONTACT_EMAIL));
        frame.add(emailField);
        gridbag.setConstraints(emailField, c);
        frame.add(new Label(Messages.LICENSE_CODE));
        frame.add(codeField);
        gridbag.setConstraints(codeField, c);
        Panel p = new Panel();
        p.add(loadButton, decodeString(""));

        p.add(saveButton, decodeString(""));
        p.add(closeButton, decodeString(""));

        frame.add(p);

        gridbag.setConstraints(p, c);

        frame.pack();

        loadButton.addActionListener(this);
        saveButton.addActionListener(this);
        closeButton.addActionListener(this);
        emailField.addTextListener(this);
        companyField.addTextListener(this);
        codeField.addTextListener(this);
    }

    void show() {
        buildDialog();

        // The initial state of Save reflects whether the stored data validates.
        saveButton.setEnabled(isValid());
        frame.setVisible(true);
    }

    // XOR with a repeating five-value key
    private static String decodeString(String encoded)
    {
        // This works like the other five-value XOR decoders with a different key; i3 always equals
        // i2, so each char is replaced in place.
        char []data = encoded.toCharArray();
        int k = data.length;
        for(int i2=0;i2<k;++i2)
        {
            int i3 = i2;
            int decoder = 0;
            switch(i2%5)
            {
                case 0: {
                    decoder = 32;
                    break;
                }
                case 1: {
                    decoder = 32;
                    break;
                }
                case 2: {
                    decoder = 115;
                    break;
                }
                case 3: {
                    decoder = 73;
                    break;
                }
                default: {
                    decoder = 38;
                    break;
                }
            }
            data[i3] = (char) (data[i2] ^ decoder);
        }

        return new String(data);
    }
}
