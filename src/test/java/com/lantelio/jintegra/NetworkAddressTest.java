/*
 * Checks the length reported by a NetworkAddress holding one string binding (tower id 7, host
 * "host") and one security binding. It also checks the first three 16-bit values of the address's
 * written form, read back in little-endian order as the writer produced them.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class NetworkAddressTest {

	@Test
	public void writesTheBindingArray() throws IOException {
		NetworkAddress address = new NetworkAddress();
		address.addStringBinding(7, "host");
		address.addSecurityBinding(10, 0xffff, "p");
		assertEquals(14, address.getLength());
		NDRWriter out = new NDRWriter(true, null);
		address.writeTo(out);
		NDRReader r = new NDRReader(true, new ByteArrayInputStream(out.toByteArray()), null);
		// the count of 16-bit units, the security bindings' offset, the first binding's tower id
		assertEquals(12, r.readShort(null, null));
		assertEquals(7, r.readShort(null, null));
		assertEquals(7, r.readShort(null, null));
	}
}
