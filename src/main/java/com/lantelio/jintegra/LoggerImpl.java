/*
 * Prints each message to the last PrintStream suggested, ignoring the level, and closes the
 * previous stream on each swap; with no stream set, output is dropped.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Logger;

import java.io.PrintStream;

public class LoggerImpl implements Logger
{
	PrintStream ps;

	public void suggestOutput(PrintStream ps)
	{
		PrintStream oldPs = this.ps;
		this.ps = ps;
		if (oldPs != null)
			oldPs.close();
	}

	public void flush()
	{
		if (ps != null)
			ps.flush();
	}

	public void println(int level, String msg)
	{
		if (ps != null)
			ps.println(msg);
	}
}
