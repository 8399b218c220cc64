/*
 * Checks two sides of Dispatch. First, with LicenseImpl installed as the licence service,
 * Dispatch.prepare throws, and the finally block reinstalls the test licence so that later tests
 * still run. Second, a result or an error written by ServerObject.writeInvokeResult and wrapped in
 * an ORPCTHAT is read back by Dispatch.Invoke.readBody, either as a value or as a thrown
 * AutomationException.
 */
package com.lantelio.jintegra;

import static com.lantelio.jintegra.FakeEndpoint.*;
import static org.junit.Assert.*;

import com.lantelio.spi.License;
import com.lantelio.spi.Manager;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Dispatch: the runtime's licence check; the answer to IDispatch::Invoke as
 * ServerObject writes it, read back.
 */
public class DispatchTest {

	@BeforeClass
	public static void licensed() {
		TestLicense.install();
	}

	@Test
	public void theRuntimeRefusesWithoutALicence() {
		Manager.set(License.class, LicenseImpl.class);
		try {
			Dispatch.prepare();
			fail();
		}
		catch (RuntimeException refused) {
			// the licence check refused, not a missing licence service
			assertEquals(LicenseImpl.class.getName(), refused.getStackTrace()[0].getClassName());
		}
		finally {
			TestLicense.install();
		}
	}

	@Test
	public void invokeResultAndError() throws IOException {
		PDUManagerImpl.registerLicensedClass(DispatchTest.class);
		ServerObject so = ExporterRegistry.getStubByUuid(ExporterRegistry.marshal(new Object(), null, null).getIpid());
		NDRWriter w = writer();
		// Variant type 3 carries the Integer 42, which readBody must place in call.result.
		so.writeInvokeResult(w, null, new Variant(null, 3, new Integer(42)), null);
		Dispatch.Invoke call = new Dispatch.Invoke(1, 2, new Object[0]);
		// orpcThat puts the empty ORPCTHAT in front of the answer, as readBody expects.
		call.readBody(reader(orpcThat(w)));
		assertEquals(new Integer(42), call.result);

		w = writer();
		so.writeInvokeResult(w, new AutomationException(0x80020009L), null, null);
		try {
			// The same Invoke object is reused, so only the written error decides what readBody
			// does.
			call.readBody(reader(orpcThat(w)));
			fail();
		}
		catch (AutomationException e) {
			assertEquals(0x80020009L, e.getCode());
		}
	}
}
