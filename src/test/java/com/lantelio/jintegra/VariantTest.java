/*
 * Checks that Variant writes and reads back each value type and converts values to Java parameter
 * types. Each round trip puts the variant between two markers on an aligned NDR stream, so a wrong
 * size or padding shows up as a wrong marker.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

public class VariantTest {

	static Variant roundTrip(Variant v) throws Exception {
		NDRWriter w = ServerObjectTest.request();
		w.writeInt32(1, null, null);
		v.write(w);
		w.writeInt32(2, null, null);
		NDRReader r = new NDRReader(true, new ByteArrayInputStream(w.toByteArray()), null);
		r.enableAlignment(true);
		assertEquals(1, r.readInt(null, null));
		// Reading into a fresh Variant and then comparing type codes catches a value that survives
		// but comes back under another type.
		Variant read = new Variant(null);
		read.read(r);
		assertEquals(2, r.readInt(null, null));
		assertEquals(v.getVT(), read.getVT());
		return read;
	}

	@Test
	public void writesAndReadsEachTypeWithItsSizeAndAlignment() throws Exception {
		Object[] values = { null, new Integer(-7), new Short((short)3), new Byte((byte)-2), new Long(1L << 40),
				new Float(1.5f), new Double(-2.25), Boolean.TRUE, "text", new Date(86400000L * 365),
				new BigDecimal("12.345") };
		for (int i = 0; i < values.length; i++)
			assertEquals(values[i], roundTrip(Variant.fromJava(null, values[i])).getVARIANT());
		assertNull(roundTrip(new Variant(null, 8, null)).getVARIANT());
		// With the by-reference flag 0x4000 set, the read gives back the plain value.
		assertEquals(new Integer(5), roundTrip(new Variant(null, 0x4000 | 3, new Integer(5))).getVARIANT());
		assertEquals("in", roundTrip(new Variant(null, 0x4000 | 12, "in")).getVARIANT());
	}

	@Test
	public void convertsToTheParameterTypeOrRefuses() throws Exception {
		// A short widens to long, -1 becomes true and 4 becomes its text; a non-numeric string is
		// refused with an AutomationException.
		assertEquals(new Long(3), Variant.fromJava(null, new Short((short)3)).toJava(Long.TYPE));
		assertEquals(Boolean.TRUE, Variant.fromJava(null, new Integer(-1)).toJava(Boolean.TYPE));
		assertEquals("4", Variant.fromJava(null, new Integer(4)).toJava(String.class));
		try {
			Variant.fromJava(null, "x").toJava(Integer.TYPE);
			fail();
		} catch (AutomationException e) {
			assertEquals(0x80020005L, e.getCode());
		}
		try {
			new Variant(null, 0x2000 | 3, new int[0]).write(new NDRWriter(true, null));
			fail();
		} catch (CodedIOException e) {
			assertEquals(0x80020008L, e.getCode());
		}
	}
}
