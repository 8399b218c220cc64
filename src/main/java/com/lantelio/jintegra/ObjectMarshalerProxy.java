/*
 * Forwards connection fetching and enumerator release for each client to the ObjectExporter given
 * at construction.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/* package */ class ObjectMarshalerProxy {

	private ObjectExporter delegate;

	/* package */ ObjectMarshalerProxy(ObjectExporter aDelegate) {
		delegate = aDelegate;
	}

	/* package */int fetchConnections(Object client, long[] ids, StdObjRef[] refs) throws IOException {
		return delegate.collectRefs(client, ids, refs);
	}

	/* package */void release(Object client) {
		delegate.removeEnumerator(client);
	}

}
