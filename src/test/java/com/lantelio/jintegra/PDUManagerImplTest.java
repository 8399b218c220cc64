package com.lantelio.jintegra;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

import com.dorrotor.license.LicenseException;

public class PDUManagerImplTest {

	@Test
	public void listenerRefusesWithoutLicence() throws Exception {
		Field licensed = PDUManagerImpl.class.getDeclaredField("licensed");
		Field started = PDUManagerImpl.class.getDeclaredField("started");
		licensed.setAccessible(true);
		started.setAccessible(true);
		boolean wasLicensed = licensed.getBoolean(null);
		boolean wasStarted = started.getBoolean(null);
		licensed.setBoolean(null, false);
		started.setBoolean(null, false);
		try {
			new PDUManagerImpl().init(-1);
			fail("listened without a licence");
		} catch (LicenseException expected) {
			assertFalse(started.getBoolean(null));
		} finally {
			licensed.setBoolean(null, wasLicensed);
			started.setBoolean(null, wasStarted);
		}
	}
}
