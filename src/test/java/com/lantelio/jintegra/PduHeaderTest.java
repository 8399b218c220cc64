/*
 * Tests PduHeader in several ways: writing a header, reading it back through the static readers on
 * raw bytes, storing a fragment length above 32767, and parsing the bytes through the reading
 * constructor. It also checks that a CodedIOException status survives a write and a read. The
 * header constants come from an IRpcCommonHeader obtained through InternalInstanciator and are
 * read by index with getValue.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class PduHeaderTest {

	@Test
	public void headerLengthsAndFlags() throws IOException {
		IRpcCommonHeader c = (IRpcCommonHeader) InternalInstanciator.getObj(new HeaderSource());
		// Two flag values are ORed together, and isLastFragment must then report true for the
		// written header.
		int flags = c.getValue(24) | c.getValue(25);
		NDRWriter w = new NDRWriter(true, null);
		new PduHeader(c.getValue(0), flags, 7L, 100, 16).writeTo(w);
		byte[] raw = w.toByteArray();
		assertEquals(c.getValue(21), raw.length);
		assertEquals(100, PduHeader.getFragmentLength(raw, true));
		assertEquals(7L, PduHeader.getCallId(raw, true));
		assertEquals(c.getValue(0), PduHeader.getPduType(raw));
		assertTrue(PduHeader.isLastFragment(raw));
		PduHeader.setLengths(raw, 40000, 0, true); // a fragment longer than 32767 bytes
		assertEquals(40000, PduHeader.getFragmentLength(raw, true));

		// With auth length 8 set on the raw bytes, the reading constructor must return both
		// lengths and the call id unchanged.
		PduHeader.setLengths(raw, 200, 8, true);
		PduHeader h = new PduHeader(new NDRReader(true, new ByteArrayInputStream(raw), null));
		assertEquals(200, h.getLength());
		assertEquals(8, h.getAuthLength());
		assertEquals(7L, h.getCallId());
		assertFalse(h.hasObjectUuid());
	}

	@Test
	public void faultStatusRoundTrip() throws IOException {
		NDRWriter w = new NDRWriter(true, null);
		new CodedIOException(0x80010108L).writeTo(w);
		NDRReader r = new NDRReader(true, new ByteArrayInputStream(w.toByteArray()), null);
		assertEquals(0x80010108L, new CodedIOException(r).getCode());
		// Equal positions show that the status takes the same number of bytes when written and
		// when read.
		assertEquals(w.position(), r.position());
	}
}
