package com.lantelio.jintegra;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.TimeZone;

/**
 * The state that <code>NDRReader</code> and <code>NDRWriter</code> share:
 * the position in the data (for alignment), the byte order, the alignment
 * switch and the trace of the values read or written.
 */
abstract class NDRStream
{
	/**
	 * The trace stream of streams made without one of their own (none by default).
	 */
	static PrintStream defaultLogStream;

	/** The number of bytes read or written so far. */
	int position;

	/** Byte order: true when the least significant byte comes first. */
	boolean littleEndian;

	/** Whether a reader aligns each value on a multiple of its size. */
	boolean alignData;

	/** Whether a writer aligns each value on a multiple of its size. */
	boolean aligned;

	/** Whether the values are traced to <code>logStream</code>. */
	boolean logging;

	/** The trace stream, or null. */
	PrintStream logStream;

	/** State shared with the readers made from this reader. */
	Object sharedState;

	/** The marshalling context handed on to child writers. */
	Object context;

	/** The nesting depth of the traced sections. */
	private int depth;

	NDRStream(boolean littleEndian, PrintStream logStream)
	{
		this.littleEndian = littleEndian;
		this.logStream = logStream;
		this.logging = logStream != null;
	}

	/**
	 * Returns the number of padding bytes needed to bring the position to a
	 * multiple of <code>alignment</code>.
	 */
	final int paddingFor(int alignment)
	{
		// alignment must be positive; position 13 with alignment 8 gives 3 padding bytes.
		int remainder = position % alignment;
		return remainder == 0 ? 0 : alignment - remainder;
	}

	/** Switches alignment of the values on or off. */
	final void setAligned(boolean on)
	{
		// The reader flag and the writer flag are always set together.
		aligned = on;
		alignData = on;
	}

	final void beginLogSection(String title)
	{
		if (logging)
		{
			line(title);
		}
		// Counted whether tracing is on or not, so begins and ends stay paired.
		depth++;
	}

	final void endLogSection()
	{
		// An end with no open section is ignored, so depth never goes below zero.
		if (depth > 0)
		{
			depth--;
		}
	}

	final void beginLogGroup(String title)
	{
		beginLogSection(title);
	}

	final void endLogGroup()
	{
		endLogSection();
	}

	final void log(String name, String type, long value)
	{
		log(name, type, Long.toString(value));
	}

	final void log(String name, String type, byte[] value)
	{
		if (logging)
		{
			log(name, type, hex(value));
		}
	}

	final void log(String name, String type, String value)
	{
		// Entries with neither a name nor a type are not traced.
		if (logging && (name != null || type != null))
		{
			line(name + ' ' + type + ' ' + value);
		}
	}

	/** Writes the given bytes in hex to the log, when tracing is on. */
	final void dump(byte[] data)
	{
		if (logging)
		{
			Log.log(Log.LEVEL_DEBUG, hex(data));
		}
	}

	private void line(String text)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < depth; i++)
		{
			// Each open section indents by two spaces.
			sb.append(' ').append(' ');
		}
		logStream.println(sb.append(text).toString());
	}

	private static String hex(byte[] data)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++)
		{
			// OR-ing in 0x100 keeps the leading zero: byte 0x0a gives "10a", which is cut to "0a".
			sb.append(Integer.toHexString(0x100 | (data[i] & 0xff)).substring(1)).append(' ');
		}
		return sb.toString();
	}

	// the names the callers use for the members above
	final void begin(String title) { beginLogSection(title); }
	final void startStruct(String title) { beginLogSection(title); }
	final void end() { endLogSection(); }
	final void endStruct() { endLogSection(); }
	final void endRecord() { endLogSection(); }
	final int position() { return position; }
	final int getPosition() { return position; }
	final void align(boolean on) { setAligned(on); }
	final void enableAlignment(boolean on) { setAligned(on); }

	/**
	 * Makes the value of a DECIMAL from its scale, sign byte and the high 32
	 * and low 64 bits of its 96-bit magnitude.
	 */
	static BigDecimal toBigDecimal(int scale, int sign, long hi32, long lo64)
	{
		// BigInteger.valueOf reads a negative lo64 as signed, so lo64 is rebuilt unsigned from its
		// top 63 bits and its low bit: lo64 -1 gives 2^64 - 1. hi32 is masked to 32 bits.
		BigInteger magnitude = BigInteger.valueOf(hi32 & 0xffffffffL).shiftLeft(64)
			.or(BigInteger.valueOf(lo64 >>> 1).shiftLeft(1))
			.or(BigInteger.valueOf(lo64 & 1));
		// A magnitude of 12345 with scale 2 gives 123.45; a nonzero sign negates it.
		BigDecimal result = new BigDecimal(magnitude, scale);
		return sign != 0 ? result.negate() : result;
	}

	private static final double MS_PER_DAY = 86400000.0;

	/** Days from the COM date origin (30 December 1899) to 1 January 1970. */
	private static final double DAYS_TO_1970 = 25569.0;

	/** Converts a COM DATE (local days since 30 December 1899) to a Date. */
	static Date comDateToJavaDate(double comDate)
	{
		// COM date 25569.5 is noon local time on 1 January 1970; the zone offset at that moment is
		// then subtracted to get UTC.
		long local = Math.round((comDate - DAYS_TO_1970) * MS_PER_DAY);
		return new Date(local - TimeZone.getDefault().getOffset(local));
	}

	/** Converts a Date to a COM DATE (local days since 30 December 1899). */
	static double javaDateToComDate(Date date)
	{
		long ms = date.getTime();
		// In a zone at UTC, Date(0) gives 25569.0.
		return (ms + TimeZone.getDefault().getOffset(ms)) / MS_PER_DAY + DAYS_TO_1970;
	}
}
