package com.lantelio.jintegra;

/**
 * One member (vtable slot) of a custom interface: the name of the Java
 * method that serves it, the Java parameter types, and the parameters on
 * the wire. The params beyond paramTypes.length describe the result.
 */
final class MemberDesc
{
	String name;
	Class[] paramTypes;
	/**
	 * Must hold at least paramTypes.length entries, because param i describes in-parameter i.
	 */
	Param[] params;

	MemberDesc(String name, Class[] paramTypes, Param[] params)
	{
		this.name = name;
		this.paramTypes = paramTypes;
		this.params = params;
	}

	public String toString()
	{
		return name;
	}
}
