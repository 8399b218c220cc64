package com.lantelio.jintegra;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The side of an exported Java object that COM clients call: IDispatch on
 * the object (its public methods and bean properties, by name and
 * DISPID), the calls of custom interfaces, and the lookups its connection
 * points need.
 */
abstract class ObjectProxy
{
	/** The exported Java object. */
	Object target;

	/** The thread context the object's calls run in. */
	Object liaison;

	/** When set, the object invoked in place of the target (an event listener). */
	private Object listener;

	/**
	 * Time after which the proxy disconnects (0: not counting, -1: done).
	 */
	long countZeroTime = 0;

	/** How long an object stays exported after its last reference but one is released. */
	static long gracePeriod = 0;

	/** Connection points by interface id. */
	Hashtable connectionPointsByIid = new Hashtable();

	/** Objects that serve an interface in place of the target, by interface id. */
	private Hashtable intermediaries = new Hashtable();

	/** The IDispatch members of the invoked object: index + 1 is the DISPID. */
	private Vector dispatchNames;
	private Hashtable dispatchMembers;
	private Class dispatchClass;

	ObjectProxy(Object implementation, Object liaison)
	{
		this.target = implementation;
		this.liaison = liaison;
	}

	Object getInstance()
	{
		return target;
	}

	Object getThreadContext()
	{
		return liaison;
	}

	/** Lets the calls go to the given object (a listener) in place of the target. */
	void setListener(Object listener)
	{
		this.listener = listener;
	}

	/** Drops the object's references: called when its grace period has run out. */
	abstract void disconnect();

	/** Lets intermediary serve the calls of the interface iid. */
	void addIntermediary(Uuid iid, Object intermediary)
	{
		intermediaries.put(iid, intermediary);
	}

	private Object invokedObject()
	{
		return listener != null ? listener : target;
	}

	/**
	 * The members of the invoked object's class by upper-case name, each a
	 * Vector of its public methods, and the bean property of that name.
	 */
	private synchronized Hashtable members()
	{
		Class c = invokedObject().getClass();
		// The table is rebuilt when the invoked object's class changes, as after setListener, and
		// the DISPIDs then follow the new class.
		if (dispatchMembers != null && dispatchClass == c)
			return dispatchMembers;
		Hashtable table = new Hashtable();
		Method[] methods = c.getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			// Overloads share one entry, and so do names that differ only in case.
			Object[] member = member(table, methods[i].getName());
			((Vector)member[0]).addElement(methods[i]);
		}
		// If introspection fails, the entries keep their methods but get no property.
		try
		{
			PropertyDescriptor[] props = Introspector.getBeanInfo(c).getPropertyDescriptors();
			for (int i = 0; i < props.length; i++)
				member(table, props[i].getName())[1] = props[i];
		}
		catch (IntrospectionException e)
		{
		}
		Vector names = new Vector();
		for (Enumeration e = table.keys(); e.hasMoreElements();)
			names.addElement(e.nextElement());
		// Sorted upper-case names fix the DISPIDs for a class: with members A and B, A is 1 and B
		// is 2.
		java.util.Collections.sort(names);
		dispatchNames = names;
		dispatchMembers = table;
		dispatchClass = c;
		return table;
	}

	private static Object[] member(Hashtable table, String name)
	{
		String key = name.toUpperCase();
		Object[] member = (Object[])table.get(key);
		if (member == null)
		{
			member = new Object[] { new Vector(), null };
			table.put(key, member);
		}
		return member;
	}

	/**
	 * The DISPID of a member (method or property) of the invoked object,
	 * by its upper-case name; -1 when it has none.
	 */
	synchronized int getIdOfName(String name)
	{
		members();
		// name must already be upper case, because the lookup compares exactly.
		int i = dispatchNames.indexOf(name);
		return i == -1 ? -1 : i + 1;
	}

	/**
	 * IDispatch::Invoke: gets or puts a property, or calls a method, of the
	 * invoked object.
	 *
	 * @param dispatchId the member's DISPID
	 * @param flags DISPATCH_METHOD (1), _PROPERTYGET (2), _PROPERTYPUT (4), _PROPERTYPUTREF (8)
	 * @param vs the arguments, first first
	 * @return the result, or null
	 * @throws AutomationException the exception of the Java member, or
	 *         DISP_E_MEMBERNOTFOUND, DISP_E_BADPARAMCOUNT, DISP_E_TYPEMISMATCH
	 */
	Variant performIDispatchInvoke(int dispatchId, long flags, Variant[] vs)
		throws AutomationException
	{
		Hashtable table = members();
		Object[] member = null;
		synchronized (this)
		{
			// members() may have rebuilt the names, so they are read under the lock.
			if (dispatchId >= 1 && dispatchId <= dispatchNames.size())
				member = (Object[])table.get(dispatchNames.elementAt(dispatchId - 1));
		}
		if (member == null)
			throw new AutomationException(0x80020003L);

		Object on = invokedObject();
		PropertyDescriptor prop = (PropertyDescriptor)member[1];
		Method m = null;
		// Flags 12 (put or putref) with one argument pick the setter, and flag 2 with no arguments
		// picks the getter; otherwise a method is looked up.
		if (prop != null && (flags & 12) != 0 && vs.length == 1)
			m = prop.getWriteMethod();
		else if (prop != null && (flags & 2) != 0 && vs.length == 0)
			m = prop.getReadMethod();
		if (m == null)
		{
			Vector methods = (Vector)member[0];
			// The first method with the same argument count wins; getMethods gives no fixed order,
			// so the pick among such overloads is not fixed.
			for (int i = 0; i < methods.size() && m == null; i++)
			{
				Method candidate = (Method)methods.elementAt(i);
				if (candidate.getParameterTypes().length == vs.length)
					m = candidate;
			}
			// No method at all gives DISP_E_MEMBERNOTFOUND; methods with another argument count
			// give DISP_E_BADPARAMCOUNT.
			if (m == null)
				throw new AutomationException(methods.size() == 0 ? 0x80020003L : 0x8002000EL);
		}

		Class[] types = m.getParameterTypes();
		Object[] args = new Object[types.length];
		// Arguments are matched by position, and a null variant passes null.
		for (int i = 0; i < types.length; i++)
			args[i] = vs[i] == null ? null : vs[i].toJava(types[i]);
		try
		{
			Object result = m.invoke(on, args);
			// A void method returns null rather than an empty variant.
			return m.getReturnType() == Void.TYPE ? null : Variant.fromJava(null, result);
		}
		catch (InvocationTargetException e)
		{
			throw AutomationException.wrap(e);
		}
		catch (IllegalAccessException e)
		{
			throw AutomationException.wrap(e);
		}
		catch (IllegalArgumentException e)
		{
			// The converted arguments did not fit the method's parameter types.
			throw new AutomationException(0x80020005L);
		}
	}

	/**
	 * Calls the Java method that serves a member of a custom interface, on
	 * the interface's intermediary if it has one, else on the target.
	 */
	Object invokeMember(InterfaceDesc idesc, int method, Object[] arguments)
		throws AutomationException, java.io.IOException
	{
		MemberDesc md = idesc.getMember(method);
		// An intermediary for the interface takes precedence over both the listener and the
		// target.
		Object on = intermediaries.get(idesc.iid);
		if (on == null)
			on = invokedObject();
		try
		{
			// Only public methods are found; any failure, including a missing method, comes back
			// wrapped.
			return on.getClass().getMethod(md.name, md.paramTypes).invoke(on, arguments);
		}
		catch (Exception e)
		{
			throw AutomationException.wrap(e);
		}
	}

	/**
	 * Makes sure the description of an interface of the target is there:
	 * initialises the target's class and the interfaces it implements, whose
	 * loading registers their descriptions.
	 */
	void prepareInterface(Uuid iid)
	{
		for (Class c = target.getClass(); c != null; c = c.getSuperclass())
		{
			Class[] itfs = c.getInterfaces();
			for (int i = 0; i < itfs.length; i++)
			{
				// Each directly implemented interface is loaded with initialisation; one that
				// fails to load is skipped and the rest still load.
				try
					{ Class.forName(itfs[i].getName(), true, itfs[i].getClassLoader()); }
				catch (Throwable t) { }
			}
		}
	}

	/** The Java type described for an interface id, by name; null when none is. */
	String getInterfaceName(Uuid iid)
	{
		InterfaceDesc desc = InterfaceDesc.forIid(iid);
		return desc == null ? null : desc.targetClass.getName();
	}

	/**
	 * The Dispatch class of the given name (the proxy through which the
	 * events of a connection point reach a COM client); null when the name
	 * names none.
	 */
	java.lang.Class findConnectionPointClass(String interfaceName)
	{
		if (interfaceName == null)
			return null;
		try
		{
			// Loaded with the class loader of this class.
			Class c = Class.forName(interfaceName);
			return Dispatch.class.isAssignableFrom(c) ? c : null;
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
	}

	/** The listener type a connection point's Dispatch class implements (null for null). */
	Class resolveSinkType(Class pointClass)
	{
		if (pointClass == null)
			return null;
		Class[] itfs = pointClass.getInterfaces();
		// Takes the first directly implemented interface in declaration order, or the class itself
		// when it implements none.
		return itfs.length == 0 ? pointClass : itfs[0];
	}

	private EventSetDescriptor[] eventSets()
	{
		try
		{
			return Introspector.getBeanInfo(target.getClass()).getEventSetDescriptors();
		}
		catch (IntrospectionException e)
		{
			// When introspection fails there are no event sets, so both lookups return null.
			return new EventSetDescriptor[0];
		}
	}

	/**
	 * The target's method that adds a listener of the given type (or, with
	 * no type, of the type of the given name); null when it has none.
	 */
	Method findRegistrationMethod(String interfaceName, Class sinkType)
	{
		EventSetDescriptor[] sets = eventSets();
		for (int i = 0; i < sets.length; i++)
		{
			Class type = sets[i].getListenerType();
			// With a sink type, this picks the first event set whose listener type the sink type
			// can be assigned to; without one, the listener type must match by full name.
			if (sinkType != null ? type.isAssignableFrom(sinkType) : type.getName().equals(interfaceName))
				return sets[i].getAddListenerMethod();
		}
		return null;
	}

	/** The target's method that removes the listeners the given method adds. */
	Method findUnregistrationMethod(Method registrationMethod)
	{
		EventSetDescriptor[] sets = eventSets();
		for (int i = 0; i < sets.length; i++)
		{
			// Matches the event set by its add method; null when no event set has it.
			if (sets[i].getAddListenerMethod().equals(registrationMethod))
				return sets[i].getRemoveListenerMethod();
		}
		return null;
	}
}
