package com.lantelio.jintegra;

/**
 * One parameter of a member of a custom interface: its name, variant
 * type and direction flags (2 in, 4 out, 16 return value).
 */
final class Param
{
	String name;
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
