/*
 * Caches one ConnectionPointSubscriber per sink interface id for a single remote object. The
 * constructor queries the object for its connection-point container and fails with a
 * ClassCastException when the container is missing. getConnectionPoint answers from the cache, or
 * asks the container through FindConnectionPoint and stores the reference it finds. release
 * releases the container and every cached subscriber and then drops the map, so no other call may
 * follow it.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/* package */class ConnectionPoints {

	private Hashtable connectionPoints; // Uuid =>

	// ConnectionPointSubscriber

	private StdObjRef container;

	/**
	 * Clears the map and drops both references when the instance is collected.
	 */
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
		// The loop runs until hasMoreElements is false, releasing each subscriber once.
		Enumeration e = connectionPoints.elements();
		boolean done = false;
		while (!done) {
			done = true;
			if (e.hasMoreElements()) {
				done = false;
				ConnectionPointSubscriber subscriber = (ConnectionPointSubscriber) e
						.nextElement();
				subscriber.release(authInfo);
			}
		}
		connectionPoints.clear();
		connectionPoints = null;
	}

	/* package */ConnectionPoints(StdObjRef object, AuthInfo authInfo)
			throws IOException {
		connectionPoints = new Hashtable();
		container = object.queryInterface(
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
		// A second request for the same sink id returns the same subscriber without a remote call.
		if (p != null) {
			return p;
		}

		// Not there so we need to get it from the container.
		FindConnectionPoint find = new FindConnectionPoint(sinkInterfaceId);
		// The remote call fills find, and getResult then supplies the connection point's
		// reference.
		container.invoke(find,
				ComConstants.IID_ICONNECTION_POINT_CONTAINER, authInfo);
		StdObjRef connectionPoint = find.getResult();

		p = new ConnectionPointSubscriber(connectionPoint);
		connectionPoints.put(sinkInterfaceId, p);
		return p;
	}

}
