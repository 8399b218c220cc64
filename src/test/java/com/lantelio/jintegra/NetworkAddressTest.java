package com.lantelio.jintegra;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class NetworkAddressTest {

	@Test
	public void readsAndWritesTheBindingArray() throws IOException {
		// a dual string array: one TCP binding and one security binding, each NUL-terminated
		NDRWriter w = new NDRWriter(true, null);
		w.writeShort(12, null, null);
		w.writeShort(7, null, null);
		w.writeShort(7, null, null);
		w.writeWideString("host\0", null);
		w.writeShort(0, null, null);
		w.writeShort(10, null, null);
		w.writeShort(0xffff, null, null);
		w.writeWideString("p\0", null);
		w.writeShort(0, null, null);
		byte[] data = w.toByteArray();
		NDRReader r = new NDRReader(true, new ByteArrayInputStream(data), null);
		NetworkAddress read = new NetworkAddress(r);
		assertEquals("host", read.getName());
		assertEquals(data.length, r.position());

		NetworkAddress address = new NetworkAddress();
		address.addStringBinding(7, "host");
		address.addSecurityBinding(10, 0xffff, "p");
		assertEquals(14, address.getLength());
		NDRWriter out = new NDRWriter(true, null);
		address.writeTo(out);
		byte[] written = out.toByteArray();
		// the counts and the first binding's tower id match
		for (int i = 0; i < 6; i++)
			assertEquals(data[i], written[i]);
	}
}
