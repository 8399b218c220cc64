package com.lantelio.jintegra;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Advise and Unadvise on a connection point of an exported Java object. */
public class ConnectionPointTest {

	public interface FooListener extends EventListener {
		void fired(EventObject e);
	}

	/** The Dispatch through which the events reach a COM client's sink. */
	public static class FooListenerProxy extends Dispatch implements FooListener {
		public FooListenerProxy(Object obj) throws IOException {
			super(obj, ComConstants.IID_IDISPATCH.toString());
		}

		public void fired(EventObject e) {
		}
	}

	/**
	 * The add/remove pair that Advise and Unadvise are expected to reach; the Vector records each
	 * call.
	 */
	public static class Source {
		public Vector listeners = new Vector();

		public void addFooListener(FooListener l) {
			listeners.addElement(l);
		}

		public void removeFooListener(FooListener l) {
			listeners.removeElement(l);
		}
	}

	@BeforeClass
	public static void licensed() {
		ServerObjectTest.licensed();
	}

	@Test
	public void adviseAndUnadviseReachTheListenerMethods() throws Exception {
		// Registered in the static intfs map so that FindConnectionPoint can find the event
		// interface by its iid.
		InterfaceDesc events = new InterfaceDesc(new Uuid(), FooListenerProxy.class, null, 7, new MemberDesc[0]);
		InterfaceDesc.intfs.put(events.iid, events);
		Source source = new Source();
		ServerObject so = new ServerObject(source, null);
		Uuid container = so.getInterfacePointer(ComConstants.IID_ICONNECTION_POINT_CONTAINER).getIpid();

		// FindConnectionPoint
		NDRWriter w = CustomInterfaceTest.writer();
		w.writeUuid(events.iid, null);
		// the connection point is made; its OBJREF names IConnectionPoint, whose hidden id stops the reply
		try {
			// Opnum 4 on the container is FindConnectionPoint. The reply never completes, but the
			// connection point is kept in connectionPointsByIid.
			ServerObjectTest.call(container, 4, w);
			fail();
		} catch (StringIndexOutOfBoundsException stop) {
		}
		// The point's IPID comes from the ServerObject, because the reply that would carry it
		// never completes.
		Uuid point = (Uuid)((ObjectExporter)so.connectionPointsByIid.get(events.iid)).getIpid();

		// Advise with the client's sink (here an object of this process)
		StdObjRef sink = ExporterRegistry.marshal(new Object(), ComConstants.IID_IDISPATCH, null);
		// its OBJREF, with empty bindings (the terminators of written bindings are hidden)
		NDRWriter o = CustomInterfaceTest.writer();
		o.writeInt32FromLong(0x574f454dL, null, null);
		o.writeInt32(1, null, null);
		o.writeUuid(new Uuid(), null);
		sink.write(o);
		o.writeShort(2, null, null);
		o.writeShort(1, null, null);
		o.writeInt32(0, null, null);
		byte[] objref = o.toByteArray();
		w = CustomInterfaceTest.writer();
		// Any non-zero pointer id marks the sink as present.
		w.writeInt32FromLong(1, null, null);
		w.writeInt32(objref.length, null, null);
		w.writeInt32(objref.length, null, null);
		w.writeBytes(objref, 0, objref.length, null);
		// Opnum 5 is Advise. Its reply is the cookie, then the status.
		NDRReader r = ServerObjectTest.call(point, 5, w);
		long cookie = r.readUInt32(null, null);
		assertEquals(0, r.readInt32(null, null));
		assertEquals(1, source.listeners.size());
		assertTrue(source.listeners.elementAt(0) instanceof FooListenerProxy);

		// Unadvise
		w = CustomInterfaceTest.writer();
		w.writeInt32FromLong(cookie, null, null);
		// Opnum 6 with the same cookie removes the proxy that Advise added.
		assertEquals(0, ServerObjectTest.call(point, 6, w).readInt32(null, null));
		assertEquals(0, source.listeners.size());
	}
}
