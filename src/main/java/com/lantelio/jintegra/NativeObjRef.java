package com.lantelio.jintegra;

/**
 * A reference to an object exported through a native thunk (native mode):
 * the native library marshals it, Java keeps only the thunk's id.
 */
class NativeObjRef extends StdObjRef
{
	long thunkId;

	NativeObjRef(String iid, int flags, long thunkId)
	{
		super(thunkId, 0, null, null);
		this.thunkId = thunkId;
	}

	/** The proxy that serves the object of this thunk. */
	ObjectProxy getObjectProxy()
	{
		// Looked up in the native library on each call, from the id alone.
		return NativeObjectProxy.proxyForThunk(thunkId);
	}
}
