/*
 * Tests three things about Log: its level filter, its refusal of a level above LEVEL_DEBUG, and
 * that a nonzero flushInterval with no log file still writes each message to the stream. Each test
 * installs its own PrintStream over a byte buffer through logImmediately, so the output can be
 * read back as text.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class LogTest {

	@Test
	public void logsThroughLoggerImplUpToItsLevel() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Log.logImmediately(Log.LEVEL_INFO, new PrintStream(out, true));
		Log.log(Log.LEVEL_WARN, "warned");
		// DEBUG is above the INFO limit, so this message must not appear.
		Log.log(Log.LEVEL_DEBUG, "hidden");
		Log.flush();
		String text = out.toString();
		assertTrue(text.contains("warned"));
		assertFalse(text.contains("hidden"));
	}

	@Test(expected = RuntimeException.class)
	public void refusesALevelOutOfRange() {
		Log.logImmediately(Log.LEVEL_DEBUG + 1, System.out);
	}

	@Test
	public void aFlushIntervalWithoutALogFileKeepsLogging() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Log.logImmediately(Log.LEVEL_INFO, new PrintStream(out, true));
		Log.flushInterval = 1;
		try {
			Log.log(Log.LEVEL_WARN, "warned");
		} finally {
			// The interval is reset in finally, so that other tests see the default.
			Log.flushInterval = 0;
		}
		assertTrue(out.toString().contains("warned"));
	}
}
