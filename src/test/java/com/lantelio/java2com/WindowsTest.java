/*
 * Builds each window of the tool, runs one of its actions by calling the listener method the
 * window implements, and checks the effect on the state the window edits. That covers MainDialog's
 * class tree and saved settings, ComClassInfo's dump flag, the maps filled by NamesDialog and
 * ClassSelectionDialog, ClassListDialog's list and the licence windows. Every test is skipped on a
 * headless JVM, and name overrides are reset before each test so earlier tests do not change the
 * names shown.
 */
package com.lantelio.java2com;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.swing.tree.TreeNode;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/** Each window built, with one of its actions run (needs a display: Xvfb). */
public class WindowsTest {
	@Before
	public void needsADisplay() {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ComClassInfo.setNameOverrides(new Hashtable());
	}

	/**
	 * The action command is empty, so a dialog can only tell its buttons apart by the event's
	 * source.
	 */
	private static void act(java.awt.event.ActionListener l, Object source) {
		l.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
	}

	private static MainDialog mainDialogWithAJar(File dir) throws Exception {
		File jar = new File(dir, "t.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		// Two entries under p give the tree a node with two leaves, shown as p.A.txt and p.B.txt.
		out.putNextEntry(new ZipEntry("p/A.txt"));
		out.putNextEntry(new ZipEntry("p/B.txt"));
		out.close();
		MainDialog dialog = new MainDialog();
		dialog.openJar(jar);
		return dialog;
	}

	@Test
	public void mainDialogShowsAJarInTheClassTreeAndSavesItsSettings() throws Exception {
		File dir = Files.createTempDirectory("j2c").toFile();
		MainDialog dialog = mainDialogWithAJar(dir);
		TreeNode root = (TreeNode) ClassTreeViewPanel.getTree(dialog.treeView).getModel().getRoot();
		assertEquals("p.A.txt", root.getChildAt(0).getChildAt(0).toString());
		((CheckNode) root).setSelected(true);
		assertEquals(new File(dir, "t.jar").getPath(), dialog.treeView.getSelection());
		dialog.idlNameField.setText("lib");
		// The typelib UUID is kept so the test can show that loading the saved settings restores
		// it over the changed value.
		String typelib = Main.typelibUuid;
		dialog.saveSettings(new File(dir, "s"));
		dialog.idlNameField.setText("");
		Main.typelibUuid = "other";
		dialog.loadSettings(new File(dir, "s"));
		assertEquals("lib", dialog.idlNameField.getText());
		assertEquals(typelib, Main.typelibUuid);
		dialog.dispose();
	}

	@Test
	public void uncheckingAnEntryLeavesTheJarPartlyChecked() throws Exception {
		MainDialog dialog = mainDialogWithAJar(Files.createTempDirectory("j2c").toFile());
		CheckNode root = (CheckNode) ClassTreeViewPanel.getTree(dialog.treeView).getModel().getRoot();
		root.setSelected(true);
		((CheckNode) root.getChildAt(0).getChildAt(0)).setSelected(false);
		assertEquals("p.B.txt", dialog.treeView.getSelection());
		assertTrue(root.isDirty());
		dialog.dispose();
	}

	@Test
	public void classicMainDialogTurnsOnTheAnalysisDump() {
		ClassicMainDialog dialog = new ClassicMainDialog();
		dialog.dumpCheckbox.setState(true);
		// Setting the state does not call the listener, so the item event is sent by hand; verbose
		// is static and is cleared afterwards so later tests run without the dump.
		dialog.itemStateChanged(new ItemEvent(dialog.dumpCheckbox, ItemEvent.ITEM_STATE_CHANGED, null, ItemEvent.SELECTED));
		assertTrue(ComClassInfo.verbose);
		ComClassInfo.verbose = false;
		dialog.dispose();
	}

	@Test
	public void namesDialogMapsAClassToANewName() {
		Hashtable analyzed = new Hashtable(), typeMap = new Hashtable();
		analyzed.put(ComClassInfoTest.Sub.class, new ComClassInfo(ComClassInfoTest.Sub.class, ""));
		NamesDialog dialog = new NamesDialog(new Frame(), analyzed, typeMap);
		dialog.newNameField.setText("Renamed");
		// Adding a class only stages the new name: typeMap stays empty until OK stores it under
		// the class's toString form.
		act(dialog, dialog.addClassButton);
		assertTrue(typeMap.isEmpty());
		act(dialog, dialog.okButton);
		assertEquals("Renamed", typeMap.get(ComClassInfoTest.Sub.class + ""));
	}

	@Test
	public void classListDialogEditsTheList() {
		StringBuffer classes = new StringBuffer("a.B");
		ClassListDialog dialog = new ClassListDialog(new Frame(), classes);
		// Removing the only entry and then adding c.D must leave just c.D, written back into the
		// caller's buffer on OK.
		dialog.classList.select(0);
		act(dialog, dialog.removeButton);
		dialog.nameField.setText("c.D");
		act(dialog, dialog.addButton);
		act(dialog, dialog.okButton);
		assertEquals("c.D", classes.toString());
	}

	@Test
	public void aboutDialogOpensTheLicenceInformation() {
		AboutDialog dialog = new AboutDialog(new Frame());
		// The licence window opens visible with its save button disabled.
		act(dialog, dialog.licenseButton);
		assertTrue(dialog.licenseInfo.frame.isVisible());
		assertFalse(dialog.licenseInfo.saveButton.isEnabled());
		dialog.licenseInfo.frame.dispose();
		act(dialog, dialog.okButton);
	}

	@Test
	public void licenseInfoRefusesACodeThatDoesNotMatch() {
		LicenseInfo info = new LicenseInfo();
		info.buildDialog();
		info.companyField.setText("Some Company");
		info.emailField.setText("someone@example.org");
		// A code of the right form that does not match the company and e-mail given is refused;
		// Close must then hide the window.
		info.codeField.setText("0123456789abcdef0123456789abcdef");
		assertFalse(info.isValid());
		info.frame.setVisible(true);
		act(info, info.closeButton);
		assertFalse(info.frame.isVisible());
		info.frame.dispose();
	}

	@Test
	public void classSelectionDialogHandsBackTheEditedNames() {
		Hashtable classes = new Hashtable(), mappings = new Hashtable();
		classes.put(ComClassInfoTest.Sub.class, new ComClassInfo(ComClassInfoTest.Sub.class, ""));
		mappings.put("old", "x");
		ClassSelectionDialog dialog = new ClassSelectionDialog(new Frame(), classes, mappings);
		// An edit in the property panel reaches the caller's map only on OK, and entries already
		// in the map stay.
		dialog.propertyPanel.getNameMappings().put("run", "go");
		assertNull(mappings.get("run"));
		act(dialog, okButton(dialog));
		assertEquals("go", mappings.get("run"));
		assertEquals("x", mappings.get("old"));
	}

	/**
	 * okButton is read through reflection, and any failure to read it ends the test as an
	 * AssertionError.
	 */
	private static Object okButton(ClassSelectionDialog dialog) {
		try {
			java.lang.reflect.Field f = ClassSelectionDialog.class.getDeclaredField("okButton");
			f.setAccessible(true);
			return f.get(dialog);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
