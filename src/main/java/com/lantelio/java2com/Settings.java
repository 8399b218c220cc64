/*
 * Turns a parsed settings tree into lookup tables. The root's children are taken by position as
 * sections; entries-section children fill nameMap with one attribute mapped to another, and
 * changes-section children fill detailsMap with a name mapped to label, description and help
 * reference.
 */
package com.lantelio.java2com;

import java.util.Enumeration;
import java.util.Hashtable;

class Settings {
	SettingsReader classesSection, typeLibrarySection, autoSaveSection, entriesSection,
		changesSection, classPathSection;
	Hashtable nameMap = new Hashtable(), detailsMap = new Hashtable();
	Settings(SettingsReader reader) {
		// Sections are found only by position, so the root needs at least five children or
		// elementAt throws.
		classesSection = (SettingsReader) reader.children.elementAt(0);
		typeLibrarySection = (SettingsReader) reader.children.elementAt(1);
		autoSaveSection = (SettingsReader) reader.children.elementAt(2);
		entriesSection = (SettingsReader) reader.children.elementAt(3);
		changesSection = (SettingsReader) reader.children.elementAt(4);
		// The sixth section is optional; when absent the index error is caught and the field stays
		// null.
		try {
			classPathSection = (SettingsReader) reader.children.elementAt(5);
		} catch (Exception ex) {
			classPathSection = null;
		}
		SettingsReader child;
		for (Enumeration e = entriesSection.children.elements();
			e.hasMoreElements();
			) {
			child = (SettingsReader) e.nextElement();
			// Hashtable rejects null keys and values, so each entry child must carry both
			// attributes or this throws NullPointerException.
			nameMap.put(
				child.attributes.get(decodeString("")),
				child.attributes.get(decodeString("")));
		}
		String name, label, description, helpHref;
		String[] details;
		for (Enumeration e = changesSection.children.elements();
			e.hasMoreElements();
			) {
			child = (SettingsReader) e.nextElement();
			// Concatenating with "" turns a missing attribute into the text "null", so these
			// values are never null. A later child with the same name replaces an earlier one.
			name = "" + child.attributes.get(decodeString(""));
			label = "" + child.attributes.get(decodeString(""));
			description = "" + child.attributes.get(decodeString(""));
			helpHref = "" + child.attributes.get(decodeString(""));
			details = new String[3];
			details[0] = label;
			details[1] = description;
			details[2] = helpHref;
			detailsMap.put(name, details);
		}
	}
	/**
	 * Same position-keyed XOR scheme as in Messages, with different keys.
	 */
	private static String decodeString(String s) {
		char as[] = s.toCharArray();
		int i = as.length;
		for (int j = 0; j < i; j++)
			switch (j % 5) {
				case 0 : as[j] ^= 0x67; break;
				case 1 : as[j] ^= 0x08; break;
				case 2 : as[j] ^= 0x66; break;
				case 3 : as[j] ^= 0x53; break;
				default: as[j] ^= 0x10; break;
			}
		return new String(as);
	}
}
