package com.lantelio.jintegra;

/** Implemented by the Java proxies of COM objects. */
public interface RemoteObjRef {
	/** The Dispatch through which the proxy calls its COM object. */
	Dispatch getJintegraDispatch();
}
