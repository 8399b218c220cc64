/*
 * Checks that an ObjectExporter's connection enumeration does not return a sink that was unadvised
 * after the enumerator was made. Setting the static ObjectExporter.nextId before each exportRef
 * fixes the two cookies at 1 and 12, which makes their order in the exporter's table known in
 * advance.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.*;

import com.lantelio.jintegra.ConnectionPointTest.FooListener;
import com.lantelio.jintegra.ConnectionPointTest.FooListenerProxy;
import com.lantelio.jintegra.ConnectionPointTest.Source;

import org.junit.BeforeClass;
import org.junit.Test;

/** The sinks of a connection point, as Advise, Unadvise and EnumConnections reach them. */
public class ObjectExporterTest {

	@BeforeClass
	public static void licensed() {
		ServerObjectTest.licensed();
	}

	@Test
	public void enumerationSkipsASinkUnadvisedMeanwhile() throws Exception {
		ObjectExporter exporter = new ObjectExporter(new Source(),
				Source.class.getMethod("addFooListener", FooListener.class),
				Source.class.getMethod("removeFooListener", FooListener.class),
				FooListenerProxy.class, new Uuid(), new Uuid());
		// cookies 1 and 12 share a bucket: the enumeration holds cookie 1 once it has given 12
		ObjectExporter.nextId = 1;
		exporter.exportRef(ExporterRegistry.marshal(new Object(), ComConstants.IID_IDISPATCH, null));
		ObjectExporter.nextId = 12;
		exporter.exportRef(ExporterRegistry.marshal(new Object(), ComConstants.IID_IDISPATCH, null));
		ObjectMarshalerProxy enumerator = new ObjectMarshalerProxy(exporter);
		long[] ids = new long[1];
		// The first fetch of one entry returns cookie 12, and cookie 1 is left for the next fetch.
		assertEquals(1, enumerator.fetchConnections(this, ids, new StdObjRef[1]));
		assertEquals(12, ids[0]);
		// Cookie 1 is unadvised between the two fetches, so the second fetch must find nothing and
		// return 0.
		exporter.releaseDispatch(1);
		assertEquals(0, enumerator.fetchConnections(this, ids, new StdObjRef[1]));
	}
}
