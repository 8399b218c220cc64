package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Reads the in-parameters of a call on a custom interface member and
 * writes its result, as the member's Param list describes them.
 */
final class Marshaller
{
	private MemberDesc member;

	Marshaller(MemberDesc member)
	{
		this.member = member;
	}

	/**
	 * Reads one Java argument per parameter type of the member.
	 */
	Object[] readInParameters(NDRReader ndrIn) throws IOException
	{
		// Only the first paramTypes.length params are in-parameters; the one after them, if there
		// is one, is the result.
		Object[] arguments = new Object[member.paramTypes.length];
		for (int i = 0; i < arguments.length; i++)
		{
			Param p = member.params[i];
			// VT_BYREF is stripped, so a by-reference VT_I4 (3) or VT_VARIANT (12) reads like a
			// plain one.
			switch (p.vt & ~Variant.VT_BYREF)
			{
				case 3:
					arguments[i] = new Integer(ndrIn.readInt(p.name, null));
					break;
				case 12:
				{
					// The variant's pointer referent id comes before its body.
					ndrIn.readUnsignedInt(p.name, null);
					Variant v = new Variant(p.name);
					v.read(ndrIn);
					// an optional argument left out comes as an error variant
					arguments[i] = v.getVT() == 10 ? null : v.getVARIANT();
					break;
				}
				// Any other type is refused with DISP_E_TYPEMISMATCH.
				default:
					throw new CodedIOException(0x80020005L);
			}
		}
		return arguments;
	}

	/**
	 * Writes the member's result, if it has one.
	 */
	void writeOutParameters(NDRWriter ndrOut, Object returnValue) throws IOException
	{
		if (member.params.length <= member.paramTypes.length)
			return;
		Param p = member.params[member.paramTypes.length];
		switch (p.vt)
		{
			// VT_VOID: nothing is written.
			case 24:
				break;
			case 3:
				// A null result goes out as 0.
				ndrOut.writeInt32FromLong(returnValue == null ? 0 : ((Number)returnValue).intValue(), p.name, null);
				break;
			case 12:
				ndrOut.writeInt32FromLong(ndrOut.nextId(), p.name, null);
				Variant.fromJava(p.name, returnValue).write(ndrOut);
				break;
			case 9:
			case 13:
			{
				if (returnValue == null)
				{
					// A null interface pointer is sent as referent id 0, with no object reference
					// after it.
					ndrOut.writeInt32FromLong(0, p.name, null);
					break;
				}
				// VT_DISPATCH (9) is marshalled as IDispatch and VT_UNKNOWN (13) as IUnknown.
				Uuid iid = p.vt == 9 ? ComConstants.IID_IDISPATCH : ComConstants.IID_IUNKNOWN;
				ndrOut.writeInt32FromLong(ndrOut.nextId(), p.name, null);
				ExporterRegistry.marshal(returnValue, iid, null).write(ndrOut, iid, false);
				break;
			}
			default:
				throw new CodedIOException(0x80020005L);
		}
	}

}
