/*
 * Turns Java values into VARIANTs and back. fromJava picks a type code from the value's class, and
 * write lays out the wire form. read reverses write, and toJava then converts the value to a
 * method's parameter type. Reading and writing both go through the one switch of type codes, so a
 * code added to readValue needs a matching case in writeValue.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A VARIANT: a type (VT_...) and a Java value, read and written in the
 * wire form of a VARIANT (size, reserved, vt, three reserved shorts, the
 * type again, then the value). By-reference types (VT_BYREF) carry a
 * pointer before their value. Objects (VT_DISPATCH, VT_UNKNOWN) travel as
 * interface pointers: exported through ExporterRegistry when written,
 * dereferenced when read.
 */
final class Variant
{
	/**
	 * Flag bit over the base type: vt & ~VT_BYREF gives the base type, for example 0x4003 gives 3.
	 */
	static final int VT_BYREF = 0x4000;

	private String name;
	private int vt;
	private Object value;

	/** An empty variant, named for the log, to be filled by read. */
	Variant(String name)
	{
		this.name = name;
	}

	Variant(String name, int vt, Object value)
	{
		this.name = name;
		this.vt = vt;
		this.value = value;
	}

	/** The variant type, VT_BYREF included. */
	int getVT()
	{
		return vt;
	}

	/** The Java value of the variant (null when empty). */
	Object getVARIANT()
	{
		return value;
	}

	/**
	 * The variant of a Java value: the VT that suits its class, VT_EMPTY
	 * for null, VT_DISPATCH for an object that is no number, text, date or
	 * boolean.
	 */
	static Variant fromJava(String name, Object o)
	{
		if (o instanceof Variant)
			return (Variant)o;
		// Any object that none of the tests below matches stays 9 (VT_DISPATCH) and is exported as
		// an interface pointer when written.
		int vt = 9;
		if (o == null) vt = 0;
		else if (o instanceof Integer) vt = 3;
		else if (o instanceof Short) vt = 2;
		else if (o instanceof Byte) vt = 16;
		else if (o instanceof Long) vt = 20;
		else if (o instanceof Float) vt = 4;
		else if (o instanceof Double) vt = 5;
		else if (o instanceof Boolean) vt = 11;
		else if (o instanceof String) vt = 8;
		else if (o instanceof Character)
		{
			// A char goes as type 18, held as an Integer of its code, because writeValue casts
			// every numeric value to Number; for example, 'A' becomes Integer 65.
			vt = 18;
			o = new Integer(((Character)o).charValue());
		}
		else if (o instanceof Date) vt = 7;
		else if (o instanceof BigDecimal) vt = 14;
		return new Variant(name, vt, o);
	}

	/**
	 * The value converted to the given parameter type.
	 *
	 * @throws AutomationException DISP_E_TYPEMISMATCH when it cannot be
	 */
	Object toJava(Class type) throws AutomationException
	{
		Object v = value;
		// Asking for Variant gives the variant itself, unconverted.
		if (type == Variant.class)
			return this;
		if (v == null)
		{
			// A null value is returned as null only for object types; for a primitive type it
			// falls through to the type-mismatch throw.
			if (!type.isPrimitive())
				return null;
		}
		else if (type.isInstance(v))
			return v;
		else if (type == String.class)
			return v.toString();
		else if (v instanceof Number)
		{
			// Numbers narrow as Java casts do, so Long 300 asked as Byte gives 44.
			Number n = (Number)v;
			if (type == Integer.TYPE || type == Integer.class) return new Integer(n.intValue());
			if (type == Long.TYPE || type == Long.class) return new Long(n.longValue());
			if (type == Short.TYPE || type == Short.class) return new Short(n.shortValue());
			if (type == Byte.TYPE || type == Byte.class) return new Byte(n.byteValue());
			if (type == Double.TYPE || type == Double.class) return new Double(n.doubleValue());
			if (type == Float.TYPE || type == Float.class) return new Float(n.floatValue());
			// Any non-zero number is true.
			if (type == Boolean.TYPE || type == Boolean.class) return Boolean.valueOf(n.intValue() != 0);
			if (type == Character.TYPE || type == Character.class) return new Character((char)n.intValue());
		}
		else if (v instanceof Boolean && (type == Boolean.TYPE))
			return v;
		// Reached by any value that cannot be converted, for example a Date asked as int.
		throw new AutomationException(0x80020005L);
	}

	/** Writes an empty variant. */
	static void writeEmpty(NDRWriter out) throws IOException
	{
		new Variant(null, 0, null).write(out);
	}

	void read(NDRReader in) throws IOException
	{
		in.beginLogSection(name);
		// Matches the writePadding(8) in write. The two ints after it are the size and the
		// reserved word, which are read and dropped.
		in.align(8);
		in.readUnsignedInt(null, null);
		in.readUnsignedInt(null, null);
		vt = in.readUnsignedShort(null, null);
		in.readUnsignedShort(null, null);
		in.readUnsignedShort(null, null);
		in.readUnsignedShort(null, null);
		// The type, repeated as 32 bits, is skipped; only the 16-bit vt is kept.
		in.readUnsignedInt(null, null);
		if ((vt & VT_BYREF) != 0)
		{
			// A zero pointer id stands for a null reference.
			if (in.readUnsignedInt(null, null) == 0)
				value = null;
			else if ((vt & ~VT_BYREF) == 12)
			{
				// A by-reference VARIANT (base 12) holds a whole nested variant. It is read
				// recursively and only its value is kept, so its own type is lost.
				Variant inner = new Variant(name);
				inner.read(in);
				value = inner.value;
			}
			else
				value = readValue(in, vt & ~VT_BYREF);
		}
		else
			value = readValue(in, vt);
		in.endLogSection();
	}

	private static Object readValue(NDRReader in, int type) throws IOException
	{
		switch (type)
		{
			case 0:
			case 1:
				return null;
			case 2:
				return new Short(in.readShort(null, null));
			case 3:
			case 10:
			case 22:
				return new Integer(in.readInt(null, null));
			case 4:
				return new Float(in.readLoggedFloat(null, null));
			case 5:
				return new Double(in.readDouble(null, null));
			case 6:
			case 20:
			case 21:
				return new Long(in.readAlignedInt64(null, null));
			case 7:
				return in.readDate(null);
			case 8:
				// A string comes after a pointer id, and a zero id gives null.
				if (in.readUnsignedInt(null, null) == 0)
					return null;
				return in.readCountedString(null);
			case 9:
			case 13:
				if (in.readUnsignedInt(null, null) == 0)
					return null;
				// The interface pointer resolves to the local Java object when this process
				// exports it, and otherwise to the reference.
				return ExporterRegistry.deref(new StdObjRef(false, in));
			case 11:
				// Any non-zero short is true.
				return Boolean.valueOf(in.readShort(null, null) != 0);
			case 14:
				return in.readDecimal(null);
			case 16:
				return new Byte((byte)in.readByte(null, null));
			case 17:
				return new Short((short)in.readUnsignedByte(null, null));
			case 18:
				return new Integer(in.readUnsignedShort(null, null));
			case 19:
			case 23:
				return new Long(in.readUnsignedInt(null, null));
			default:
				// Any type code not listed is rejected.
				throw new CodedIOException(0x80020008L);
		}
	}

	void write(NDRWriter out) throws IOException
	{
		// the body is written apart first: the size before it counts it
		NDRWriter body = out.duplicate();
		// The body begins with vt and three reserved shorts.
		body.writeInt16Logged(vt, null, null);
		body.writeInt16Logged(0, null, null);
		body.writeInt16Logged(0, null, null);
		body.writeInt16Logged(0, null, null);
		body.writeInt32FromLong(vt, null, null);
		if ((vt & VT_BYREF) != 0)
		{
			if (value == null)
				body.writeInt32FromLong(0, null, null);
			else
			{
				// A non-zero pointer id from nextId marks the referent as present.
				body.writeInt32FromLong(body.nextId(), null, null);
				if ((vt & ~VT_BYREF) == 12)
					fromJava(name, value).write(body);
				else
					writeValue(body, vt & ~VT_BYREF, value);
			}
		}
		else
			writeValue(body, vt, value);

		byte[] bytes = body.toByteArray();
		out.beginLogGroup(name);
		out.writePadding(8);
		// The size is in 8-byte units and counts the size and reserved words too, rounded up. An
		// empty variant's 12-byte body gives (12+8+7)/8 = 3.
		out.writeInt32FromLong((bytes.length + 8 + 7) / 8, null, null);
		out.writeInt32FromLong(0, null, null);
		out.writeBytes(bytes, 0, bytes.length, null);
		out.endLogGroup();
	}

	private static void writeValue(NDRWriter out, int type, Object v) throws IOException
	{
		switch (type)
		{
			case 0:
			case 1:
				break;
			case 2:
				out.writeInt16Logged(((Number)v).shortValue(), null, null);
				break;
			case 3:
			case 10:
			case 22:
				out.writeInt32(((Number)v).intValue(), null, null);
				break;
			case 4:
				out.writeFloat(((Number)v).floatValue(), null, null);
				break;
			case 5:
				out.writeDouble(((Number)v).doubleValue(), null, null);
				break;
			case 6:
			case 20:
			case 21:
				out.writeAlignedInt64Logged(((Number)v).longValue(), null, null);
				break;
			case 7:
				out.writeDate((Date)v, null);
				break;
			case 8:
				if (v == null)
					out.writeInt32FromLong(0, null, null);
				else
				{
					out.writeInt32FromLong(out.nextId(), null, null);
					out.writeBstr(v.toString(), null);
				}
				break;
			case 9:
			case 13:
				if (v == null)
					out.writeInt32FromLong(0, null, null);
				else
				{
					Uuid iid = type == 9 ? ComConstants.IID_IDISPATCH : ComConstants.IID_IUNKNOWN;
					StdObjRef ref = ExporterRegistry.marshal(v, iid, null);
					out.writeInt32FromLong(out.nextId(), null, null);
					ref.write(out, iid, false);
				}
				break;
			case 11:
				// True is written as -1 (all bits set) and false as 0.
				out.writeInt16Logged(((Boolean)v).booleanValue() ? -1 : 0, null, null);
				break;
			case 14:
				out.writeDecimal((BigDecimal)v, null);
				break;
			case 16:
			case 17:
				// Types 16 and 17 both take one byte.
				out.writeByteLogged(((Number)v).intValue(), null, null);
				break;
			case 18:
				out.writeInt16Logged(((Number)v).intValue(), null, null);
				break;
			case 19:
			case 23:
				// The unsigned 32-bit types are written from the long value.
				out.writeInt32FromLong(((Number)v).longValue(), null, null);
				break;
			default:
				throw new CodedIOException(0x80020008L);
		}
	}
}
