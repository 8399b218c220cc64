package com.lantelio.jintegra;

import static com.lantelio.jintegra.FakeEndpoint.*;
import static org.junit.Assert.*;

import com.lantelio.ocxhost.Container;

import java.io.IOException;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** ocxhost.Container's calls, followed to the Dispatch requests they make. */
public class ContainerTest {

	@BeforeClass
	public static void licensed() {
		TestLicense.install();
	}

	@Test
	public void containerCallsGoAsFarAsTheHiddenValuesLetThem() throws Exception {
		// Keeps pings from going out to the host that this test answers.
		RemoteOxidResolver.useScheduler = false;
		// the container's CLSID is hidden: creating one stops before any request
		try {
			new Container("container-host", null);
			fail();
		} catch (AutomationException e) {
			assertEquals(0x800401F3L, e.getCode());
		}
		// the running object table is native mode's
		try {
			Container.getActiveObject();
			fail();
		} catch (AutomationException e) {
			assertEquals(0x800401E3L, e.getCode());
		}

		// a container reached from a reference, on a host answered here
		final Vector requests = new Vector();
		NetworkAddress na = address("container-host");
		channel(na, new Handler() {
			public byte[] answer(int opnum, byte[] body) throws IOException {
				requests.addElement(body);
				NDRWriter w = writer();
				new ExporterRegistry(null).handleRemRelease(args(body), w);
				return orpcThat(w);
			}
		});
		OidEntry entry = RemoteOxidResolver.getInstanceByAddress("container-host").getOrCreateObject(2L);
		// Gives the OID an endpoint at na, so the release can reach the fake channel.
		entry.setEndpoint(new Uuid(), na);
		Uuid ipid = new Uuid();
		Container container = new Container(new StdObjRef(1L, 2L, na, ipid));
		// a member is called by name through IDispatch: GetIDsOfNames stops on the hidden IID_NULL
		try {
			container.setVisible(true);
			fail();
		} catch (StringIndexOutOfBoundsException stop) {
		}
		// The setVisible call stopped before anything was sent.
		assertEquals(0, requests.size());

		// release, through Cleaner: the executor batches it, then a RemRelease of the reference's IPID
		container.release();
		// Release runs through Cleaner on another thread. This polls up to 100 times at 20 ms,
		// flushing the batched references each time.
		for (int i = 0; i < 100 && requests.size() == 0; i++) {
			Thread.sleep(20);
			entry.flushBatchedRefs();
		}
		assertEquals(1, requests.size());
		NDRReader in = args((byte[]) requests.elementAt(0));
		assertEquals(1, in.readInt32(null, null));
		in.readUInt32(null, null);
		assertEquals(ipid, in.readUuid(null, null));
		// The count of references released for the one reference.
		assertEquals(5, in.readUInt32(null, null));
	}
}
