package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/* package */class ConnectionPoints {

	private Hashtable connectionPoints; // Uuid =>

	// ConnectionPointSubscriber

	private StdObjRef container;

	protected void finalize() throws Throwable {
		super.finalize();
		container = null;
		if (connectionPoints != null) {
			connectionPoints.clear();
			connectionPoints = null;
		}
	}

	public void release(AuthInfo authInfo) {

		container.release(authInfo);
		container = null;
		Enumeration e = connectionPoints.elements();
		boolean b = false;
		while (!b) {
			b = true;
			if (e.hasMoreElements()) {
				b = false;
				ConnectionPointSubscriber c = (ConnectionPointSubscriber) e
						.nextElement();
				c.release(authInfo);
			}
		}
		connectionPoints.clear();
		connectionPoints = null;
	}

	/* package */ConnectionPoints(StdObjRef o, AuthInfo authInfo)
			throws IOException {
		connectionPoints = new Hashtable();
		container = o.queryInterface(
				ComConstants.IID_ICONNECTION_POINT_CONTAINER, authInfo);
		if (container == null) {
			throw new ClassCastException(
					Messages.REMOTE_COM_OBJECT_NOT_SUPPORT_ICONNECTION_POINT_CONTAINER);
		}
	}

	/* package */ConnectionPointSubscriber getConnectionPoint(
			Uuid sinkInterfaceId, AuthInfo authInfo) throws IOException {

		// try the cache first
		ConnectionPointSubscriber p = (ConnectionPointSubscriber) connectionPoints
				.get(sinkInterfaceId);
		if (p != null) {
			return p;
		}

		// Not there so we need to get it from the container.
		FindConnectionPoint o1 = new FindConnectionPoint(sinkInterfaceId);
		container.invoke(o1,
				ComConstants.IID_ICONNECTION_POINT_CONTAINER, authInfo);
		StdObjRef o2 = o1.getResult();

		p = new ConnectionPointSubscriber(o2);
		connectionPoints.put(sinkInterfaceId, p);
		return p;
	}

}
