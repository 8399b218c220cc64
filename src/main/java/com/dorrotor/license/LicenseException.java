package com.dorrotor.license;

/**
 * Thrown when a licence check refuses.
 */
public class LicenseException extends RuntimeException {

	/**
	 * This is unchecked, so a refusal passes through methods that do not declare it.
	 */
	public LicenseException(String message) {
		super(message);
	}
}
