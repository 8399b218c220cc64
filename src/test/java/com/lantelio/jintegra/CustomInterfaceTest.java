/*
 * Tests a call through a custom interface from end to end. The test builds an InterfaceDesc for
 * Adder and puts it in the shared InterfaceDesc.intfs map, exports an AdderImpl through a
 * ServerObject, and registers an IPID for that interface. It then drives calls through
 * ServerObjectTest.call and straight through dispatchCall. The IPID and interface id must be
 * registered before any call, because the calls are routed by them. The writer and reader helpers
 * build aligned little-endian NDR streams, and the other tests in this package reuse them.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/** A call through a custom (vtable) interface that an InterfaceDesc describes. */
public class CustomInterfaceTest {

	public interface Adder {
		int add(int a, int b) throws AutomationException;
	}

	public static class AdderImpl implements Adder {
		public int add(int a, int b) throws AutomationException {
			// A negative second argument raises 0x80004005, and the test expects that code both as
			// dispatchCall's return value and in the reply.
			if (b < 0)
				throw new AutomationException(0x80004005L);
			return a + b;
		}
	}

	@BeforeClass
	public static void licensed() {
		ServerObjectTest.licensed();
	}

	static NDRWriter writer() {
		NDRWriter w = new NDRWriter(true, null);
		// With alignment on, each value is padded to its natural boundary, as on the wire.
		w.setAligned(true);
		return w;
	}

	static NDRReader reader(NDRWriter w) {
		// Reads the writer's bytes from position zero.
		NDRReader r = new NDRReader(true, new ByteArrayInputStream(w.getBytes()), null);
		r.setAligned(true);
		return r;
	}

	private static NDRWriter args(int a, int b) throws IOException {
		NDRWriter w = writer();
		w.writeInt32(a, null, null);
		w.writeInt32(b, null, null);
		return w;
	}

	@Test
	public void callReachesTheJavaMethodAndItsExceptionComesBack() throws Exception {
		// an IUnknown-derived interface: its one member sits at vtable slot 3
		InterfaceDesc desc = new InterfaceDesc(new Uuid(), Adder.class, null, 3, new MemberDesc[] {
			new MemberDesc("add", new Class[] { Integer.TYPE, Integer.TYPE }, new Param[] {
				new Param("a", 3, 2, 0, null, null),
				new Param("b", 3, 2, 0, null, null),
				new Param("sum", 3, 20, 0, null, null) }) });
		InterfaceDesc.intfs.put(desc.iid, desc);
		ServerObject so = new ServerObject(new AdderImpl(), null);
		Uuid ipid = new Uuid();
		so.registerInterface(ipid, desc.iid);

		// Opnum 3 matches the slot given to the InterfaceDesc, so the reply holds the sum 2 + 3 =
		// 5, followed by HRESULT 0.
		NDRReader r = ServerObjectTest.call(ipid, 3, args(2, 3));
		assertEquals(5, r.readInt32(null, null));
		assertEquals(0, r.readInt32(null, null));

		NDRWriter out = writer();
		// With b = -1, dispatchCall returns the exception instead of throwing it, and the reply
		// holds a zero where the sum would be, followed by the error code.
		AutomationException ae = so.dispatchCall(reader(args(2, -1)), out, ipid, 3);
		assertEquals(0x80004005L, ae.getCode());
		r = reader(out);
		assertEquals(0, r.readInt32(null, null));
		assertEquals(0x80004005L, r.readUInt32(null, null));

		try {
			// Slot 4 lies past the one member at slot 3, so the call fails with CodedIOException
			// code 1745.
			so.dispatchCall(reader(args(1, 1)), writer(), ipid, 4);
			fail();
		} catch (CodedIOException e) {
			assertEquals(1745, e.getCode());
		}
	}
}
