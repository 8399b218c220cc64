package com.dorrotor.license;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * LicenseKey refuses key texts that are not valid. Keys cannot be made here:
 * LicenseKey.create stops at its hidden encoding table.
 */
public class LicenseKeyTest {

	/**
	 * This text is not a valid key. Only its refusal and that of its altered forms are checked.
	 */
	private static final String TEXT = "ABCDEFGHIJKLMNOPQRS2A";

	@Test
	public void refusesTamperedText() throws Exception {
		assertFalse(new LicenseKey(TEXT, "secret").isValid());
		// Changing one character must still be refused.
		assertFalse(new LicenseKey(TEXT.replace('C', 'D'), "secret").isValid());
	}

	@Test
	public void refusesCharactersOutsideAlphabet() throws Exception {
		// TEXT holds a single 'C'. Each replacement is outside the key alphabet, so the
		// constructor throws before any validity check.
		for (char c : new char[] {'8', '1', '@', '_'}) {
			try {
				new LicenseKey(TEXT.replace('C', c), "secret");
				fail();
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
