/*
 * Tests NDRWriter and NDRReader together. Each value type is written with alignment and read back
 * in both byte orders, padding is checked byte by byte, and a writer's trace output is compared
 * line by line. Each reader runs over a writer's bytes, and it must read in exactly the order of
 * the writes: NDR carries no type tags, so one mismatch shifts every later value.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

public class NDRStreamTest {

	static NDRReader reader(byte[] data, boolean littleEndian) {
		return new NDRReader(littleEndian, new ByteArrayInputStream(data), null);
	}

	@Test
	public void writesAndReadsEachTypeAlignedInBothByteOrders() throws IOException {
		roundTrip(true);
		roundTrip(false);
	}

	private void roundTrip(boolean littleEndian) throws IOException {
		Uuid id = new Uuid();
		Date date = new Date(1234567890123L);
		BigDecimal dec = new BigDecimal("-123456789012345678901.2345");
		NDRWriter w = new NDRWriter(littleEndian, null);
		w.setAligned(true);
		w.writeByte(0xfe, null, null);
		w.writeShort(0x1234, null, null);
		// The byte at 0 is followed by one pad byte, so the short occupies bytes 2 and 3 and the
		// position ends at 4.
		assertEquals(4, w.position());
		w.writeInt32(-2, null, null);
		w.writeUInt32(0xfffffff0L, null, null);
		w.writeHyper(0x0102030405060708L, null, null);
		// The int fills 4 to 8 and the uint fills 8 to 12; the hyper is then aligned to 16 and
		// ends at 24.
		assertEquals(24, w.getPosition());
		w.writeFloat(1.5f, null, null);
		w.writeDouble(-2.25, null, null);
		w.writeUuid(id, null);
		w.writeBstr("ab", null);
		w.writeDate(date, null);
		w.writeDecimal(dec, null);
		w.writeBoolean(true);
		w.writeString("xyz", null);
		w.writeBytes(new byte[] { 1, 2 }, 0, 2, null);
		w.writeWideString("hi", null);
		byte[] data = w.toByteArray();
		// The position field must equal the array length, so nothing beyond the written bytes is
		// held back.
		assertEquals(data.length, w.position);

		NDRReader r = reader(data, littleEndian);
		r.enableAlignment(true);
		// Read as a signed byte, 0xfe gives -2.
		assertEquals(-2, r.readByte(null));
		assertEquals(0x1234, r.readUnsignedShort(null, null));
		assertEquals(-2, r.readInt32(null, null));
		assertEquals(0xfffffff0L, r.readUInt32(null, null));
		assertEquals(0x0102030405060708L, r.readHyper(null, null));
		assertEquals(1.5f, r.readLoggedFloat(null, null), 0);
		assertEquals(-2.25, r.readDouble(null, null), 0);
		assertEquals(id.toString(), r.getUuid(null, null).toString());
		assertEquals("ab", r.readCountedString(null));
		assertEquals(date, r.readDate(null));
		assertEquals(dec, r.readDecimal(null));
		assertTrue(r.readBoolean());
		assertEquals("xyz", r.readString(3, null));
		byte[] two = new byte[2];
		r.readBytes(two, null);
		assertArrayEquals(new byte[] { 1, 2 }, two);
		assertEquals("hi", r.readUnicodeString(null, 2));
		// No bytes are left over, which shows that every read consumed exactly what its write
		// produced.
		assertEquals(0, r.remaining());
	}

	@Test
	public void byteOrderAndPadding() throws IOException {
		NDRWriter le = new NDRWriter(true, null);
		le.writeInt32(0x01020304, null, null);
		// Little-endian order writes the low byte first.
		assertArrayEquals(new byte[] { 4, 3, 2, 1 }, le.toByteArray());
		NDRWriter be = new NDRWriter(false, null);
		be.writeInt32(0x01020304, null, null);
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, be.toByteArray());
		assertEquals(0x01020304L, NDRReader.readIntAt(false, be.toByteArray(), 0));

		// without alignment nothing is padded; with it the writer pads up to the boundary
		be.writeByte(9, null, null);
		// After 5 bytes, reaching 8 takes 3 pad bytes.
		assertEquals(3, be.paddingFor(8));
		be.alignTo(8);
		// alignTo adds nothing while alignment is off, so the length stays at 5.
		assertEquals(5, be.toByteArray().length);
		be.setAligned(true);
		be.alignTo(8);
		// With alignment on, the same call adds 3 pad bytes, bringing the length to 8.
		assertEquals(8, be.toByteArray().length);

		NDRReader r = reader(be.toByteArray(), false);
		r.skip(4);
		r.readUnsignedSmall(null, null);
		r.alignTo(8);
		// Skipping 4 bytes and reading one small puts the reader at 5, and alignTo(8) then moves
		// it to 8.
		assertEquals(8, r.position());
	}

	@Test
	public void nulTerminatedStringSkipAndCharKeepPositionAndOrder() throws IOException {
		// The layout is as follows. "ab" and its NUL fill 0 to 3, and a pad brings the int 5 to 4.
		// skipBytes(1) at 8 passes over the 9, after which the next int is aligned to 12 and reads
		// 6. The last two bytes give 'A' in little-endian order.
		NDRReader r = reader(new byte[] { 'a', 'b', 0, 0, 5, 0, 0, 0, 9, 0, 0, 0, 6, 0, 0, 0, 'A', 0 }, true);
		r.enableAlignment(true);
		assertEquals("ab", r.readNulTerminatedString(null));
		assertEquals(5, r.readInt32(null, null));
		r.skipBytes(1);
		assertEquals(6, r.readInt32(null, null));
		assertEquals('A', r.readChar());
	}

	@Test
	public void modifiedUtf8RoundTrip() throws IOException {
		NDRWriter w = new NDRWriter(true, null);
		w.writeUtf8("a\u00e9\u20ac");
		byte[] data = w.toByteArray();
		assertEquals(data.length, w.position);
		NDRReader r = reader(new byte[0], true);
		assertEquals("a\u00e9\u20ac", r.readModifiedUtf8(new DataInputStream(new ByteArrayInputStream(data))));
	}

	@Test
	public void tracesValuesIndentedBySection() throws IOException {
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		NDRWriter w = new NDRWriter(true, new PrintStream(trace, true));
		w.begin("s");
		w.writeInt32(5, "n", "t");
		w.end();
		w.writeInt32(6, "m", "t");
		String[] lines = trace.toString().split("\\R");
		// Expects the section name, then the value written inside the section indented by two
		// spaces, then the value written after end() unindented. Splitting on \R accepts any line
		// separator.
		assertArrayEquals(new String[] { "s", "  n t 5", "m t 6" }, lines);
	}
}
