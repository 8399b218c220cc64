package com.lantelio.jintegra;

import com.lantelio.spi.License;
import com.lantelio.spi.Manager;

/**
 * A licence a test installs for itself through Manager, so that the
 * runtime's tests begin behind Dispatch's licence check.
 */
public class TestLicense implements License {

	/**
	 * Accepts whatever is found and leaves both buffers as given.
	 */
	public boolean check(boolean found, StringBuffer nameAndVersion, StringBuffer holder) {
		return true;
	}

	/**
	 * The class is registered, not an instance; it must be installed before the first licence
	 * check.
	 */
	static void install() {
		Manager.set(License.class, TestLicense.class);
	}
}
