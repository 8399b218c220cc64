/*
 * Checks Uuid generation, its text form, and reading one from a stream.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import org.junit.Test;

public class UuidTest {

	@Test
	public void generatesDistinctIdsInTheUuidTextLayout() {
		Uuid a = new Uuid();
		Uuid b = new Uuid();
		assertNotEquals(a.toString(), b.toString());
		assertTrue(a.toString(), a.toString().matches("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
		// The pattern allows only lowercase hex, yet uppercase text still parses to an equal id.
		assertEquals(a, new Uuid(a.toString().toUpperCase()));
	}

	@Test
	public void readsAnIdFromADataStream() throws IOException {
		byte[] b = { -16, -31, -46, -61, -76, -91, -106, -121, -8, -23, -38, -53, -68, -83, -98, -113 };
		assertEquals("f0e1d2c3-b4a5-9687-f8e9-dacbbcad9e8f", new Uuid(new DataInputStream(new ByteArrayInputStream(b))).toString());
		// Fifteen bytes are one short of the sixteen an id takes, so the read ends in
		// EOFException.
		try {
			new Uuid(new DataInputStream(new ByteArrayInputStream(b, 0, 15)));
			fail();
		} catch (EOFException expected) {
		}
	}
}
