package com.lantelio.jintegra;

/**
 * Native mode's side of exported Java objects: a native library keeps the
 * thunks that stand for them and their proxies. Native mode is off unless
 * Dispatch.isNativeMode(); only registerLicensedClass runs in Java mode.
 */
final class NativeObjectProxy
{
	/** Only the native library keeps the licensed class: nothing to do in Java mode. */
	static void registerLicensedClass(Class clazz)
	{
	}

	/** The proxy of an object exported through a native thunk. */
	static native ObjectProxy proxyFor(Object instance);

	/** Makes (or finds) the native thunk of an object for an interface; 0 if none. */
	static native long thunkFor(Object instance, String iid);

	/** The proxy of a native thunk. */
	static native ObjectProxy proxyForThunk(long thunkId);
}
