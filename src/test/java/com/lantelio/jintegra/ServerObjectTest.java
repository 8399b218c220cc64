package com.lantelio.jintegra;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Requests handed by RequestTask to an exported Java object (IDispatch, as
 * Dispatch writes them) and to the exporter (IRemUnknown, built here).
 */
public class ServerObjectTest {

	/**
	 * Members are reached by upper-case names (ADD, NAME, FAIL, SELF); getName and setName
	 * together answer as the property NAME.
	 */
	public static class Calc {
		private String name = "calc";
		public int add(int a, int b) { return a + b; }
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public void fail() { throw new IllegalStateException("boom"); }
		public Object self() { return this; }
	}

	static ExporterRegistry registry;
	/**
	 * Set by each call and read after it, so the tests of this class share it and must run one at
	 * a time.
	 */
	static byte[] lastPdu;

	@BeforeClass
	public static void licensed() {
		TestLicense.install();
		// Registers this class with the runtime before anything is exported.
		PDUManagerImpl.registerLicensedClass(ServerObjectTest.class);
		registry = new ExporterRegistry(null);
	}

	static NDRWriter request() {
		NDRWriter w = new NDRWriter(true, null);
		w.enableAlignment(true);
		return w;
	}

	/** Runs one request through RequestTask; returns a reader over the body after ORPCTHAT. */
	static NDRReader call(Uuid ipid, int opnum, NDRWriter body) throws Exception {
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		ServerConnection sc = new ServerConnection(wire, null, 0, null, 0);
		// No bind is seen here, so the fragment size a bind would set is written straight into the
		// field.
		Field f = ServerConnection.class.getDeclaredField("fragmentSize");
		f.setAccessible(true);
		f.setInt(sc, 5840);
		NDRReader in = new NDRReader(true, new ByteArrayInputStream(body.toByteArray()), null);
		in.enableAlignment(true);
		new RequestTask(registry, sc, in, new NDRWriter(true, null), opnum, 1, 0, ipid, new Uuid(), 0, null).execute();
		byte[] pdu = lastPdu = wire.toByteArray();
		// 32 = the 24-byte response header plus ORPCTHAT's 8 bytes (flags and extensions pointer).
		NDRReader r = new NDRReader(true, new ByteArrayInputStream(pdu, 32, pdu.length - 32), null);
		r.enableAlignment(true);
		return r;
	}

	/**
	 * The request body a client Rpc writes, less its ORPCTHIS (RequestTask is handed what follows it).
	 * The IID_NULL it writes is hidden (blank): a generated id stands in while it is written.
	 */
	static NDRWriter clientRequest(Rpc rpc) throws Exception {
		// NULL_UUID is a shared constant; its fields are put back in finally so a failed write
		// leaves it as it was for other tests.
		Field text = Uuid.class.getDeclaredField("text"), node = Uuid.class.getDeclaredField("node");
		text.setAccessible(true);
		node.setAccessible(true);
		Object hidden = text.get(ComConstants.NULL_UUID);
		text.set(ComConstants.NULL_UUID, new Uuid().toString());
		byte[] b;
		try {
			b = FakeEndpoint.body(rpc);
		} finally {
			text.set(ComConstants.NULL_UUID, hidden);
			node.set(ComConstants.NULL_UUID, null);
		}
		NDRWriter w = request();
		// The first 32 bytes are ORPCTHIS: version 4, flags 4, reserved 4, causality id 16,
		// extensions pointer 4.
		w.writeBytes(b, 32, b.length - 32, null);
		return w;
	}

	/** Serves the request a client Rpc writes; the Rpc reads the answer. */
	static void roundTrip(Uuid ipid, int opnum, Rpc rpc) throws Exception {
		call(ipid, opnum, clientRequest(rpc));
		// From offset 24, unlike call, so the Rpc reads ORPCTHAT itself.
		NDRReader r = new NDRReader(true, new ByteArrayInputStream(lastPdu, 24, lastPdu.length - 24), null);
		r.enableAlignment(true);
		rpc.readBody(r);
	}

	/** GetIDsOfNames as Dispatch writes it and reads the answer: the DISPID and the HRESULT. */
	static int[] idOfName(Uuid ipid, String name) throws Exception {
		Dispatch.GetIdsOfNames rpc = new Dispatch.GetIdsOfNames(name);
		// Opnum 5 is GetIDsOfNames, 6 is Invoke.
		roundTrip(ipid, 5, rpc);
		return new int[] { rpc.dispId, (int) rpc.hresult };
	}

	static NDRWriter invokeRequest(Uuid ipid, String name, int flags, Object[] args) throws Exception {
		return clientRequest(new Dispatch.Invoke(idOfName(ipid, name)[0], flags, args));
	}

	/** Invoke as Dispatch writes it and reads the answer: the result, or the EXCEPINFO's code, source and description. */
	static Object[] invoke(Uuid ipid, String name, int flags, Object[] args) throws Exception {
		Dispatch.Invoke rpc = new Dispatch.Invoke(idOfName(ipid, name)[0], flags, args);
		try {
			roundTrip(ipid, 6, rpc);
		}
		catch (AutomationException e) {
			// The exception's code must equal the HRESULT carried in the reply.
			assertEquals(e.getCode(), rpc.hresult);
			return new Object[] { null, new Long(e.getCode()), e.getSource(), e.getDescription() };
		}
		assertEquals(0, rpc.hresult);
		return new Object[] { rpc.result, new Long(0) };
	}

	@Test
	public void dispatchesGetIDsOfNamesAndInvokeToTheJavaObject() throws Exception {
		Calc calc = new Calc();
		Uuid ipid = ExporterRegistry.marshal(calc, null, null).getIpid();

		int[] add = idOfName(ipid, "ADD");
		assertEquals(0, add[1]);
		assertTrue(add[0] > 0);
		// An unknown name gets DISPID -1 together with an error HRESULT.
		assertEquals(new Integer(-1), new Integer(idOfName(ipid, "NOSUCH")[0]));
		assertEquals(0x80020006L, idOfName(ipid, "NOSUCH")[1] & 0xffffffffL);

		// Flags: 1 calls a method, 2 gets a property, 4 puts one.
		assertEquals(new Integer(7), invoke(ipid, "ADD", 1, new Object[] { new Integer(3), new Integer(4) })[0]);
		assertEquals("calc", invoke(ipid, "NAME", 2, new Object[0])[0]);
		invoke(ipid, "NAME", 4, new Object[] { "sum" });
		assertEquals("sum", calc.getName());

		Object[] error = invoke(ipid, "FAIL", 1, new Object[0]);
		// A Java exception comes back with its class name as source and its message as
		// description.
		assertEquals(new Long(0x80020009L), error[1]);
		assertEquals(IllegalStateException.class.getName(), error[2]);
		assertEquals("boom", error[3]);
	}

	@Test
	public void anObjectResultStopsOnTheHiddenInterfaceIdWithAFault() throws Exception {
		Uuid ipid = ExporterRegistry.marshal(new Calc(), null, null).getIpid();
		call(ipid, 6, invokeRequest(ipid, "SELF", 1, new Object[0]));
		// Type 3 is a fault; its status is the first 4 bytes after the 24-byte header.
		assertEquals(3, lastPdu[2]);
		NDRReader r = new NDRReader(true, new ByteArrayInputStream(lastPdu, 24, 4), null);
		assertEquals(0x8001FFFFL, r.readUnsignedInt(null, null));
	}

	@Test
	public void copyOutArgsTellsAPropertyPutFromAMethodCall() throws Exception {
		ServerObject so = ExporterRegistry.getStubByUuid(ExporterRegistry.marshal(new Calc(), null, null).getIpid());
		Variant a = new Variant(null), b = new Variant(null);
		// a property put (flag 4): its one named argument, DISPID_PROPERTYPUT, is the first
		Variant[] vs = { a };
		so.copyOutArgs(vs, new int[] { -3 }, 4);
		assertSame(a, vs[0]);
		// a method call (flag 1): a named argument goes to the position it names
		vs = new Variant[] { a, b };
		so.copyOutArgs(vs, new int[] { 1 }, 1);
		assertSame(b, vs[1]);
		assertNull(vs[0]);
	}

	/**
	 * One interface ref: the count, the array size, then the IPID with count public and no private
	 * references.
	 */
	static NDRWriter refs(Uuid ipid, int count) throws IOException {
		NDRWriter w = request();
		w.writeInt32(1, null, null);
		w.writeInt32(1, null, null);
		w.writeUuid(ipid, null);
		w.writeInt32(count, null, null);
		w.writeInt32(0, null, null);
		return w;
	}

	@Test
	public void remAddRefAndRemReleaseCountDownToTheUnreferencedNotice() throws Exception {
		final Vector notices = new Vector();
		// The listener stays registered after this test.
		Cleaner.addUnreferencedListener(new Unreferenced() {
			public void objectUnreferenced(Object obj) { notices.addElement(obj); }
		});
		Calc calc = new Calc();
		StdObjRef ref = ExporterRegistry.marshal(calc, null, null);
		Uuid ipid = ref.getIpid();
		Uuid exporter = ExporterRegistry.getStartupUuid();

		// Opnum 4 is RemAddRef: a count of 1, then the single result 0.
		NDRReader r = call(exporter, 4, refs(ipid, 2));
		assertEquals(1, r.readInt(null, null));
		assertEquals(0, r.readInt(null, null));

		// Opnum 5 is RemRelease. The marshaled refs plus 2 added, less those plus 1 released,
		// leave 1, so the object stays exported.
		call(exporter, 5, refs(ipid, ref.getCPublicRefs() + 1));
		assertSame(calc, ExporterRegistry.getStubByUuid(ipid).getInstance());
		assertTrue(notices.isEmpty());

		// The last reference goes: the stub is dropped and one notice names the object.
		r = call(exporter, 5, refs(ipid, 1));
		assertEquals(0, r.readInt(null, null));
		assertNull(ExporterRegistry.getStubByUuid(ipid));
		assertEquals(1, notices.size());
		assertSame(calc, notices.elementAt(0));

		// Releasing an IPID no longer exported gives a result of 1.
		r = call(exporter, 5, refs(ipid, 1));
		assertEquals(1, r.readInt(null, null));
	}
}
