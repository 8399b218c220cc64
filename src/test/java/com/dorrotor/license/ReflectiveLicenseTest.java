/*
 * Checks that a ReflectiveLicense bound to an object and a method name runs its check through that
 * method: the check returns true when the method returns normally, and a LicenseException the
 * method throws reaches the caller.
 */
package com.dorrotor.license;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReflectiveLicenseTest {

	public static class Target {
		public void accept(StringBuffer name, StringBuffer holder) {
		}

		public void refuse(StringBuffer name, StringBuffer holder) {
			throw new LicenseException("refused");
		}
	}

	/**
	 * Each test builds a fresh license, so no binding carries over between tests.
	 */
	private static ReflectiveLicense bound(String method) {
		ReflectiveLicense license = new ReflectiveLicense();
		license.bind(new Target(), method);
		return license;
	}

	@Test
	public void checksThroughBoundTarget() {
		assertTrue(bound("accept").check(true, new StringBuffer(), new StringBuffer()));
	}

	@Test(expected = LicenseException.class)
	public void refusesWhenTargetRefuses() {
		bound("refuse").check(true, new StringBuffer(), new StringBuffer());
	}
}
