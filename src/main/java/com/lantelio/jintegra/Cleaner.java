package com.lantelio.jintegra;

/**
 * Releases references to COM objects, and passes on the notices of
 * exported objects no longer referenced.
 */
public final class Cleaner
{
	/**
	 * Releases the references held by a Dispatch or an object reference.
	 */
	public static void release(Object o)
	{
		// A Dispatch is released through its reference. Anything that is not a StdObjRef is only
		// logged, never thrown.
		if (o instanceof Dispatch)
			o = ((Dispatch)o).getObjRef();
		// A null AuthInfo is passed here, whereas Dispatch.release passes the proxy's own
		// credentials.
		if (o instanceof StdObjRef)
			((StdObjRef)o).release(null);
		else
			Log.warn(Messages.translate(Messages.OBJECT_TO_RELEASE_IS_NOT_REMOTE_OBJECT, o));
	}

	/** Releases every reference to remote objects this process holds (at shutdown). */
	static void releaseAll()
	{
		RemoteOxidResolver.shutdownAll();
	}

	/** Adds a listener told of each exported object no longer referenced. */
	static void addUnreferencedListener(Unreferenced listener)
	{
		UnreferencedNotifier.addListener(listener);
	}
}
