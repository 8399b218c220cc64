package com.lantelio.jintegra;

import static com.lantelio.jintegra.FakeEndpoint.*;
import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client's connection point requests, read as ServerObject reads them,
 * and the answers, laid out as ServerObject writes them, read by the client.
 */
public class ConnectionPointRpcTest {

	@BeforeClass
	public static void licensed() {
		TestLicense.install();
	}

	// an interface pointer to ipid, with empty bindings
	static void interfacePointer(NDRWriter w, Uuid ipid) throws IOException {
		NDRWriter o = writer();
		o.writeInt32FromLong(0x574f454dL, null, null);
		o.writeInt32(1, null, null);
		o.writeUuid(new Uuid(), null);
		new StdObjRef(1L, 2L, null, ipid).write(o);
		for (int i = 0; i < 4; i++)
			o.writeShort(0, null, null);
		byte[] ref = o.toByteArray();
		w.writeInt32FromLong(w.nextId(), null, null);
		w.writeInt32(ref.length, null, null);
		w.writeInt32(ref.length, null, null);
		w.writeBytes(ref, 0, ref.length, null);
	}

	@Test
	public void connectionPointRequestsAndAnswers() throws IOException {
		// FindConnectionPoint: the sink interface id
		Uuid sink = new Uuid(), point = new Uuid();
		FindConnectionPoint find = new FindConnectionPoint(sink);
		assertEquals(sink, args(body(find)).readUuid(null, null));
		NDRWriter w = writer();
		interfacePointer(w, point);
		// The call's status, zero.
		w.writeInt32FromLong(0, null, null);
		find.readBody(reader(orpcThat(w)));
		assertEquals(point, find.getResult().getIpid());
		// no connection point: a null pointer
		w = writer();
		// A zero pointer id makes the pointer null; it is followed by the failure code.
		w.writeInt32FromLong(0, null, null);
		w.writeInt32FromLong(0x80040200L, null, null);
		try {
			new FindConnectionPoint(sink).readBody(reader(orpcThat(w)));
			fail();
		} catch (RuntimeException expected) {
		}

		// Advise: the sink (here a reference already made) goes out as an IUnknown pointer,
		// whose id is hidden: the request stops there
		Advise advise = new Advise(new StdObjRef(1L, 2L, null, new Uuid()));
		try {
			body(advise);
			fail();
		} catch (StringIndexOutOfBoundsException stop) {
		}
		// the cookie, and a failure code
		w = writer();
		// The cookie 7, then a zero status.
		w.writeInt32FromLong(7, null, null);
		w.writeInt32FromLong(0, null, null);
		advise.readBody(reader(orpcThat(w)));
		assertEquals(7, advise.getResult());
		w = writer();
		// On failure the cookie is zero, and the code comes back in the AutomationException.
		w.writeInt32FromLong(0, null, null);
		w.writeInt32FromLong(0x80040202L, null, null);
		try {
			advise.readBody(reader(orpcThat(w)));
			fail();
		} catch (AutomationException e) {
			assertEquals(0x80040202L, e.getCode());
		}

		// Unadvise: the cookie, and the code ServerObject answers for an unknown one
		UnAdvise unadvise = new UnAdvise(new Long(7));
		// The cookie goes as an unsigned 32-bit value.
		assertEquals(7, args(body(unadvise)).readUInt32(null, null));
		w = writer();
		// Unadvise's answer holds only the status.
		w.writeInt32FromLong(0x80020009L, null, null);
		try {
			unadvise.readBody(reader(orpcThat(w)));
			fail();
		} catch (AutomationException e) {
			assertEquals(0x80020009L, e.getCode());
		}

		// EnumConnections: the enumerator's reference
		Uuid connections = new Uuid();
		EnumConnectionPointsRpc enumCP = new EnumConnectionPointsRpc();
		// No arguments follow the ORPCTHIS. Calling args still checks that the ORPCTHIS is well
		// formed.
		args(body(enumCP));
		w = writer();
		interfacePointer(w, connections);
		w.writeInt32FromLong(0, null, null);
		enumCP.readBody(reader(orpcThat(w)));
		assertEquals(connections, enumCP.getObjRef().getIpid());
	}

}
