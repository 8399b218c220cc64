/*
 * Keeps licence values by name in one static Hashtable shared by every caller; Hashtable rejects
 * null names and values.
 */
package com.dorrotor.license;

import java.util.Hashtable;

/**
 * Static store of the licence values.
 */
public class Container {

	private static Hashtable values = new Hashtable();

	public static void put(String name, Object value) {
		values.put(name, value);
	}

	public static Object getValue(String name) {
		return values.get(name);
	}
}
