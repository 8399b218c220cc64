package com.lantelio.jintegra;

import java.util.Enumeration;

/**
 * An Enumeration that ServerObject exports to COM clients as an
 * enumerator of variants.
 */
class EnumerationWrapper implements Enumeration
{
	private Enumeration enumeration;

	/**
	 * Every call goes straight to the enumeration given here; a null one fails at the first call.
	 */
	EnumerationWrapper(Enumeration enumeration)
	{
		this.enumeration = enumeration;
	}

	public boolean hasMoreElements()
	{
		return enumeration.hasMoreElements();
	}

	public Object nextElement()
	{
		return enumeration.nextElement();
	}
}
