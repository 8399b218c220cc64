package com.lantelio.jintegra;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Description of a custom (vtable) interface: its id, the Java type that
 * implements it and its members, the first of which sits at vtable slot
 * typeKind (7 after IDispatch, 3 after IUnknown).
 */
final class InterfaceDesc
{
	/** Descriptions by interface id. */
	static Hashtable intfs = new Hashtable();

	/** Interface ids registered by the proxies that describe them. */
	static Vector registered = new Vector();

	Uuid iid;
	Class targetClass;
	MemberDesc[] methodTable;
	int typeKind;
	MemberDesc[] dispatchMembers;

	InterfaceDesc(Uuid iid, Class targetClass, MemberDesc[] methodTable,
				  int typeKind, MemberDesc[] dispatchMembers)
	{
		this.iid = iid;
		this.targetClass = targetClass;
		this.methodTable = methodTable;
		this.typeKind = typeKind;
		this.dispatchMembers = dispatchMembers;
	}

	static void register(Uuid iid)
	{
		if (!registered.contains(iid))
			registered.addElement(iid);
	}

	static InterfaceDesc forIid(Uuid iid)
	{
		return (InterfaceDesc)intfs.get(iid);
	}

	/**
	 * Returns the member at the given vtable slot.
	 */
	MemberDesc getMember(int method) throws CodedIOException
	{
		int i = method - typeKind;
		if (dispatchMembers == null || i < 0 || i >= dispatchMembers.length)
			throw new CodedIOException(1745);
		return dispatchMembers[i];
	}
}
