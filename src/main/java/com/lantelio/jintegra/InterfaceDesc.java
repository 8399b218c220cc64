package com.lantelio.jintegra;

import java.util.Hashtable;

/**
 * Description of a custom (vtable) interface: its id, the Java type that
 * implements it and its members, the first of which sits at vtable slot
 * firstSlot (7 after IDispatch, 3 after IUnknown).
 */
final class InterfaceDesc
{
	/** Descriptions by interface id. */
	static Hashtable intfs = new Hashtable();

	Uuid iid;
	Class targetClass;
	MemberDesc[] methodTable;
	int firstSlot;
	MemberDesc[] dispatchMembers;

	InterfaceDesc(Uuid iid, Class targetClass, MemberDesc[] methodTable,
				  int firstSlot, MemberDesc[] dispatchMembers)
	{
		this.iid = iid;
		this.targetClass = targetClass;
		this.methodTable = methodTable;
		this.firstSlot = firstSlot;
		this.dispatchMembers = dispatchMembers;
	}

	/** Called by the proxies that describe an interface; intfs already holds it. */
	static void register(Uuid iid)
	{
	}

	static InterfaceDesc forIid(Uuid iid)
	{
		return (InterfaceDesc)intfs.get(iid);
	}

	/**
	 * Returns the member at the given vtable slot.
	 */
	MemberDesc getMember(int slot) throws CodedIOException
	{
		// Slots count from firstSlot: with firstSlot 7, slot 9 is dispatchMembers[2].
		int i = slot - firstSlot;
		// A slot below firstSlot or past the last member is refused, as is any slot when there are
		// no dispatchMembers.
		if (dispatchMembers == null || i < 0 || i >= dispatchMembers.length)
			throw new CodedIOException(1745);
		return dispatchMembers[i];
	}
}
