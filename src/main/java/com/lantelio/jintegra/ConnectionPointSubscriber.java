/*
 * Wraps a remote object reference and drives three calls on it through the connection-point
 * interface: subscribing a listener, unsubscribing one by cookie, and listing connections.
 * Subscribing sends an Advise call, finds the local proxy behind the object reference that call
 * returns, and attaches the listener to it. Unsubscribing finds the listener's proxy first, sends
 * UnAdvise, and then detaches the listener. Every constructor call first runs a one-time static
 * registration of a class with PDUManagerImpl.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Subscribes, unsubscribes and enumerates listeners on a remote
 * connection point.
 */
class ConnectionPointSubscriber {

    private StdObjRef objRef;

    void release(AuthInfo authInfo) {
        objRef.release(authInfo);
    }

    /**
     * Cached class handed to the registration; it is loaded through classFor on first use and
     * reused afterwards.
     */
    static Class pduManagerClass;

    private static boolean initPending = true;

    /**
     * Synchronized so that constructors running at the same time register at most once; the flag
     * is cleared only after registration returns, so a failed attempt is tried again on the next
     * construction.
     */
    protected static synchronized void init4() {
        if (initPending) {
            try {
                PDUManagerImpl.registerLicensedClass(pduManagerClass == null ?
                        (pduManagerClass = classFor(decode("")))
                        : pduManagerClass);
                initPending = false;
            } catch (Exception e) {
            }
        }
    }

    ConnectionPointSubscriber(StdObjRef objRef) throws IOException {
        init4();
        this.objRef = objRef;
    }

    /**
     * Subscribe a listener for source's events.  Returns the connection
     * cookie that will be used in later calls to the ConnectionPoint methods.
     */
    Long subscribe(Object source, Object listener, AuthInfo authInfo) throws IOException {
        Advise advise = new Advise(source);
        objRef.invoke(advise, ComConstants.IID_ICONNECTION_POINT, authInfo);

        // In native mode the returned reference is a NativeObjRef that holds its own proxy;
        // otherwise the proxy is looked up by the reference's local object.
        ObjectProxy proxy = null;
        if (Dispatch.isNativeMode())
            proxy = ((NativeObjRef)advise.getObjRef()).getObjectProxy();
        else
            proxy = ExporterRegistry.findProxy(advise.getObjRef().getLocalObject());
        // A missing proxy only logs a warning, and the cookie is still returned to the caller.
        if (proxy == null) {
            Log.warn(Messages.translate(Messages.CANNOT_FIND_OBJECT_PROXY,
                    advise.getObjRef()));
        } else
            proxy.setListener(listener);

        return new Long(advise.getResult());
    }

    /**
     * Unsubscribe a listener from source's events.  Cookie is the connection
     * cookie from a previous subscribe request.
     */
    void unsubscribe(Long cookie, Object listener, AuthInfo authInfo) throws IOException {
        ObjectProxy proxy = null;
        if (Dispatch.isNativeMode()) {
            proxy = NativeObjectProxy.proxyFor(listener);
        } else
            proxy = ExporterRegistry.findProxy(listener);
        // With no proxy the method returns before UnAdvise is sent, so the remote subscription is
        // left in place.
        if (proxy == null) {
            Log.warn(Messages.translate(Messages.ATTEMPT_TO_UNSUBSCRIBE_FROM_UNKNOWN_LISTENER,
                    listener));
            return;
        }

        UnAdvise unadv = new UnAdvise(cookie);
        objRef.invoke(unadv, ComConstants.IID_ICONNECTION_POINT, authInfo);

        // The listener is detached only after invoke returns; if the remote call throws, the proxy
        // keeps it.
        proxy.setListener(null);
    }

    ConnectionPointEnum enumerateConnections(AuthInfo authInfo) throws IOException {
        EnumConnectionPointsRpc enumCP = new EnumConnectionPointsRpc();
        objRef.invoke(enumCP, ComConstants.IID_ICONNECTION_POINT, authInfo);
        // The enumerator is built from the object reference returned by the call and reuses the
        // same authInfo.
        return new ConnectionPointEnum(enumCP.getObjRef(), authInfo);
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so it can be called
     * inside field-caching expressions without a try block.
     */
    static Class classFor(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static String decode(String x) {
        char chars[] = x.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++)
            chars[i] = (char)(chars[i] ^ ("(4:@\u0013".toCharArray())[i % 5]);
        return new String(chars);
    }
}
