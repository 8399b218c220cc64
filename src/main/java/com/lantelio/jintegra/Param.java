package com.lantelio.jintegra;

/**
 * One parameter of a member of a custom interface: its name, variant
 * type and flags, as a proxy's description gives them.
 */
final class Param
{
	String name;
	/**
	 * Holds a VARIANT type; Marshaller ignores VT_BYREF in it only for in-parameters.
	 */
	int vt;
	int flags;
	int size;
	String iid;
	Class javaClass;

	Param(String name, int vt, int flags, int size, String iid, Class javaClass)
	{
		this.name = name;
		this.vt = vt;
		this.flags = flags;
		this.size = size;
		this.iid = iid;
		this.javaClass = javaClass;
	}
}
