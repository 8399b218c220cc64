package com.lantelio.java2com;

import com.lantelio.jintegra.Uuid;
import com.lantelio.jintegra.Version;

import java.awt.TextField;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class ComClassInfo
{
	static final int METHOD_ID_BASE				= 0x60030000;
	static final int INTERFACE_METHOD_ID_BASE	= 0x50030000;
	static final int FIELD_ID_BASE				= 0x40030000;

	static boolean	verbose			= false;
	static boolean	eventsEnabled	= true;
	static boolean	wrappersBroken	= false;

	private Uuid	clsid			= new Uuid();
	private Uuid	iid				= new Uuid();
	private Uuid	sinkIid			= new Uuid();	// event interface guid
	private Uuid	typeLibId		= new Uuid();
	private String	simpleName;						// package parts joined, capitalized
	private String	description;

	// True for interfaces, abstract classes and classes without a public
	// no-argument constructor.
	private boolean	isAbstract;

	// Map of field names that we have exported to COM already.  Keys are
	// field names converted to lowercase--this ensures that getHuman and
	// gethuman will be seen as the same.
	private Hashtable	usedFieldNames			= new Hashtable();
	private Hashtable	methodNameCounts		= new Hashtable();
	private Vector		methods					= new Vector();
	private Vector		fieldList				= new Vector();
	private Vector		constantInts			= new Vector();
	private Vector		constantStrings			= new Vector();
	private String		idlClassName;
	private String		idlInterfaceName;
	private boolean		hasEvents;
	private String		typelibName;

	// Maps member signatures or member names to the names used in the
	// generated code.  An empty value means the member is left out.
	private static Hashtable nameOverrides;

	// Maps class names to {clsid, iid, sink iid} strings, so that the same
	// class keeps its ids.
	private static Hashtable uuidCache = new Hashtable();

	// Package of the generated Java files, if not empty.
	static String packageName = "";

	boolean processed = false;

	private Vector eventTypes = new Vector();

	Class wrappedClass;

	static void setNameOverrides(Hashtable overrides)
	{
		nameOverrides = overrides;
	}

	static void setUuidCache(Hashtable cache)
	{
		uuidCache = cache;
	}

	static Hashtable getUuidCache()
	{
		return uuidCache;
	}

	public boolean isInterface()	{ return isAbstract; }

	public Uuid getIid()			{ return iid; }

	public String getIdlClassName()	{ return idlClassName; }

	public String getIdlInterfaceName()	{ return idlInterfaceName; }

	public Vector getMethods()		{ return methods; }

	public Vector getFields()		{ return fieldList; }

	/**	Saves a map to remember the names that were chosen, so that
		method overloads can be assigned unique names in the IDL. */
	public void saveNameMappings()
	{
		for (Enumeration e = methods.elements(); e.hasMoreElements();)
		{
			Method method = (Method) e.nextElement();
			String name;
			name = getMappedName(method);
			String sig = method.toString() + "";
			if (nameOverrides.get(sig) != null)
			{
				methodNameCounts.put(name, new Integer(1));
				continue;
			}
			if (methodNameCounts.get(name) == null)
			{
				methodNameCounts.put(name, new Integer(1));
			}
			else
			{
				Integer count	= (Integer) methodNameCounts.get(name);
				Integer num	= new Integer(count.intValue() + 1);
				// Increase the number until the name no longer collides
				// with another method name.
				boolean loop	= true;
				while (loop)
				{
					loop = true;
					String tryName	= name + num;
					boolean clean	= true;
					for (Enumeration f = methods.elements(); f.hasMoreElements();)
					{
						String fname =
								getMappedName((Method) f.nextElement());
						if (fname.equals(tryName))
						{
							clean = false;
							break;
						}
					}
					if (clean)
					{
						loop = false;
						methodNameCounts.remove(name);
						methodNameCounts.put(name, num);
						name = tryName;
					}
					else
					{
						num = new Integer(num.intValue() + 1);
					}
				}
			}
			nameOverrides.put(sig, name);
		}
	}

	void writeHeader(PrintStream w)
	{
		w.println(
				decryptString("")
				+ idlInterfaceName
				+ "");	//$NON-NLS-1$
		if (hasEvents)
			w.println(
					decryptString("") //$NON-NLS-1$
					+ idlInterfaceName + "");
		if (idlClassName != null)
			w.println(
					decryptString("") //$NON-NLS-1$
					+ idlClassName + "");	//$NON-NLS-1$
	}

	/**	Returns the name that should be used for this member. */
	static String getMappedName(Member member)
	{
		String name = (String) nameOverrides.get(member + "");
		if (name != null)
			return (name.length() == 0)
					? null
					: name.replace('$', '.');	//$NON-NLS-1$
		name = (String) nameOverrides.get(member.getName().replace('$', '.'));
		if (name != null)
			return (name.length() == 0)
					? null
					: name.replace('$', '.');	//$NON-NLS-1$
		return member.getName().replace('$', '.');
	}

	void writeConstants(PrintStream w)
	{
		writeIntConstants(w);
		writeStringConstants(w);
	}

	void writeIntConstants(PrintStream w)
	{
		if (constantInts.size() == 0)
			return;
		w.println(
				decryptString("")
				+ idlInterfaceName + decryptString(""));	//$NON-NLS-1$
		Vector writtenNames = new Vector();
		for (Enumeration e = constantInts.elements(); e.hasMoreElements();)
		{
			Field field = (Field) e.nextElement();
			try
			{

				String name = getMappedName(field);
				if (name == null) continue;

				// If we already wrote for this name, then don't write again.
				// The first constant with a name wins.
				if (writtenNames.indexOf(name) != -1)
					continue;

				Number value	= (Number) field.get(null);
				w.println(
						decryptString("") //$NON-NLS-1$
						+ idlInterfaceName + "" + name
						+ decryptString("") + value.longValue() + ""); //$NON-NLS-1$ //$NON-NLS-2$
				writtenNames.addElement(name);
			}
			catch (Exception ex)
			{
				System.out.println(Messages.translate(
						Messages.UNEXPECTED_EXCEPTION, ex));
			}
		}
		w.println(
				decryptString("")
				+ idlInterfaceName + decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		w.println("");	//$NON-NLS-1$
	}

	void writeStringConstants(PrintStream w)
	{
		if (constantStrings.size() == 0)
			return;
		w.println(
				decryptString("")
				+ idlInterfaceName + decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		Vector writtenNames = new Vector();
		for (Enumeration e = constantStrings.elements(); e.hasMoreElements();)
		{
			Field field = (Field) e.nextElement();
			try
			{

				String name = getMappedName(field);
				if (name == null) continue;

				// If we already wrote for this name, then don't write again.
				// The first constant with a name wins.
				if (writtenNames.indexOf(name) != -1)
					continue;

				String value	= (String) field.get(null);

				// Escape the special characters of the value.
				String composed	= ""; //$NON-NLS-1$
				for (int i = 0, c = value.toCharArray().length;
				        i < c; i++)
					switch (value.toCharArray()[i])
					{
					case '\\' :
						composed = composed + decryptString(""); //$NON-NLS-1$
						break;
					case '\n' :
						composed = composed + decryptString(""); //$NON-NLS-1$
						break;
					case '\t' :
						composed = composed + decryptString(""); //$NON-NLS-1$
						break;
					case '\f' :
						composed = composed + decryptString(""); //$NON-NLS-1$
						break;
					case '\r' :
						composed = composed + decryptString(""); //$NON-NLS-1$
						break;
					default :
						composed += value.toCharArray()[i];
						break;
					}
				w.println(
						decryptString("") //$NON-NLS-1$
						+ simpleName + "" + name //$NON-NLS-1$
						+ decryptString("")	//$NON-NLS-1$
						+ composed + decryptString("")); //$NON-NLS-1$
				writtenNames.addElement(name);
			}
			catch (Exception ex)
			{
				System.out.println(Messages.translate(
						Messages.UNEXPECTED_EXCEPTION, ex));
			}
		}
		w.println(decryptString("")); //$NON-NLS-1$
		w.println("");	//$NON-NLS-1$
	}

	void writeProperties(PrintStream jout, PrintStream idl, String moniker)
	{
		jout.println(decryptString("")); //$NON-NLS-1$
		jout.println(
				decryptString("") //$NON-NLS-1$
				+ typeLibId + decryptString("") //$NON-NLS-1$
				);
		jout.println(
				decryptString("") //$NON-NLS-1$
				+ moniker + decryptString(""));	//$NON-NLS-1$
		jout.println(decryptString("")); //$NON-NLS-1$
		jout.println(decryptString("")); //$NON-NLS-1$
		jout.println(
				decryptString("") //$NON-NLS-1$
				+ wrappedClass.getName().replace('$', '.') + decryptString("")); //$NON-NLS-1$
		jout.println(decryptString(""));	//$NON-NLS-1$
		idl.println(decryptString("")); //$NON-NLS-1$
		idl.println("");	//$NON-NLS-1$
		idl.println(
				decryptString("") //$NON-NLS-1$
				+ typeLibId + "");	//$NON-NLS-1$
		idl.println(""); //$NON-NLS-1$
		idl.println(decryptString("")); //$NON-NLS-1$
		idl.println(""); //$NON-NLS-1$
		for (Enumeration e = fieldList.elements(); e.hasMoreElements();)
		{
			Field field = (Field) e.nextElement();
			String vt = (String) comTypeCodes.get(field.getType());
			if ((vt == null) || field.getType().isArray()
					|| vt.equals(decryptString(""))) //$NON-NLS-1$
				continue;
			String name = getMappedName(field);
			idl.println(decryptString("") //$NON-NLS-1$
					+ getIdlTypeName(field.getType()) + " " + name //$NON-NLS-1$
					+ "");	//$NON-NLS-1$
			if (vt == null) vt = ""; //$NON-NLS-1$

			jout.println(
					decryptString("") //$NON-NLS-1$
					+ field.getName().replace('$', '.') + decryptString("") + vt //$NON-NLS-1$
					+ decryptString("")	 //$NON-NLS-1$
					);
		}
		jout.println(decryptString("")); //$NON-NLS-1$
		idl.println(decryptString("") + idlClassName //$NON-NLS-1$ //$NON-NLS-2$
				+ decryptString("")); //$NON-NLS-1$
	}

	void writeIdlInterface(PrintStream w)
	{
		w.println(""); //$NON-NLS-1$
		w.println(decryptString("")); //$NON-NLS-1$
		w.println(decryptString("") + iid + decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		w.println(
				decryptString("") //$NON-NLS-1$
				+ description + decryptString(""));	//$NON-NLS-1$
		w.println(decryptString("")); //$NON-NLS-1$
		w.println(decryptString("")); //$NON-NLS-1$
		w.println(""); //$NON-NLS-1$
		w.println(
				decryptString("") //$NON-NLS-1$
				+ idlInterfaceName + decryptString("")); //$NON-NLS-1$
		methodNameCounts.put(decryptString(""), new Integer(1)); //$NON-NLS-1$
		methodNameCounts.put(decryptString(""), new Integer(1)); //$NON-NLS-1$
		int index = 1;
		nextInterfaceSeq = 1;
		for (Enumeration e = methods.elements(); e.hasMoreElements();)
		{
			Method method = (Method) e.nextElement();
			writeMethod(w, method, getMethodId(method));
		}
		usedFieldNames = new Hashtable();
		for (Enumeration e = fieldList.elements(); e.hasMoreElements();)
		{
			Field field = (Field) e.nextElement();
			writeField(w, field, index);
			index++;
		}
		w.println(decryptString("")); //$NON-NLS-1$
		if (hasEvents)
		{
			// The event interface repeats the methods with its own id.
			w.println(""); //$NON-NLS-1$
			w.println(decryptString("") + sinkIid //$NON-NLS-1$ //$NON-NLS-2$
					+ decryptString("")); //$NON-NLS-1$
			w.println(
					decryptString("")		 //$NON-NLS-1$
					+ description + decryptString("")); //$NON-NLS-1$
			w.println(""); //$NON-NLS-1$
			w.println(
					decryptString("") //$NON-NLS-1$
					+ idlInterfaceName + decryptString("")); //$NON-NLS-1$
			w.println(decryptString("")); //$NON-NLS-1$
			w.println(decryptString("")); //$NON-NLS-1$
			methodNameCounts = new Hashtable();
			methodNameCounts.put(decryptString(""), new Integer(1)); //$NON-NLS-1$
			methodNameCounts.put(decryptString(""), new Integer(1)); //$NON-NLS-1$
			index = 1;
			nextInterfaceSeq = 1;
			for (Enumeration e = methods.elements(); e.hasMoreElements();)
			{
				Method method = (Method) e.nextElement();
				writeMethod(w, method, getMethodId(method));
			}
			w.println(decryptString("")); //$NON-NLS-1$
		}
		if (isAbstract)
		{
			// No coclass for interfaces and classes that cannot be created.
			w.println(""); //$NON-NLS-1$
			return;
		}
		w.println(""); //$NON-NLS-1$
		w.println(decryptString("") + clsid + decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		w.println(
				decryptString("") //$NON-NLS-1$
				+ description + decryptString("")); //$NON-NLS-1$
		w.println(""); //$NON-NLS-1$
		w.println(
				decryptString("") //$NON-NLS-1$
				+ idlClassName + decryptString("")); //$NON-NLS-1$
		w.println(
				decryptString("") //$NON-NLS-1$
				+ idlInterfaceName + ""); //$NON-NLS-1$
		for (Enumeration e = eventTypes.elements(); e.hasMoreElements();)
		{
			Class cls = (Class) e.nextElement();
			ComClassInfo ci = (ComClassInfo) Main.classesAnalyzed.get(cls);
			if (ci == null)
				throw new RuntimeException(Messages.translate(
						Messages.CANNOT_FIND_WRAPPER_FOR_SOURCE_INTERFACE,
						cls));
			w.println(
					decryptString("") //$NON-NLS-1$
					+ ci.idlInterfaceName + ""); //$NON-NLS-1$
		}
		w.println(decryptString("")); //$NON-NLS-1$
		w.println(""); //$NON-NLS-1$
	}

	void writeField(PrintStream w, Field field, int index)
	{
		String fieldName = field.toString();
		if (fieldName.length() > 200)
			fieldName = fieldName.substring(0, 200) + decryptString(""); //$NON-NLS-1$
		// get the field name w/out case to prevent dups.
		String name	= getMappedName(field);
		String test	= name.toLowerCase();
		if (usedFieldNames.get(test) != null)
			return;
		usedFieldNames.put(test, new Integer(1));
		w.println(
				decryptString("") //$NON-NLS-1$
				+ Integer.toHexString(FIELD_ID_BASE + index) + decryptString("") //$NON-NLS-1$ //$NON-NLS-2$
				+ fieldName + decryptString("")); //$NON-NLS-1$
		w.println(decryptString("") + name //$NON-NLS-1$
				+ decryptString("") + getIdlTypeName(field.getType()) //$NON-NLS-1$
				+ decryptString("")); //$NON-NLS-1$
		w.println(""); //$NON-NLS-1$
		if (Modifier.isFinal(field.getModifiers()))
			return;
		w.println(
				decryptString("") //$NON-NLS-1$
				+ Integer.toHexString(FIELD_ID_BASE + index) + decryptString("") //$NON-NLS-1$ //$NON-NLS-2$
				+ fieldName + decryptString("")); //$NON-NLS-1$
		w.println(decryptString("") + name //$NON-NLS-1$
				+ decryptString("") + getIdlTypeName(field.getType()) //$NON-NLS-1$
				+ decryptString("")); //$NON-NLS-1$
		w.println(""); //$NON-NLS-1$
		if (isComplexType(field.getType()))
		{
			w.println(
					decryptString("") //$NON-NLS-1$
					+ Integer.toHexString(FIELD_ID_BASE + index) + decryptString("") //$NON-NLS-1$ //$NON-NLS-2$
					+ fieldName + decryptString("")); //$NON-NLS-1$
			w.println(decryptString("") + name //$NON-NLS-1$
					+ decryptString("")	+ getIdlTypeName(field.getType())	//$NON-NLS-1$
					+ decryptString("")); //$NON-NLS-1$
			w.println(""); //$NON-NLS-1$
		}
	}

	void writeMethod(PrintStream w, Method method, int id)
	{
		String methodName = method.toString();
		if (methodName.length() > 200)
			methodName = methodName.substring(0, 200) + decryptString(""); //$NON-NLS-1$

		w.println(
				decryptString("") //$NON-NLS-1$
				+ Integer.toHexString(id) + decryptString("") //$NON-NLS-1$
				+ methodName + decryptString("")); //$NON-NLS-1$
		String name = getMappedName(method);
		if (!Main.mapAll)
		{
			if (methodNameCounts.get(name) == null)
			{
				methodNameCounts.put(name, new Integer(1));
			}
			else
			{
				Integer count	= (Integer) methodNameCounts.get(name);
				Integer num	= new Integer(count.intValue() + 1);
				methodNameCounts.remove(name);
				methodNameCounts.put(name, num);
				name += num;
			}
		}
		String comName = decryptString("") + name + ""; //$NON-NLS-1$ //$NON-NLS-2$
		w.print(comName);
		String indent = ""; //$NON-NLS-1$
		for (int i = 0, c = comName.length(); i < c; i++)
			indent = indent + " "; //$NON-NLS-1$
		Class[] parms = method.getParameterTypes();
		for (int i = 0; i < parms.length; i++)
		{
			if (i != 0)
			{
				w.println(""); //$NON-NLS-1$
				w.print(indent);
			}
			w.print(
					decryptString("") //$NON-NLS-1$
					+ getIdlTypeName(parms[i]) + decryptString("") + (i + 1)); //$NON-NLS-1$
		}
		Class retn = method.getReturnType();
		if (retn != void.class)
		{
			if (parms.length != 0)
			{
				w.println(""); //$NON-NLS-1$
				w.print(indent);
			}
			w.print(
					decryptString("") //$NON-NLS-1$
					+ getIdlTypeName(retn) + decryptString("")); //$NON-NLS-1$
		}
		w.println(decryptString("")); //$NON-NLS-1$
		w.println(""); //$NON-NLS-1$

	}

	private boolean isComplexType(Class cls)
	{
		if (cls.isPrimitive() || cls.isArray())
			return false;

		if ((cls == (stringClass == null ? stringClass = loadClass(decryptString("")) : stringClass))
				|| (cls == (numberClass == null ? numberClass = loadClass(decryptString("")) : numberClass))
				|| (cls == (booleanClass == null ? booleanClass = loadClass(decryptString("")) : booleanClass)))
		{
			return false;
		}

		return true;
	}

	private String getIdlTypeName(Class cls)
	{
		String str = (String) idlTypeNames.get(cls);
		if (str != null)
			return str;
		if (cls.isArray())
			return decryptString("");
		ComClassInfo ci = (ComClassInfo) Main.classesAnalyzed.get(cls);
		if (ci == null)
			throw new RuntimeException(Messages.translate(
					Messages.CANNOT_FIND_WRAPPER_FOR, cls));
		return (ci.idlClassName != null ? ci.idlClassName : ci.idlInterfaceName)
				+ "";	//$NON-NLS-1$
	}

	static String formatUuid(Uuid id)
	{
		StringBuffer str = new StringBuffer(decryptString("")	//$NON-NLS-1$
				+ id);
		str.setCharAt(11, '_');
		str.setCharAt(16, '_');
		str.setCharAt(21, '_');
		str.setCharAt(26, '_');
		return str.toString();
	}

	void writeMethodStub(Method method, int id, PrintStream w)
	{
		w.println(decryptString("")); //$NON-NLS-1$
		Class[] parms = method.getParameterTypes();
		for (int i = 0; i < parms.length; i++)
		{
			w.print(decryptString("") //$NON-NLS-1$
					+ describeParam(parms[i], decryptString("") + i, false)); //$NON-NLS-1$
			w.println(decryptString("")); //$NON-NLS-1$
		}
		// Describe the return value, also for void methods.
		w.print(decryptString("")); //$NON-NLS-1$
		w.print(describeParam(method.getReturnType(), decryptString(""), //$NON-NLS-1$
				true));
		w.println(""); //$NON-NLS-1$
		w.println(decryptString("")); //$NON-NLS-1$
	}

	void writeMethodImpl(Method method, int id, PrintStream w)
	{
		// Write the method header.
		Class rtype = method.getReturnType();
		if (rtype != void.class)
			w.println(
					decryptString("") //$NON-NLS-1$
					+ getJavaTypeName(rtype) + decryptString("") + getVariantType(rtype)	 //$NON-NLS-1$
					+ decryptString("")); //$NON-NLS-1$
		else
			w.println(decryptString("")); //$NON-NLS-1$
		// Declare the parameters.
		Class[] types = method.getParameterTypes();
		w.print(decryptString("")); //$NON-NLS-1$
		for (int i = 0; i < types.length; i++)
		{
			Class cls = types[i];
			if (cls.isPrimitive())
				w.print(
						decryptString("") //$NON-NLS-1$
						+ primitiveIdlNames.get(types[i]) + decryptString("") //$NON-NLS-1$
						+ i + decryptString("")); //$NON-NLS-1$
			else
				w.print("" + i + decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		w.println(decryptString("")); //$NON-NLS-1$
		w.println(decryptString("")); //$NON-NLS-1$
		// Print the arguments for Invoke.
		w.println(decryptString("") //$NON-NLS-1$
				+ method.getName().replace('$', '.') + decryptString("") + id //$NON-NLS-1$
				+ decryptString("")); //$NON-NLS-1$
		w.println(decryptString("")); //$NON-NLS-1$
		w.println(
				decryptString("") //$NON-NLS-1$
				+ Messages.UNEXPECTED_EXCEPTION_TEXT + decryptString("")); //$NON-NLS-1$
		w.println(decryptString("")); //$NON-NLS-1$
		// Get the return value if necessary.
		if (rtype != void.class)
			w.println(
					decryptString("") //$NON-NLS-1$
					+ getJavaTypeName(rtype) + decryptString("")); //$NON-NLS-1$
	}

	static boolean isWrapperSource(Class clazz)
	{
		if (clazz.toString().indexOf(decryptString("")) != -1)	//$NON-NLS-1$
				System.out.println(Messages.translate(
						Messages.WAS_GENERATED_BY_COM2JAVA, clazz));

		if (clazz.isInterface())
		{
			try
			{
				if (clazz.toString().indexOf(decryptString("")) != -1)	//$NON-NLS-1$
						System.out.println(""		//$NON-NLS-1$
								+ (clazz.getField(decryptString("")).getType() //$NON-NLS-1$
								== (stringClass == null ? stringClass = loadClass(decryptString("")) : stringClass)));
				return clazz.getField(decryptString("")).getType() //$NON-NLS-1$
						== (stringClass == null ? stringClass = loadClass(decryptString("")) : stringClass);
			}
			catch (Throwable e)
			{
				return false; // no such field
			}
		}
		else if (clazz.getSuperclass() == (awtComponentClass == null ? awtComponentClass = loadClass(decryptString("")) : awtComponentClass)) //$NON-NLS-1$
			return true;
		else if ((comObjectClass == null ? comObjectClass = loadClass(decryptString("")) : comObjectClass).isAssignableFrom(clazz))		//$NON-NLS-1$
		{
			if (clazz.toString().indexOf(decryptString("")) != -1)	//$NON-NLS-1$
				System.out.println(Messages.YES);
			return true;
		}
		return false;
	}

	// Writes the Java wrapper source for the wrapped class.
	// 'statusBar' may be null to disable UI display of the class being written.
	void writeWrapper(TextField statusBar, String sourceDir) throws IOException
	{
		// Do not create a wrapper for classes that are COM wrappers already.
		if (isWrapperSource(wrappedClass))
			return;
		if (statusBar != null)
		{
			statusBar.setText(Messages.translate(Messages.CREATING_WRAPPER_FOR,
					wrappedClass));
		}
		else
		{
			System.out.println(Messages.translate(
					Messages.CREATING_WRAPPER_FOR, wrappedClass));
		}
		boolean isInterface = wrappedClass.isInterface();
		String javaClassName	= formatUuid(iid)
				+ decryptString("");	//$NON-NLS-1$
		File outFile			= new File(sourceDir, javaClassName
				+ decryptString("")); //$NON-NLS-1$
		PrintStream w			= new PrintStream(new FileOutputStream(outFile));
		if (packageName.length() != 0)	//$NON-NLS-1$
			w.println(
					decryptString("") //$NON-NLS-1$
					+ packageName + ""); //$NON-NLS-1$
		w.println(decryptString("")); //$NON-NLS-1$
		w.print(
				decryptString("") //$NON-NLS-1$
				+ javaClassName + decryptString("")	//$NON-NLS-1$
				);
		if (isInterface)
			w.print(
					decryptString("")	//$NON-NLS-1$
					+ wrappedClass.getName().replace('$', '.'));
		w.println(decryptString("")); //$NON-NLS-1$
		w.println(
				decryptString("") //$NON-NLS-1$
				+ wrappedClass.getName().replace('$', '.') + decryptString("")	//$NON-NLS-1$
				);
		w.println(""); //$NON-NLS-1$
		w.println(
				decryptString("") //$NON-NLS-1$
				+ Version.getVersion() + decryptString("")); //$NON-NLS-1$
		w.println(""); //$NON-NLS-1$
		if (isInterface)
		{
			w.println(
					decryptString("") //$NON-NLS-1$
					+ javaClassName + decryptString("")	//$NON-NLS-1$
					);
			w.println(
					decryptString("") //$NON-NLS-1$
					+ iid + decryptString("")); //$NON-NLS-1$
			w.println(
					decryptString("")); //$NON-NLS-1$
			w.println(""); //$NON-NLS-1$
		}
		// Create the method and/or field declarations.
		Vector dupDetect = new Vector();
		int idDelta = 0;
		for (Enumeration e = methods.elements(); e.hasMoreElements();)
		{
			Method method = (Method) e.nextElement();
			Class[] parms = method.getParameterTypes();
			Class returnType = method.getReturnType();
			if (!eventsEnabled)
			{
				w.print(
						decryptString("") //$NON-NLS-1$
						+ (idDelta + 7) + decryptString("") //$NON-NLS-1$
						);
				w.println(
						decryptString("") //$NON-NLS-1$
						+ wrappedClass.getName().replace('$', '.')
						+ decryptString("") //$NON-NLS-1$
						);
				for (int i = 0; i < parms.length; i++)
				{
					w.print(
							decryptString("") //$NON-NLS-1$
							+ getJavaTypeName(parms[i])
							+ decryptString("") + i + decryptString("")); //$NON-NLS-1$
					w.println(describeType(parms[i], "" + i) + ""); //$NON-NLS-1$
				}
				w.println(decryptString("")); //$NON-NLS-1$
				if (returnType != void.class)
					w.println(
							decryptString("") //$NON-NLS-1$
							+ getJavaTypeName(returnType) + decryptString("")
							+ getVariantType(returnType) + ""); //$NON-NLS-1$
				w.println(decryptString("")); //$NON-NLS-1$
				if (returnType != void.class)
					w.print(decryptString("")); //$NON-NLS-1$
				else
					w.print(decryptString("")); //$NON-NLS-1$
				w.print(
						decryptString("") //$NON-NLS-1$
						+ method.getName().replace('$', '.') + ""); //$NON-NLS-1$
				for (int i = 0; i < parms.length; i++)
				{
					if (i != 0)
						w.print(decryptString("")); //$NON-NLS-1$
					w.print("" + i); //$NON-NLS-1$
				}
				w.println(decryptString("")); //$NON-NLS-1$
				w.println(decryptString("")); //$NON-NLS-1$
				if (returnType != void.class)
					w.println(
							decryptString("") //$NON-NLS-1$
							+ describeArrayType(returnType, decryptString("")) + ""); //$NON-NLS-1$ //$NON-NLS-2$
				w.println(decryptString("")); //$NON-NLS-1$
				w.println(decryptString("")); //$NON-NLS-1$
			}

			if (!isInterface)
			{
				idDelta++;
				continue;
			}

			String methodSig	= method.toString();
			String methodOnly	= methodSig
					.substring(methodSig.indexOf(method.getName().replace('$', '.')));
			String shortSig		= methodOnly
					.substring(0, methodOnly.indexOf(')') + 1);
			if (dupDetect.contains(shortSig))
			{
				idDelta++;
				continue;
			}
			dupDetect.addElement(shortSig);
			String methodEnd	= methodSig
					.substring(methodSig.indexOf(')'));

			w.print(
					decryptString("") //$NON-NLS-1$
					+ getJavaTypeName(returnType)
					+ " "		//$NON-NLS-1$
					+ method.getName().replace('$', '.')
					+ "" //$NON-NLS-1$
					);
			for (int i = 0; i < parms.length; i++)
			{
				if (i != 0)
					w.print(decryptString("")); //$NON-NLS-1$
				w.print(
						getJavaTypeName(parms[i])
						+ decryptString("") + i	//$NON-NLS-1$
						);
			}
			w.println(
					methodEnd + decryptString("") //$NON-NLS-1$
					);

			if (eventsEnabled)
			{
				writeMethodImpl(method, idDelta + 7, w);
			}
			else
			{
				w.println(decryptString(""));	//$NON-NLS-1$
				w.println(
						decryptString("") //$NON-NLS-1$
						+ method.getName().replace('$', '.') + decryptString("")	//$NON-NLS-1$
						);
				for (int i = 0; i < parms.length; i++)
				{
					w.println(decryptString("") //$NON-NLS-1$
							+ describeArrayType(parms[i], "" + i) + ""); //$NON-NLS-1$ //$NON-NLS-2$
				}
				w.println(
						decryptString("") + method.getName().replace('$', '.') //$NON-NLS-1$
								+ decryptString("") + (idDelta + 7) + decryptString(""));	//$NON-NLS-1$
				if (returnType != void.class)
				{
					w.print(decryptString("")	//$NON-NLS-1$
							 + getJavaTypeName(returnType)
							 + decryptString("")); //$NON-NLS-1$
					w.println(
							describeType(returnType, decryptString(""))	//$NON-NLS-1$
							+ ""); //$NON-NLS-1$
				}
				w.println(decryptString("")); //$NON-NLS-1$
				if (returnType != void.class)
					w.println(decryptString("")); //$NON-NLS-1$
				w.println(decryptString("")); //$NON-NLS-1$
				w.println(decryptString("")); //$NON-NLS-1$
				w.println(decryptString("")); //$NON-NLS-1$
			}
			w.println(decryptString("")); //$NON-NLS-1$
			idDelta++;
		}

		for (Enumeration e = fieldList.elements(); e.hasMoreElements();)
		{
			Field field = (Field) e.nextElement();
			if (eventsEnabled)
				continue;
			w.print(
					decryptString("") //$NON-NLS-1$
					+ (idDelta + 7) + decryptString("") //$NON-NLS-1$
					);
			w.println(
					decryptString("") //$NON-NLS-1$
					+ wrappedClass.getName().replace('$', '.')
					+ decryptString("")); //$NON-NLS-1$
			w.println(
					decryptString("") //$NON-NLS-1$
					+ describeArrayType(field.getType(),
						decryptString("") + field.getName().replace('$', '.')) + ""); //$NON-NLS-1$ //$NON-NLS-2$
			w.println(decryptString("")); //$NON-NLS-1$
			w.println(decryptString("")); //$NON-NLS-1$
			idDelta++;
			if (Modifier.isFinal(field.getModifiers()))
				continue;
			w.print(
					decryptString("") //$NON-NLS-1$
					+ (idDelta + 7) + decryptString("") //$NON-NLS-1$
					);
			w.println(
					decryptString("") //$NON-NLS-1$
					+ wrappedClass.getName().replace('$', '.')
					+ decryptString("")); //$NON-NLS-1$
			w.println(
					decryptString("") //$NON-NLS-1$
					+ field.getName().replace('$', '.') + decryptString("")
					+ describeType(field.getType(), field.getName().replace('$', '.')) + ""); //$NON-NLS-1$
			w.println(decryptString("")); //$NON-NLS-1$
			w.println(decryptString("")); //$NON-NLS-1$
			idDelta++;
			if (isComplexType(field.getType()))
			{
				w.print(
						decryptString("") //$NON-NLS-1$
						+ (idDelta + 7) + decryptString("") //$NON-NLS-1$
						);
				w.println(
						decryptString("") //$NON-NLS-1$
						+ wrappedClass.getName().replace('$', '.')
						+ decryptString("")); //$NON-NLS-1$
				w.println(
						decryptString("") //$NON-NLS-1$
						+ field.getName().replace('$', '.') + decryptString("")
						+ describeType(field.getType(), field.getName().replace('$', '.')) + ""); //$NON-NLS-1$
				w.println(decryptString("")); //$NON-NLS-1$
				w.println(decryptString("")); //$NON-NLS-1$
				idDelta++;
			}
		}

		if (eventsEnabled)
		{
			// Dispatch table for the methods and properties.
			w.println(decryptString("")); //$NON-NLS-1$
			String prefix = packageName.length() == 0 ? "" : packageName + ""; //$NON-NLS-1$
			w.println(
					decryptString("") //$NON-NLS-1$
					+ iid + decryptString("") + prefix + javaClassName //$NON-NLS-1$
					+ decryptString("") //$NON-NLS-1$
					);
			int dispatchIndex = 0;
			nextInterfaceSeq = 1;
			for (Enumeration e = methods.elements(); e.hasMoreElements();)
			{
				Method method = (Method) e.nextElement();
				w.println(
						decryptString("") //$NON-NLS-1$
						+ method.getName().replace('$', '.') + decryptString("")); //$NON-NLS-1$
				w.println(
						decryptString("") //$NON-NLS-1$
						+ Integer.toHexString(getMethodId(method)) + ""); //$NON-NLS-1$
				w.print(decryptString("")); //$NON-NLS-1$
				Class[] parms = method.getParameterTypes();
				for (int i = 0; i < parms.length; i++)
				{
					w.print(getIdlParamType(parms[i]) + decryptString("")); //$NON-NLS-1$
				}
				w.println(decryptString("")); //$NON-NLS-1$
				writeMethodStub(method, dispatchIndex + 7, w);
				dispatchIndex++;
			}
			int fieldIndex = 1;	// as writeIdlInterface numbers the fields
			for (Enumeration e = fieldList.elements(); e.hasMoreElements();)
			{
				Field field = (Field) e.nextElement();
				String fieldId = Integer.toHexString(FIELD_ID_BASE + fieldIndex++);
				w.println(
						decryptString("") //$NON-NLS-1$
						+ field.getName().replace('$', '.') + decryptString("")); //$NON-NLS-1$
				w.println(
						decryptString("") //$NON-NLS-1$
						+ fieldId + ""); //$NON-NLS-1$
				w.println(decryptString("")); //$NON-NLS-1$
				w.println(decryptString("")); //$NON-NLS-1$
				w.print(decryptString("")); //$NON-NLS-1$
				w.print(describeParam(field.getType(), decryptString(""), true)); //$NON-NLS-1$
				w.println(decryptString("")); //$NON-NLS-1$
				if (Modifier.isFinal(field.getModifiers()))
					continue;
				w.println(
						decryptString("") //$NON-NLS-1$
						+ field.getName().replace('$', '.') + decryptString("")); //$NON-NLS-1$
				w.println(
						decryptString("") //$NON-NLS-1$
						+ fieldId + ""); //$NON-NLS-1$
				w.println(
						decryptString("") //$NON-NLS-1$
						+ getIdlParamType(field.getType()) + decryptString("")); //$NON-NLS-1$
				w.println(decryptString("")); //$NON-NLS-1$
				w.print(decryptString("")); //$NON-NLS-1$
				w.print(describeParam(field.getType(), decryptString(""), false)); //$NON-NLS-1$
				w.println(decryptString("")); //$NON-NLS-1$
				w.print(decryptString("")); //$NON-NLS-1$
				w.print(describeParam(void.class, decryptString(""), true)); //$NON-NLS-1$
				w.println(decryptString("")); //$NON-NLS-1$
				if (isComplexType(field.getType()))
				{
					w.println(
							decryptString("") //$NON-NLS-1$
							+ field.getName().replace('$', '.') + decryptString("")); //$NON-NLS-1$
					w.println(
							decryptString("") //$NON-NLS-1$
							+ fieldId + ""); //$NON-NLS-1$
					w.println(
							decryptString("") //$NON-NLS-1$
							+ getIdlParamType(field.getType()) + decryptString("")); //$NON-NLS-1$
					w.println(decryptString("")); //$NON-NLS-1$
					w.print(decryptString("")); //$NON-NLS-1$
					w.print(describeParam(field.getType(), decryptString(""), false)); //$NON-NLS-1$
					w.println(decryptString("")); //$NON-NLS-1$
					w.println(decryptString("")); //$NON-NLS-1$
					w.print(describeParam(void.class, decryptString(""), true)); //$NON-NLS-1$
					w.println(decryptString("")); //$NON-NLS-1$
				}
			}
			w.println(decryptString("")); //$NON-NLS-1$
			w.println(decryptString("")); //$NON-NLS-1$
		}

		w.println(""); //$NON-NLS-1$
		w.close();

		// Write the event interface, if the class has events.
		if (hasEvents)
		{

			String eventInterfaceName	= formatUuid(sinkIid)
					+ decryptString("");		//$NON-NLS-1$
			File eventFile	= new File(sourceDir, eventInterfaceName
					+ decryptString("")); //$NON-NLS-1$
			PrintStream ew	= new PrintStream(
					new FileOutputStream(eventFile));

			if (packageName.length() != 0) 	//$NON-NLS-1$
				ew.println(decryptString("") + packageName + ""); //$NON-NLS-1$ //$NON-NLS-2$

			ew.println(decryptString(""));					//$NON-NLS-1$
			ew.println(decryptString("") + eventInterfaceName + decryptString("") //$NON-NLS-1$ //$NON-NLS-2$
					+ wrappedClass.getName().replace('$', '.') + decryptString(""));//$NON-NLS-1$

			ew.println(
					decryptString("")	//$NON-NLS-1$
					+ wrappedClass.getName().replace('$', '.') + decryptString(""));	//$NON-NLS-1$
			ew.println(""); //$NON-NLS-1$
			ew.println(""); //$NON-NLS-1$
			ew.println(
					decryptString("") //$NON-NLS-1$
					+ Version.getVersion() + decryptString("")); //$NON-NLS-1$
			ew.println(""); //$NON-NLS-1$
			ew.println(
					decryptString("") + eventInterfaceName	//$NON-NLS-1$
					+ decryptString("")); //$NON-NLS-1$
			ew.println(decryptString("") //$NON-NLS-1$
					+ sinkIid + decryptString("")); //$NON-NLS-1$
			ew.println(
					decryptString("")); //$NON-NLS-1$
			ew.println(""); //$NON-NLS-1$

			Method[] methods = wrappedClass.getMethods();
			nextInterfaceSeq = 1;
			for (int i = 0; i < methods.length; i++)
			{
				String methodName = methods[i].getName().replace('$', '.');
				if (ignoredMemberNames.contains(methodName))
					continue;
				String methodSig = methods[i].toString();
				String methodTail = methodSig.substring(
						methodSig.indexOf(')'));
				Class[] parms = methods[i].getParameterTypes();
				if (methods[i].getReturnType() != void.class)
				{
					// Event methods should not return a value.
					System.err.println(Messages.translate(
							Messages.METHOD_DECL_NOT_CONFIRMED_TO_EVENT_STANDARD,
							methodSig));
					ew.print(decryptString("") //$NON-NLS-1$
							+ getJavaTypeName(methods[i].getReturnType())
							+ " "	//$NON-NLS-1$
							+ methods[i].getName().replace('$', '.')
							+ ""); //$NON-NLS-1$
					for (int j = 0; j < parms.length; j++)
					{
						if (j != 0)
							ew.print(decryptString("")); //$NON-NLS-1$
						ew.print(getJavaTypeName(parms[j]) + decryptString("") //$NON-NLS-1$
								+ j);
					}
					ew.println(methodTail + decryptString("")); //$NON-NLS-1$
					ew.println(
							decryptString("")		//$NON-NLS-1$
							+ Messages.METHOD_NOT_CONFORMED_TO_STANDARD_EVENT_SPEC
							+ decryptString("")); //$NON-NLS-1$
					ew.println(decryptString("")); //$NON-NLS-1$
					continue;
				}
				ew.print(decryptString("") + methodName //$NON-NLS-1$
						+ ""); //$NON-NLS-1$
				for (int j = 0; j < parms.length; j++)
				{
					ew.print(getQualifiedName(parms[j]) + decryptString("")	//$NON-NLS-1$
							+ (j + 1));
					if (j != parms.length - 1)
						ew.print(""); //$NON-NLS-1$
				}
				ew.println(methodTail + decryptString("")); //$NON-NLS-1$
				ew.println(decryptString("")); //$NON-NLS-1$
				ew.print(decryptString(""));					//$NON-NLS-1$
				for (int j = 0; j < parms.length; j++)
				{
					Class baseType	= parms[j];
					if (parms[j].isArray())
						baseType = parms[j].getComponentType();

					String vt = (String) comTypeCodes.get(baseType);
					int type = (vt == null) ? 9 : Integer.parseInt(vt);

					if (parms[j].isArray())
					{
						type += 8192;
						ew.print(decryptString("") //$NON-NLS-1$
								+ (j + 1) + decryptString("")	//$NON-NLS-1$
								+ type + decryptString("")	//$NON-NLS-1$
								+ getQualifiedName(parms[j]) + decryptString("") //$NON-NLS-1$
								+ (j + 1) + decryptString("")); //$NON-NLS-1$
					}
					else
					{
						ew.print(decryptString("") //$NON-NLS-1$
								+ (j + 1) + decryptString("")	//$NON-NLS-1$
								+ type + decryptString("")	//$NON-NLS-1$
								+ (j + 1) + decryptString("")); //$NON-NLS-1$
					}
				}
				ew.println(decryptString("")); //$NON-NLS-1$
				ew.println(decryptString("")	//$NON-NLS-1$
						+ methodName
						+ decryptString("")	//$NON-NLS-1$
						+ getMethodId(methods[i])
						+ decryptString("")); //$NON-NLS-1$
				ew.println(decryptString("")); //$NON-NLS-1$
				ew.println(decryptString("")); //$NON-NLS-1$
				ew.println(decryptString("")); //$NON-NLS-1$
				ew.println(decryptString("")); //$NON-NLS-1$
				ew.println(""); //$NON-NLS-1$
			}

			ew.println(""); //$NON-NLS-1$
			ew.close();
		}
	}

	String getQualifiedName(Class cls)
	{
		if (!cls.isArray())
			return cls.getName().replace('$', '.');
		return cls.getComponentType().getName().replace('$', '.')
				+ decryptString(""); //$NON-NLS-1$
	}

	private static Class loadEventBase()
	{
		try
		{
			return Class.forName(decryptString("")); //$NON-NLS-1$
		}
		catch (Exception e)
		{
			return null;
		}
	}

	static String getIdlParamType(Class cls)
	{
		if (!cls.isPrimitive())
			return getJavaTypeName(cls) + decryptString(""); //$NON-NLS-1$
		return primitiveIdlNames.get(cls) + decryptString(""); //$NON-NLS-1$
	}

	/**	Returns the parameter description used in the dispatch table. */
	static String describeParam(Class cls, String name, boolean forReturn)
	{
		int access = forReturn ? (cls.equals(void.class) ? 8 : 20) : 2;

		if (cls.isArray())
			cls = objectClass == null ? objectClass = loadClass(decryptString("")) : objectClass;

		String comType = (String) comTypeCodes.get(cls);
		if (comType != null)
		{
			return "" + name + decryptString("") + comType + decryptString("")	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ access + decryptString("");	//$NON-NLS-1$
		}

		ComClassInfo ci = (ComClassInfo) Main.classesAnalyzed.get(cls);
		if (ci == null)
			return "" + name + decryptString("") + access + decryptString("");	//$NON-NLS-1$ //$NON-NLS-2$
		return "" + name + decryptString("") + access + decryptString("")	//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ ci.iid + decryptString("") + formatUuid(ci.iid)
				+ decryptString("") + decryptString("");	//$NON-NLS-1$ //$NON-NLS-2$
	}

	/* Returns a string that describes the type of the parameter	*/
	/* with the given name.											*/
	static String describeType(Class cls, String name)
	{
		String tn = (String) paramDeclTypes.get(cls);
		if (tn != null)
			return tn + "" + name + decryptString(""); //$NON-NLS-1$ //$NON-NLS-2$
		if (!cls.isArray())
		{
			// Classes with a generated wrapper also get the wrapper's iid.
			ComClassInfo ci = (ComClassInfo) Main.classesAnalyzed.get(cls);
			if (ci == null)
				return	"" //$NON-NLS-1$
						+ cls.getName().replace('$', '.')
						+ decryptString("") //$NON-NLS-1$
						+ name + decryptString(""); //$NON-NLS-1$
			return	"" //$NON-NLS-1$
					+ cls.getName().replace('$', '.')
					+ decryptString("") //$NON-NLS-1$
					+ name + decryptString("") //$NON-NLS-1$
					+ formatUuid(ci.iid) + decryptString("") //$NON-NLS-1$
					+ decryptString("") //$NON-NLS-1$
			;
		}
		Class type = cls.getComponentType();
		if (type.isPrimitive() ||
				(type == (stringClass == null ? stringClass = loadClass(decryptString("")) : stringClass)) ||	//$NON-NLS-1$
				(type == (numberClass == null ? numberClass = loadClass(decryptString("")) : numberClass)) ||	//$NON-NLS-1$
				(type == (booleanClass == null ? booleanClass = loadClass(decryptString("")) : booleanClass)))	//$NON-NLS-1$
		{
			return "" + type.getName().replace('$', '.') //$NON-NLS-1$
					+ decryptString("")	//$NON-NLS-1$
					+ name + decryptString("");	//$NON-NLS-1$
		}
		if (type.isArray())
		{
			Class basicType = type.getComponentType();
			return "" + basicType.getName().replace('$', '.') //$NON-NLS-1$
					+ decryptString("")		//$NON-NLS-1$
					+ name + decryptString("");	//$NON-NLS-1$
		}
		return	"" + type.getName().replace('$', '.') //$NON-NLS-1$
				+ decryptString("")			//$NON-NLS-1$
				+ (decryptString("") + name //$NON-NLS-1$
						+ decryptString(""))	//$NON-NLS-1$
				+ type.getName().replace('$', '.') + decryptString("")	//$NON-NLS-1$
		;
	}

	/* Returns a string that declares the value with the given name.	*/
	static String describeArrayType(Class cls, String name)
	{
		String declType = (String) fieldDeclTypes.get(cls);
		if (declType != null)
			return declType + name + decryptString("") //$NON-NLS-1$
					+ name + decryptString(""); //$NON-NLS-1$
		if (!cls.isArray())
		{
			// Classes with a generated wrapper also get the wrapper's iid.
			ComClassInfo ci = (ComClassInfo) Main.classesAnalyzed.get(cls);
			if (ci == null)
				return	decryptString("") //$NON-NLS-1$
						+ name + decryptString("") //$NON-NLS-1$
						+ name + decryptString("");	//$NON-NLS-1$
			return	decryptString("") //$NON-NLS-1$
					+ name + decryptString("") //$NON-NLS-1$
					+ name + decryptString("")	//$NON-NLS-1$
					+ ci.iid + decryptString("");	//$NON-NLS-1$
		}
		return	decryptString("") //$NON-NLS-1$
				+ name + decryptString("")		//$NON-NLS-1$
				+ name + decryptString(""); //$NON-NLS-1$
	}

	static String getVariantType(Class cls)
	{
		String retVal = (String) returnTypeSuffixes.get(cls);
		if (retVal == null)
			retVal = decryptString(""); //$NON-NLS-1$
		return retVal;
	}

	ComClassInfo(Class cls, String typelibName)
	{
		if (verbose)
			System.out.println(cls);
		wrappedClass	= cls;
		this.typelibName	= typelibName;

		String[] uuids	= (String[]) uuidCache.get(cls.getName().replace('$', '.'));
		if (uuids == null)
		{
			uuids = new String[]
			{
				clsid + "",	//$NON-NLS-1$
				iid + "",	//$NON-NLS-1$
				sinkIid + ""
			};
			uuidCache.put(cls.getName().replace('$', '.') + "", uuids); //$NON-NLS-1$
		}
		else
		{
			clsid	= new Uuid(uuids[0]);
			iid		= new Uuid(uuids[1]);
			sinkIid	= new Uuid(uuids[2]);
		}
		
		isAbstract = cls.isInterface();
		if (!isAbstract) isAbstract = (cls.getModifiers()
				& Modifier.ABSTRACT) != 0;	// verify that the class is not abstract
				
		if (!isAbstract)
		{
			try	// verify that the class has a public constructor
			{
				cls.getConstructor();
			}
			catch (NoSuchMethodException e)
			{
				isAbstract = true;
			}
		}
		initNames();
		boolean warned		= false;
		Method[] clsMethods	= cls.getMethods();
		Arrays.sort(clsMethods, new MethodNameComparator());
		for (int i = 0; i < clsMethods.length; i++)
		{
			boolean ok = collectMethod(clsMethods[i]);
			// Warn once if an interface method cannot be wrapped.
			if (!warned && cls.isInterface()
					&& !ok
					&& !reservedNames.contains(
						clsMethods[i].getName().replace('$', '.')))
			{
				System.err.println(Messages.translate(
						Messages.GENERATED_WRAPPERS_WILL_NOT_COMPILE,
						clsMethods[i]));
				warned = true;
				wrappersBroken = true;
			}
		}
		// Now parse the fields.
		Field[] fields = cls.getFields();
		for (int i = 0; i < fields.length; i++)
		{
			collectField(fields[i]);
		}
	}

	// Inits simpleName, description and the idl names
	private void initNames()
	{
		simpleName	= wrappedClass.getName().replace('$', '.');
		int dot = simpleName.indexOf('.');
		while (dot != -1)
		{
			String pkg = simpleName.substring(0, dot);
			String cl = simpleName.substring(dot + 1);
			simpleName = pkg + cl.substring(0, 1).toUpperCase() + cl.substring(1);
			dot = simpleName.indexOf('.');
		}
		simpleName		= simpleName.substring(0, 1).toUpperCase()
				+ simpleName.substring(1);
		description		= decryptString("") + wrappedClass.getName().replace('$', '.') + decryptString(""); //$NON-NLS-1$ //$NON-NLS-2$
		hasEvents		= wrappedClass.isInterface() && eventBaseClass != null &&
				(eventBaseClass.isAssignableFrom(wrappedClass));
		// Apply a name override for the class, if there is one.
		String newName = (String) nameOverrides.get(wrappedClass + ""); //$NON-NLS-1$
		if (newName == null)
			newName = simpleName;
		if (isAbstract)
		{
			idlInterfaceName = newName;
			idlInterfaceName = idlInterfaceName.replace('$','.');
			idlClassName = null;
		}
		else
		{
			idlInterfaceName = "" + newName; //$NON-NLS-1$
			idlInterfaceName = idlInterfaceName.replace('$','.');
			idlClassName = newName;
			idlClassName = idlClassName.replace('$','.');
			hasEvents = false;
		}
	}

	// Returns true if the method has no untranslatable parm/return type.
	private boolean collectMethod(Method method)
	{
		if (verbose)
			System.out.println(decryptString("") + method);	//$NON-NLS-1$
		if (getMappedName(method) == null)
			return false;

		String methodName		= method.getName().replace('$', '.');
		Class[] methodParms		= method.getParameterTypes();

		if (methodName.startsWith(decryptString("")) && methodName.endsWith(decryptString("")))	//$NON-NLS-1$ //$NON-NLS-2$
		{
			if (!wrappedClass.isInterface())
				return false;
		}

		if (methodName.startsWith(decryptString("")) && methodName.endsWith(decryptString("")) &&	//$NON-NLS-1$ //$NON-NLS-2$
				methodParms.length == 1)
		{
			queueType(methodParms[0]);
			if (!wrappedClass.isInterface())
			{
				eventTypes.insertElementAt(methodParms[0], 0);
				return false;
			}
		}

		// Check that the method return value and parameters are supported.
		// If any one of them is unsupported, then the method is ignored.
		if (isIgnoredType(method.getReturnType()))
			return false;
		for (int j = 0; j < methodParms.length; j++)
			if (isIgnoredType(methodParms[j]))
				return false;
		methods.addElement(method);
		// Add this method's return and parm types to the wish list.
		queueType(method.getReturnType());
		for (int j = 0; j < methodParms.length; j++)
			queueType(methodParms[j]);
		return true;
	}

	// Sorts the field into the int constants, the string constants
	// and the properties.
	private void collectField(Field field)
	{
		if (verbose)
			System.out.println(decryptString("") + field);	//$NON-NLS-1$
		if (getMappedName(field) == null)
			return;
		if (isIgnoredType(field.getType()))
			return;
		if (Modifier.isFinal(field.getModifiers())
				&& Modifier.isStatic(field.getModifiers()))
		{
			try
			{
				Object value = field.get(null);
				if (value instanceof Integer
						|| value instanceof Long
						|| value instanceof Short
						|| value instanceof Byte)
				{
					long val = ((Number) value).longValue();

					if (val >= Integer.MIN_VALUE 
							&& val <= Integer.MAX_VALUE)
					{
					constantInts.addElement(field);
					queueType(field.getType());
					return;

					}
					// fall down and add as a field
				}
				else if (value instanceof String)
				{
					// also added as a field below
					constantStrings.addElement(field);
				}
			}
			catch (Exception e)
			{
				System.err.println(Messages.translate(
						Messages.UNEXPECTED_EXCEPTION, e));
			}
		}
		fieldList.addElement(field);
		queueType(field.getType());
	}

	static String getJavaTypeName(Class cls)
	{
		if (cls.isArray())
		{
			Class component = cls.getComponentType();
			if (component.isArray())
			{
				Class baseType = component.getComponentType();
				return baseType.getName().replace('$', '.')
						+ decryptString("");	//$NON-NLS-1$
			}
			return component.getName().replace('$', '.')
					+ decryptString("");	//$NON-NLS-1$
		}
		return cls.getName().replace('$', '.');
	}

	// Returns true for wrapper classes and for types whose name is
	// mapped to an empty name.
	static boolean isIgnoredType(Class cls)
	{
		if (isWrapperSource(cls))
			return true;
		// Arrays are judged by their element type.
		while (cls.isArray())
			cls = cls.getComponentType();
		String name = (String) nameOverrides.get(cls + ""); //$NON-NLS-1$
		if (name != null && name.length() == 0)
			return true;
		return false;
	}

	/** Adds types to the wish list for later analysis. For arrays, the
		element type is added. */
	static void queueType(Class cls)
	{
		while (cls.isArray())
			cls = cls.getComponentType();
		if (isIgnoredType(cls))
			return;
		if (cls.isPrimitive())
			return;
		if (Main.classesToAnalyze.contains(cls))
			return;
		if (Main.classesAnalyzed.containsKey(cls))
			return;
		if (excludedTypes.contains(cls))
			return;
		if (verbose)
			System.out.println(decryptString("") //$NON-NLS-1$
					+ Messages.translate(Messages.ADDING_TYPE, cls));
		Main.classesToAnalyze.addElement(cls);
	}

	static int nextMethodSeq			= 1;
	static int nextInterfaceSeq			= 1;
	static Hashtable methodIdCache		= new Hashtable();

	/**	Gets a unique id for a dispatch method.  Class methods share the id
		of the topmost superclass method they override. */
	static int getMethodId(Method method)
	{
		String mname = method.getName().replace('$', '.');
		Class[] parms = method.getParameterTypes();
		Class decl = method.getDeclaringClass();
		if (decl.isInterface())
			return INTERFACE_METHOD_ID_BASE + nextInterfaceSeq++;
		Method key	= method;
		try
		{
			Class cls = decl.getSuperclass();
			while (cls != null && cls != (objectClass == null ? objectClass = loadClass(decryptString("")) : objectClass))
			{
				key = cls.getMethod(mname, parms);
				cls = cls.getSuperclass();
			}
		}
		catch (NoSuchMethodException e)
		{
		}
		Integer result = (Integer) methodIdCache.get(key);
		if (result == null)
		{
			result = new Integer(METHOD_ID_BASE + nextMethodSeq++);
			methodIdCache.put(key, result);
		}
		return result.intValue();
	}

	static Class stringClass = String.class;
	static Class numberClass = Number.class;
	static Class booleanClass = Boolean.class;
	static Class awtComponentClass = java.awt.Component.class;
	static Class comObjectClass = com.lantelio.jintegra.RemoteObjRef.class;
	static Class objectClass = Object.class;	// java.lang.Object

	private static Vector ignoredMemberNames		= new Vector();
	private static Vector excludedTypes				= new Vector();
	private static Hashtable idlTypeNames	= new Hashtable();

	/**	Maps types to COM variant type codes. */
	private static Hashtable comTypeCodes	= new Hashtable();

	//  This is used for knowing which classes support events.
	private static final Class eventBaseClass;

	private static Hashtable returnTypeSuffixes	= new Hashtable();
	private static Hashtable paramDeclTypes		= new Hashtable();
	private static Hashtable fieldDeclTypes		= new Hashtable();

	private static Hashtable primitiveIdlNames	= new Hashtable();

	/**	Interface method names that do not cause the warning about
		wrappers that will not compile. */
	private static Vector reservedNames			= new Vector();

	static
	{
		try
		{
			String property = System.getProperty(decryptString(""));
			if (property != null)
				packageName = property;
		}
		catch (Exception e)
		{
		}
		eventBaseClass = loadEventBase();

		reservedNames.addElement((decryptString("")));	//$NON-NLS-1$
		reservedNames.addElement((decryptString("")));	//$NON-NLS-1$
		reservedNames.addElement((decryptString("")));	//$NON-NLS-1$
		reservedNames.addElement((decryptString("")));	//$NON-NLS-1$
		reservedNames.addElement((decryptString("")));	//$NON-NLS-1$
		reservedNames.addElement((decryptString("")));	//$NON-NLS-1$
		reservedNames.addElement((decryptString(""))); 	//$NON-NLS-1$

		excludedTypes.addElement(stringClass == null ? stringClass = loadClass(decryptString("")) : stringClass);						//$NON-NLS-1$
		excludedTypes.addElement(numberClass == null ? numberClass = loadClass(decryptString("")) : numberClass);						//$NON-NLS-1$
		excludedTypes.addElement(objectClass == null ? objectClass = loadClass(decryptString("")) : objectClass);						//$NON-NLS-1$
		excludedTypes.addElement(booleanClass == null ? booleanClass = loadClass(decryptString("")) : booleanClass);					//$NON-NLS-1$

		// Map the known JDK class names to the IDL type equivalents.
		idlTypeNames.put(boolean.class, decryptString(""));		//$NON-NLS-1$
		idlTypeNames.put(byte.class, decryptString(""));			//$NON-NLS-1$
		idlTypeNames.put(short.class, decryptString(""));			//$NON-NLS-1$
		idlTypeNames.put(char.class, decryptString(""));			//$NON-NLS-1$
		idlTypeNames.put(int.class, decryptString(""));			//$NON-NLS-1$
		idlTypeNames.put(long.class, decryptString(""));			//$NON-NLS-1$
		idlTypeNames.put(float.class, decryptString(""));		//$NON-NLS-1$
		idlTypeNames.put(double.class, decryptString(""));		//$NON-NLS-1$
		idlTypeNames.put(stringClass == null ? stringClass = loadClass(decryptString("")) : stringClass, decryptString(""));	//$NON-NLS-1$ //$NON-NLS-2$
		idlTypeNames.put(objectClass == null ? objectClass = loadClass(decryptString("")) : objectClass, decryptString(""));	//$NON-NLS-1$
		idlTypeNames.put(numberClass == null ? numberClass = loadClass(decryptString("")) : numberClass, decryptString(""));	//$NON-NLS-1$
		idlTypeNames.put(booleanClass == null ? booleanClass = loadClass(decryptString("")) : booleanClass, decryptString(""));	//$NON-NLS-1$

		paramDeclTypes.put(boolean.class, decryptString("")); //$NON-NLS-1$
		paramDeclTypes.put(byte.class, decryptString(""));	//$NON-NLS-1$
		paramDeclTypes.put(short.class, decryptString(""));	//$NON-NLS-1$
		paramDeclTypes.put(char.class, decryptString(""));	//$NON-NLS-1$
		paramDeclTypes.put(int.class, decryptString("")); //$NON-NLS-1$
		paramDeclTypes.put(long.class, decryptString("")); //$NON-NLS-1$
		paramDeclTypes.put(float.class, decryptString("")); //$NON-NLS-1$
		paramDeclTypes.put(double.class, decryptString("")); //$NON-NLS-1$
		paramDeclTypes.put(stringClass == null ? stringClass = loadClass(decryptString("")) : stringClass, decryptString("")); //$NON-NLS-1$ //$NON-NLS-2$
		paramDeclTypes.put(objectClass == null ? objectClass = loadClass(decryptString("")) : objectClass, decryptString("")); //$NON-NLS-1$
		paramDeclTypes.put(numberClass == null ? numberClass = loadClass(decryptString("")) : numberClass, decryptString("")); //$NON-NLS-1$
		paramDeclTypes.put(booleanClass == null ? booleanClass = loadClass(decryptString("")) : booleanClass, decryptString("")); //$NON-NLS-1$

		comTypeCodes.put(void.class, decryptString(""));		//$NON-NLS-1$
		comTypeCodes.put(boolean.class, decryptString(""));	//$NON-NLS-1$
		comTypeCodes.put(byte.class, decryptString(""));		//$NON-NLS-1$
		comTypeCodes.put(short.class, "");		//$NON-NLS-1$
		comTypeCodes.put(char.class, "");		//$NON-NLS-1$
		comTypeCodes.put(int.class, "");		//$NON-NLS-1$
		comTypeCodes.put(long.class, "");		//$NON-NLS-1$
		comTypeCodes.put(float.class, "");			//$NON-NLS-1$
		comTypeCodes.put(double.class, "");		//$NON-NLS-1$
		comTypeCodes.put(stringClass == null ? stringClass = loadClass(decryptString("")) : stringClass, ""); //$NON-NLS-1$
		comTypeCodes.put(objectClass == null ? objectClass = loadClass(decryptString("")) : objectClass, decryptString(""));	//$NON-NLS-1$
		comTypeCodes.put(numberClass == null ? numberClass = loadClass(decryptString("")) : numberClass, ""); //$NON-NLS-1$
		comTypeCodes.put(booleanClass == null ? booleanClass = loadClass(decryptString("")) : booleanClass, decryptString(""));	//$NON-NLS-1$

		primitiveIdlNames.put(boolean.class, decryptString(""));								//$NON-NLS-1$
		primitiveIdlNames.put(byte.class, decryptString(""));									//$NON-NLS-1$
		primitiveIdlNames.put(short.class, decryptString(""));								//$NON-NLS-1$
		primitiveIdlNames.put(char.class, decryptString(""));									//$NON-NLS-1$
		primitiveIdlNames.put(int.class, decryptString(""));									//$NON-NLS-1$
		primitiveIdlNames.put(long.class, decryptString(""));									//$NON-NLS-1$
		primitiveIdlNames.put(float.class, decryptString(""));								//$NON-NLS-1$
		primitiveIdlNames.put(double.class, decryptString(""));								//$NON-NLS-1$

		fieldDeclTypes.put(boolean.class, decryptString(""));  		//$NON-NLS-1$
		fieldDeclTypes.put(byte.class, decryptString(""));  		//$NON-NLS-1$
		fieldDeclTypes.put(short.class, decryptString(""));    		//$NON-NLS-1$
		fieldDeclTypes.put(char.class, decryptString(""));    		//$NON-NLS-1$
		fieldDeclTypes.put(int.class, decryptString(""));     		//$NON-NLS-1$
		fieldDeclTypes.put(long.class, decryptString(""));    		//$NON-NLS-1$
		fieldDeclTypes.put(float.class, decryptString(""));    	//$NON-NLS-1$
		fieldDeclTypes.put(double.class, decryptString(""));   		//$NON-NLS-1$
		fieldDeclTypes.put(stringClass == null ? stringClass = loadClass(decryptString("")) : stringClass, decryptString(""));		//$NON-NLS-1$ //$NON-NLS-2$
		fieldDeclTypes.put(objectClass == null ? objectClass = loadClass(decryptString("")) : objectClass, decryptString(""));		//$NON-NLS-1$
		fieldDeclTypes.put(numberClass == null ? numberClass = loadClass(decryptString("")) : numberClass, decryptString(""));		//$NON-NLS-1$
		fieldDeclTypes.put(booleanClass == null ? booleanClass = loadClass(decryptString("")) : booleanClass, decryptString(""));	//$NON-NLS-1$

		// used for method return types
		returnTypeSuffixes.put(boolean.class, decryptString(""));	//$NON-NLS-1$
		returnTypeSuffixes.put(byte.class, "");			//$NON-NLS-1$
		returnTypeSuffixes.put(short.class, "");		//$NON-NLS-1$
		returnTypeSuffixes.put(char.class, "");			//$NON-NLS-1$
		returnTypeSuffixes.put(int.class, "");				//$NON-NLS-1$
		returnTypeSuffixes.put(long.class, "");			//$NON-NLS-1$
		returnTypeSuffixes.put(float.class, decryptString(""));		//$NON-NLS-1$
		returnTypeSuffixes.put(double.class, decryptString(""));	//$NON-NLS-1$
		returnTypeSuffixes.put(void.class, "");			//$NON-NLS-1$
	}

	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	private static String decryptString(String str)
	{
		char[] chars = str.toCharArray();
		for (int i = 0, l = chars.length; i < l; i++)
		{
			int key;			
			switch (i % 5)
			{
				case 0: key = 0x38; break;
				case 1: key = 0x51; break;
				case 2: key = 0x2F; break;
				case 3: key = 0x23; break;
				default: key = 0x5C;
			}
			chars[i] ^= key;
		}
		return new String(chars);
	}
}
