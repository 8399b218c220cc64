package com.lantelio.jintegra;

import org.junit.Test;

public class LicenseImplTest {

	@Test(expected = RuntimeException.class)
	public void refusesWithoutLicense() {
		new LicenseImpl().check(false, new StringBuffer(), new StringBuffer());
	}
}
