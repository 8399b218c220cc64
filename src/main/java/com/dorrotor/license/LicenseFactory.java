package com.dorrotor.license;

import com.lantelio.spi.License;

/**
 * Gives the licence check for a class.
 */
public class LicenseFactory {

	/**
	 * @param cls the class whose licence is checked
	 * @return the check; it refuses unless a check target was bound
	 */
	public static License getLicense(Class cls) {
		// cls is not used; every call returns a new, separate check.
		return new ReflectiveLicense();
	}
}
