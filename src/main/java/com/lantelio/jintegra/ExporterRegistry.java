package com.lantelio.jintegra;

import com.dorrotor.license.LicenseException;
import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;
import com.lantelio.spi.Executor;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Manages stubs exported to other peers.
 */
class ExporterRegistry
{
    private static Hashtable   stubsById = new Hashtable();
    private static Hashtable   stubsByUuid = new Hashtable();
    private static Uuid startupUuid  = new Uuid();
    private static long startTimeMillis = System.currentTimeMillis();

    private int printRequests = 0;
    private static volatile int requestId = 0;

    private static Executor apartment = null;

    // licensing stuff
    private static boolean licensed = false;

    // to check if an export should be allowed
    private static ObjectExportChecker  exportChecker = null;
    static
    {
        apartment = Dispatch.getExecutor();
    }

    /**
     * Returns a string describing the exporter's current state.
     */
    static String getStats()
    {
        return unscramble("") + stubsById.size() + unscramble("") + stubsByUuid.size();
    }

    /**
     * Checks the license.
     */
    protected static synchronized void verifyLicense(Class caller)
    {
        //check callers name
        if (!caller.getName().startsWith(unscramble("")))
            throw new LicenseException(unscramble(""));
        licensed = true;
    }
   
    /**
     * Accepts a debug stream; currently ignored.
     */
    static void setDebugStream(java.io.PrintStream s)
    {
    }

    /**
     * Sets an object that will be consulted to veritfy whether or
     * not objects being exported should be allowed, or throw a
     * security exception. Only one checker can be installed
     * at a time.
     */
    static synchronized void setExportChecker(ObjectExportChecker checker)
      throws SecurityException
    {
        if (exportChecker == null)
            exportChecker = checker;
        else throw new SecurityException(Messages.OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED);
    }


    /**
     * Starts the regular expiry of server objects.
     */
    static void initialize()
    {
        Dispatch.getScheduler().executeRepeatedly(new Executable()
        {
            public void execute()
            {
                expireStubs();
                releaseIdleProxies();
            }
        }, ComConstants.PONG_SLEEP_INTERVAL_MILLIS);
    }

    /**
     * Dereferences an object.
     */
    static Object deref(StdObjRef objref)
    {
        if (objref == null)
            return null;
        return objref.dereference();
    }

    /**
     * Returns the time at which the registry was loaded.
     */
    static long getStartTime()
    {
        return startTimeMillis;
    }

    /**
     * Adds a stub to the exporter registry.
     */
    static void putStubByUuid(Uuid uuid, ServerObject stub)
    {
        stubsByUuid.put(uuid, stub);
    }

    static void putStubById(long stubId, ServerObject stub)
    {
        stubsById.put(new Long(stubId), stub);
    }

    /**
     * Removes a stub from the exporter registry.
     */
    static void removeStubByUuid(Uuid uuid)
    {
        stubsByUuid.remove(uuid);
    }

    static void removeStubById(long stubId)
    {
        stubsById.remove(new Long(stubId));
    }

    /**
     * Returns the Uuid generated when the registry was loaded.
     */
    static Uuid getStartupUuid()
    {
        return startupUuid;
    }

    /**
     * Retrieves a stub from the exporter registry, using the
     * specified Uuid as a key.
     */
    static ServerObject getStubByUuid(Uuid id)
    {
        return (ServerObject) stubsByUuid.get(id);
    }

    static ServerObject getStubById(Long id)
    {
        return (ServerObject) stubsById.get(id);
    }

    /**
     * The network address requests/replies are received from.
     */
    private static NetworkAddress context = null;
    static NetworkAddress getContext() { return context; }

    /**
     * Creates a new ExporterRegistry for the specified network address.
     */
    ExporterRegistry(NetworkAddress ctx)
    {
        context = ctx;
    }

    /**
     * Schedules a new RequestTask for the given request.
     */
    void scheduleCall(ServerConnection conn, NDRReader request, int opNum, long callId, int contextId, Uuid ipid, Uuid clientId, int hasAuthTrailer, CallerCredentials credentials, PrintStream out)
    {
        NDRWriter response = new NDRWriter(true, out);
        response.setAligned(true);
        RequestTask task = new RequestTask(this, conn, request, response, opNum, callId, contextId, ipid, clientId, hasAuthTrailer, credentials);
        RequestTask.dispatchRequest(task);
    }

    /**
     * Handles the IRemUnknown interface's RemQueryInterface method.
     */
    void handleRemQueryInterface(NDRReader request, NDRWriter response)
      throws IOException
    {
        // Get the Uuid of the object to resolve
        request.begin(unscramble(""));
        Uuid ipid = request.readUuid(unscramble(""), unscramble(""));

        // Get the refs we're supposed to return
        request.readUInt32(unscramble(""), unscramble(""));
        int cRefs = request.readInt32(unscramble(""), unscramble(""));
        request.readUInt32(unscramble(""), unscramble(""));
        if (cRefs < 0)
            throw new IOException("Invalid interface count: " + cRefs);
        Vector iidList = new Vector();

        for (int i = 0; i < cRefs; i++)
        {
            iidList.addElement(request.readUuid(unscramble(""), unscramble("") + i + ""));
        }
        request.end();
        Uuid[] iids = new Uuid[iidList.size()];
        iidList.copyInto(iids);

        // Write response
        response.begin(unscramble(""));
        response.begin(unscramble(""));
        ServerObject stub = getStubByUuid(ipid);
        if (stub != null)
        {
            response.writeUInt32(response.nextReferentId(), unscramble(""), unscramble(""));
            response.writeUInt32((long) cRefs, unscramble(""), unscramble(""));

            boolean noneFound = true, allFound = true;
            for (int i = 0; i < cRefs; i++)
            {
                StdObjRef ref = stub.getInterfacePointer(iids[i]);
                if (ref != null)
                {
                    // All is well, write it out
                    response.writeUInt32(0, unscramble(""), unscramble(""));
                    response.writeUInt32(response.nextReferentId(), unscramble(""), unscramble(""));
                    ref.write(response); // write objref
                    noneFound = false;
                }
                else
                {
                    Object[] args = { ipid, stub, iids[i] };
                    Log.log(Log.LEVEL_WARN,
                            Messages.translate(
                                    Messages.IREM_UNKNOWN_IID_NOT_SUPPORTED, args ));

                    response.writeUInt32(2147500034L, unscramble(""), unscramble(""));
                    response.align(8);
                    response.writeUInt32(0, unscramble(""), unscramble(""));
                    response.writeUInt32(0, unscramble(""), unscramble(""));
                    response.writeInt32(0, unscramble(""), unscramble(""));
                    response.writeInt32(0, unscramble(""), unscramble(""));
                    response.writeUuid(ComConstants.NULL_UUID, unscramble(""));
                    allFound = false;
                }
            }

            // S_OK if every interface was found, E_NOINTERFACE if none was, S_FALSE otherwise
            long hr = 1;
            if (allFound)
                hr = 0;
            else if (noneFound)
                hr = 2147500034L;
            response.writeUInt32(hr, unscramble(""), unscramble(""));
        }
        else
        {
            Log.log(Log.LEVEL_WARN,
                    Messages.translate(
                            Messages.IREM_UNKNOWN_RECEIVED_ON_UNKNOWN_IPID,
                            unscramble(""), ipid));

            // The proxy is referring to an unknown stub, report a failure.
            response.writeUInt32(0, unscramble(""), unscramble(""));
            response.writeUInt32(2147549460L, unscramble(""), unscramble(""));
        }
        response.end();
        response.end();
    }

    /**
     * Handles the IRemUnknown interface's RemAddRef method.
     */
    void handleRemAddRef(NDRReader request, NDRWriter response)
      throws IOException
    {
        // Get IPIDs we have to addref
        request.begin(unscramble(""));
        int cInterfaceRefs = request.readInt32(unscramble(""), unscramble(""));
        request.readUInt32(unscramble(""), unscramble(""));

        if (cInterfaceRefs < 0)
            throw new IOException("Invalid interface count: " + cInterfaceRefs);

        // Read bytes
        Vector hrList = new Vector();
        for (int i = 0; i < cInterfaceRefs; i++)
        {
           request.begin(unscramble("") + i + "");
           Uuid ipid = request.readUuid(unscramble(""), unscramble(""));
           long cPublicRefs = request.readUInt32(unscramble(""), unscramble(""));
           request.readUInt32(unscramble(""), unscramble(""));

           ServerObject stub = getStubByUuid(ipid);
           if (stub != null)
           {
              hrList.addElement(new Long(0));
              stub.addReferences((int)cPublicRefs);
           } else
           {
              // Addref'ing a stub that doesn't exist, set a failure
              Log.log(Log.LEVEL_WARN,
                      Messages.translate(
                              Messages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID,
                              unscramble(""), ipid));
              hrList.addElement(new Long(1));
           }
           request.end();
        }
        request.end();
        long[] hrs = new long[hrList.size()];
        for (int i = 0; i < hrs.length; i++)
           hrs[i] = ((Long) hrList.elementAt(i)).longValue();

        // Write HRs
        response.begin(unscramble(""));
        response.writeUInt32((long) hrs.length, unscramble(""), unscramble(""));
        for (int i = 0; i < hrs.length; i++)
           response.writeUInt32(hrs[i], unscramble(""), unscramble("") + i + "");

        response.writeUInt32(0, unscramble(""), unscramble(""));
        response.end();
    }

    /**
     * Handles the IRemUnknown interface's RemRelease method.
     */
    void handleRemRelease(NDRReader request, NDRWriter response)
      throws IOException
    {
        // Get IPIDs we have to release
        request.begin(unscramble(""));
        int cInterfaceRefs = request.readInt32(unscramble(""), unscramble(""));
        request.readUInt32(unscramble(""), unscramble(""));

        if (cInterfaceRefs < 0)
            throw new IOException("Invalid interface count: " + cInterfaceRefs);

        Vector hrList = new Vector();

        // Read bytes
        for (int i = 0; i < cInterfaceRefs; i++)
        {
           request.begin(unscramble("") + i + "");
           Uuid ipid = request.readUuid(unscramble(""), unscramble(""));
           long cPublicRefs = request.readUInt32(unscramble(""), unscramble(""));
           request.readUInt32(unscramble(""), unscramble(""));

           ServerObject stub = getStubByUuid(ipid);
           if (stub != null)
           {
                hrList.addElement(new Long(0));
                synchronized (exportTable)
                {
                    stub.releaseReferences((int) cPublicRefs);
                }
           }
           else
           {
              // Releasing a stub that doesn't exist, set a failure
              Log.log(Log.LEVEL_WARN,
                      Messages.translate(
                              Messages.IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID,
                              unscramble(""), ipid));
              hrList.addElement(new Long(1));
           }
           request.end();
        }
        request.end();
        long[] hrs = new long[hrList.size()];
        for (int i = 0; i < hrs.length; i++)
           hrs[i] = ((Long) hrList.elementAt(i)).longValue();

        // Write back HRs
        response.begin(unscramble(""));

        for (int i = 0; i < hrs.length; i++)
           response.writeUInt32(hrs[i], unscramble(""), unscramble("") + i + "");

        response.writeUInt32(0, unscramble(""), unscramble(""));
        response.end();
    }

    // Used internally to hold class/object->stub lookups
    static JHashtable exportTable = new JHashtable();

    /**
     * Removes an entry from the export table.
     */
    static void removeExport(Object instance)
    {
        exportTable.remove(instance);
    }

    /**
     * Gets the ObjectProxy interface assigned to a given object.
     */
    static ObjectProxy getProxy(Object instance)
    {
        if (Dispatch.isNativeMode())
        {
            return NativeObjectProxy.proxyFor(instance);
        }
        else
        {
            return (ObjectProxy) exportTable.get(instance);
        }
    }

    static ObjectProxy findProxy(Object instance) { return getProxy(instance); }

    /**
     * Associates a ServerObject with an object instance so that
     * it may be found later if the object is exported as a a
     * parameter in another call.
     */
    static void putExport(Object instance, ServerObject stub)
    {
        exportTable.put(instance, stub);
    }

    /**
     * Generates an OBJREF that can be used to represent the specified object
     * to another COM component, given the specified target IID.
     */
    static StdObjRef marshal(Object instance, Uuid iid, AuthInfo authInfo)
      throws IOException
    {
        ServerObject so = null;
        StdObjRef objRef = null;

        // first check to see if we are exporting an object that is already a remote object
        // reference, if so, we want to behave as if this object was exported.
        if (instance instanceof RemoteObjRef)
        {
            objRef = ((RemoteObjRef)instance).getJintegraDispatch().getObjRef();
            if (objRef != null)
            {
                return objRef.forInterface(iid, authInfo);
            }
        }
        else if (instance instanceof Dispatch &&
                 ((Dispatch)instance).getObjRef() != null)
        {
            objRef = ((Dispatch)instance).getObjRef();
            return objRef.forInterface(iid, authInfo);
        }
        else if (instance instanceof StdObjRef)
        {
            objRef = (StdObjRef)instance;
            return objRef.forInterface(iid, authInfo);
        }

        // ok, this is a "real" object to export

        if (Dispatch.isNativeMode())
        {
            if (null == iid)
                iid = ComConstants.IID_IDISPATCH;

            long thunkId = NativeObjectProxy.thunkFor(instance,
                    iid.toString());
            if (thunkId == 0)
                return null;
            return new NativeObjRef(iid.toString(), 0, thunkId);
        }

        try
        {
            synchronized(exportTable)
            {
                // Get the StubInstance that this object is represented
                // externally by, creating it if necessary.
                so = (ServerObject)exportTable.get(instance);
                if (so == null)
                {
                    so = createExport(instance);
                }
                else
                {
                    // an object can be exported multiple times, if that happens,
                    // we need to add a reference count for each time it is
                    // exported
                    so.addReferences(1);
                }
            }

            if (iid == null)
            {
                // Create an OBJREF that mentions all interfaces we support
                return so.createStdObjRef();
            }
            else
            {
                // Create an OBJREF for the given interface
                return so.getInterfacePointer(iid);
            }
        } finally
        {
            if (so != null)
            {
                // balance the reference count for this export
                so.releaseReferences(1);
            }
        }
    }

    /**
     * Creates the stub object instance.
     */
    private static ServerObject createExport(Object instance)
      throws CodedIOException
    {
        ServerObject so = null;

        // If an exportChecker is installed, we ask it to see if
        // we are allowed to export this object.
        if (exportChecker != null && ! exportChecker.exportAllowed(instance) )
            throw new CodedIOException(2147549467L);

        Object ctx = apartment.getCurrentThreadContext();
        if (ctx == null)
            ctx = ThreadGate.defaultContext();
        so = new ServerObject(instance, ctx);
        exportTable.put(instance, so);

        return so;
    }

    /**
     * Is called regularly to expire server objects.
     */
    static void expireStubs()
    {
        long now = System.currentTimeMillis();

        for (Enumeration en = exportTable.elements(); en.hasMoreElements(); )
        {
            ServerObject obj = (ServerObject)en.nextElement();
            Object val = obj.getInstance();
            // Jvm entries are never expired
            if (!(val instanceof Jvm))
            {
                obj.getRemainingLifetime(now);
            }
        }
    }

    /**
     * Called regularly to schedule disconnect
     */
    static void releaseIdleProxies()
    {
        long timeMillis = System.currentTimeMillis();

        for (Enumeration e = exportTable.elements(); e.hasMoreElements(); )
        {
            ObjectProxy proxy = (ObjectProxy)e.nextElement();
            synchronized (proxy)
            {
                if (proxy.countZeroTime != -1 &&
                    proxy.countZeroTime != 0 &&
                    proxy.countZeroTime < timeMillis)
                {
                    proxy.countZeroTime = -1;
                    proxy.disconnect();
                }
            }
        }
    }

    /**
     * Decodes an obfuscated string literal.
     */
    private static String unscramble(String s)
    {
        char[] chars = s.toCharArray();
        int length = chars.length;
        for (int i = 0; i < length; i++)
        {
            char c = chars[i];
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 112;
                    break;
                case 1:
                    mask = 11;
                    break;
                case 2:
                    mask = 61;
                    break;
                case 3:
                    mask = 59;
                    break;
                default:
                    mask = 23;
                    break;
            }
            chars[i] = (char) (c ^ mask);
        }
        return new String(chars);
    }

}
