package com.lantelio.jintegra;

import java.io.IOException;

/* package */ class ObjectMarshalerProxy {

	private ObjectExporter delegate;

	/* package */ ObjectMarshalerProxy(ObjectExporter aDelegate) {
		delegate = aDelegate;
	}

	/* package */int fetchConnections(Object anObject, long[] iids, StdObjRef[] refs) throws IOException {
		return delegate.collectRefs(anObject, iids, refs);
	}

	/* package */void release(Object o) {
		delegate.removeEnumerator(o);
	}

}
