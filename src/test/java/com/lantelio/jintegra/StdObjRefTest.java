/*
 * Reads a DCOM interface pointer off the wire and resolves references to objects marshalled in
 * this process. The first test builds the marshalled bytes by hand and checks what StdObjRef
 * parses from them; the second exports objects through ExporterRegistry and checks dereference,
 * re-marshalling and release.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.Test;

public class StdObjRefTest {

	@Test
	public void readsAnInterfacePointerWithItsBindings() throws Exception {
		// an OBJREF: signature, standard flag, IID, STDOBJREF, then a dual string array
		// laid out by hand (NetworkAddress writes its terminators blank: they are hidden)
		Uuid ipid = new Uuid();
		NDRWriter o = new NDRWriter(true, null);
		o.writeInt32(0, null, null);
		o.writeInt32(1, null, null);
		o.writeUuid(new Uuid(), null);
		new StdObjRef(9L, 0x1122334455667788L, null, ipid).write(o);
		// 12 counts the dual string array in 16-bit units: 7 for the string binding (7, "host"
		// with its nul, a closing 0) plus 5 for the security binding (10, 0xffff, "p" with its
		// nul, a closing 0); the next 7 is where the security binding starts.
		o.writeShort(12, null, null);
		o.writeShort(7, null, null);
		o.writeShort(7, null, null);
		o.writeWideString("host\0", null);
		o.writeShort(0, null, null);
		o.writeShort(10, null, null);
		o.writeShort(0xffff, null, null);
		o.writeWideString("p\0", null);
		o.writeShort(0, null, null);
		byte[] objref = o.toByteArray();
		// Wraps the OBJREF as a conformant byte array, with maximum and actual count both its
		// length, and appends 3; reading that 3 right after the parse proves exactly the wrapped
		// bytes were consumed.
		NDRWriter w = ServerObjectTest.request();
		w.writeInt32(objref.length, null, null);
		w.writeInt32(objref.length, null, null);
		w.writeBytes(objref, 0, objref.length, null);
		w.writeInt32(3, null, null);

		NDRReader r = new NDRReader(true, new ByteArrayInputStream(w.toByteArray()), null);
		StdObjRef read = new StdObjRef(false, r);
		assertEquals(3, r.readInt(null, null));
		assertEquals(ipid, read.getIpid());
		assertEquals(5, read.getCPublicRefs());
		assertEquals("host", read.getResolverAddress().getName());
		assertNull(read.getException());
		// A reference to an object not exported here dereferences to itself.
		assertSame(read, read.dereference());
	}

	@Test
	public void aReferenceToAnObjectExportedHereGivesTheObject() throws Exception {
		// This class has no class setup of its own, so it installs the licence and registry here.
		ServerObjectTest.licensed();
		Vector v = new Vector();
		StdObjRef ref = ExporterRegistry.marshal(v, null, null);
		assertSame(v, ref.dereference());
		assertSame(ref, ExporterRegistry.marshal(ref, null, null));
		// exports are kept by identity: an equal object gets its own
		StdObjRef other = ExporterRegistry.marshal(new Vector(), null, null);
		assertFalse(ref.getIpid().equals(other.getIpid()));
		// Once released, the reference no longer yields its local object.
		ref.release(null);
		assertNull(ref.getLocalObject());
	}
}
