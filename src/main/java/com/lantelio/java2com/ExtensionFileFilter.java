/*
 * Filters a Swing file chooser so it lists every directory plus any file whose name ends, ignoring
 * case, with the given extension, shown under the given description.
 */
package com.lantelio.java2com;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ExtensionFileFilter extends FileFilter {
	private String extension;
	private String description;
	public ExtensionFileFilter(String ext, String desc) {
		// The dot is added here, so callers pass the bare extension: "xml" then matches "a.XML"
		// but not "axml".
		extension = "." + ext;
		description = desc;
	}
	public String getDescription() {
		return description;
	}
	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName();
		// Names shorter than the dotted suffix cannot match, and this check keeps the substring
		// start below from going negative.
		if (name.length() < extension.length())
			return false;
		String suff =
			name.substring(name.length() - extension.length(), name.length());
		if (suff.equalsIgnoreCase(extension))
			return true;
		return false;
	}
}
