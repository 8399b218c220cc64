package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * The error of a COM call: its HRESULT code with the error info that came
 * with it (source and description). A Java exception on its way back to a
 * COM client is wrapped in one.
 */
public class AutomationException extends IOException
{
	private long code;
	private String source;
	private String description;

	public AutomationException(long code)
	{
		this(code, null, null);
	}

	public AutomationException(long code, String description)
	{
		this(code, null, description);
	}

	/**
	 * @param code the HRESULT
	 * @param source the error info's source (or null)
	 * @param description the error info's description (or null)
	 */
	public AutomationException(long code, String source, String description)
	{
		// The description is also the exception message, so getMessage is null whenever the
		// description is.
		super(description);
		this.code = code;
		this.source = source;
		this.description = description;
	}

	/** The HRESULT of the error. */
	public long getCode()
	{
		return code;
	}

	/** The source of the error info, or null. */
	public String getSource()
	{
		return source;
	}

	/** The description of the error info, or null. */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Returns t as an AutomationException: itself when it is one, else one
	 * with DISP_E_EXCEPTION whose source is the exception's class name and
	 * whose description is its text. An InvocationTargetException gives
	 * the exception of its target.
	 */
	static AutomationException wrap(Throwable t)
	{
		// Reflective calls fail with InvocationTargetException. The client is to see the target's
		// error, so it is unwrapped once.
		if (t instanceof InvocationTargetException)
			t = ((InvocationTargetException)t).getTargetException();
		// An AutomationException passes through unchanged, keeping its code, source and
		// description.
		if (t instanceof AutomationException)
			return (AutomationException)t;
		// 0x80020009 is DISP_E_EXCEPTION. A null message falls back to toString, so the
		// description is never null.
		AutomationException ae = new AutomationException(0x80020009L,
			t.getClass().getName(), t.getMessage() == null ? t.toString() : t.getMessage());
		// The Java exception stays reachable as the cause.
		ae.initCause(t);
		return ae;
	}
}
