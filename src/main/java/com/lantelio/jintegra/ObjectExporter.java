package com.lantelio.jintegra;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Wraps object references in Dispatch proxies, registers them with
 * an owner object and keeps them under numeric ids.
 */
final class ObjectExporter
{
    /**
     * The IPID of the connection point, returned by <code>getIpid</code>.
     */
    Object ipid;

    /**
     * The interface id of this exporter.
     */
    Uuid iid;

    /**
     * The object on which the register and release methods are invoked.
     */
    Object owner;

    /**
     * Method invoked on the owner to register an exported Dispatch.
     */
    Method exportMethod;

    /**
     * Method invoked on the owner to unregister a Dispatch.
     */
    Method releaseMethod;

    /**
     * Constructor of the Dispatch proxy class.
     */
    Constructor proxyConstructor;

    /**
     * Exported <code>Dispatch</code> instances, keyed by id.
     */
    Hashtable dispatchesById = new Hashtable();

    /**
     * Key enumerations in progress, keyed by client.
     */
    Hashtable enumerators = new Hashtable();

    /**
     * Id used for mapping <code>Dispatch</code> instances.
     */
    static long nextId = 1;

    /**
     * Returns the IPID of this instance.
     * @return The IPID.
     */
    Object getIpid()
    {
        return ipid;
    }

    /**
     * Returns the interface id of this instance.
     * @return The interfaceid.
     */
    Uuid getIid()
    {
        return iid;
    }
    
    /**
     * Construct a new ObjectExporter
     */
    ObjectExporter(Object owner,
				   Method exportMethod, Method releaseMethod,
				   String dispatchName,
				   Object ipid, Uuid iid)
        throws ClassNotFoundException, NoSuchMethodException
    {
        this(owner, exportMethod, releaseMethod,
			 Class.forName(dispatchName + decode("")),
			 ipid, iid);
    }

    static Class cachedClass = Object.class;
    
    ObjectExporter(Object owner,
				   Method exportMethod, Method releaseMethod,
				   Class dispatchClass,
				   Object ipid, Uuid iid)
        throws NoSuchMethodException
    {
        this.owner = owner;
        this.exportMethod = exportMethod;
        this.releaseMethod = releaseMethod;
		this.ipid = ipid;
		this.iid = iid;
        proxyConstructor = dispatchClass.getConstructor(cachedClass == null ? (cachedClass = loadClass(decode(""))): cachedClass);
    }

    /* build a Dispatch wrapper around a stdobjref and make it available
     * for remote calls
     */
    long exportRef(StdObjRef objref)
        throws InstantiationException,
               IllegalAccessException,
               InvocationTargetException
    {
        Object [] param = { objref };
        Dispatch dispatch =(Dispatch)proxyConstructor.newInstance(param);

        try
        {
			dispatch.queryInterface();

			if (dispatch.getObjRef() != objref)
			{
				Cleaner.release(objref);
			}

        }
        catch (java.io.IOException e)
        {
			;
        }
        long id;
        param[0] = dispatch;
        // register the Dispatch with the owner
        exportMethod.invoke(owner, param);
        id = nextId++;
        dispatchesById.put(new Long(id), dispatch);
        return id;
    }

    /* give up local access and remote accessibility for a Dispatch wrapper
     * around a STDOBJREF
     */
    Dispatch releaseDispatch(long id)
        throws IllegalAccessException,
               InvocationTargetException
    {
        Dispatch dispatch = (Dispatch)dispatchesById.remove(new Long(id));
        // unregister the Dispatch from the owner
        Object [] param = { dispatch };
        releaseMethod.invoke(owner, param);
        Cleaner.release(dispatch);
        return dispatch;
    }

    /**
     * Collect registered STDOBJREFs up to the length of the arrays,
     * continuing the client's enumeration from a previous call.
     */
    int collectRefs(Object client, long [] ids, StdObjRef [] stdobjrefs)
        throws java.io.IOException
    {
        int i = 0;

        Enumeration e = (Enumeration)enumerators.get(client);

        // start a new enumeration for a client that has none
        if (e == null)
        {
            e = dispatchesById.keys();
            enumerators.put(client, e);
        }
        while (i < ids.length)
        {
            if (!e.hasMoreElements())
                return i;
            Long key = (Long)e.nextElement();
            Dispatch dispatch = (Dispatch)dispatchesById.get(key);
            if (dispatch == null)
                continue;
            ids[i] = key.longValue();
            stdobjrefs[i] = dispatch.getObjRef();
            i++;
        }
        return ids.length;
    }

    /**
     * Designate that the input client is through collecting STDOBJREFs.
     */
    void removeEnumerator(Object client)
    {
        enumerators.remove(client);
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
    
    private static String decode(String data)
    {
        char [] c = data.toCharArray();
        for (int i = 0, n = c.length; i < n; i++) {
            switch (i%5) {
            case 0:
                c[i] = (char)(((int)c[i])^105);
                break;
            case 1:
                c[i] = (char)(((int)c[i])^5);
                break;
            case 2:
                c[i] = (char)(((int)c[i])^68);
                break;
            case 3:
                c[i] = (char)(((int)c[i])^52);
                break;
            default:
                c[i] = (char)(((int)c[i])^87);
            }
        }
        return new String(c);
    }
}
