/*
 * Drives RemoteOxidResolver's pinging by hand against a fake endpoint that records each ping. A
 * simple ping is recorded as its set id, and a complex one as its set id with its added and
 * removed values. The first ping carries id 0 and adds the value given to addRef. The next one,
 * under the id 77 that the answer assigned, reports one addition and one release. A ping with no
 * changes goes out as a simple ping, and a further ping is sent once its interval has passed.
 */
package com.lantelio.jintegra;

import static com.lantelio.jintegra.FakeEndpoint.*;
import static org.junit.Assert.*;

import java.io.IOException;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ping sets RemoteOxidResolver sends, answered by the serving code of a
 * ping set.
 */
public class ClientReferencesTest {

	@BeforeClass
	public static void noScheduler() {
		TestLicense.install();
		// With the scheduler off, pings go out only from the explicit execute calls.
		RemoteOxidResolver.useScheduler = false;
	}

	@Test
	public void pingSets() throws IOException {
		final Vector pings = new Vector();
		RemoteOxidResolver exporter = RemoteOxidResolver.getInstanceByAddress("ping-host");
		channel(exporter.getBinding(), new Handler() {
			public byte[] answer(int opnum, byte[] body) throws IOException {
				NDRWriter w = writer();
				if (opnum == 1) {
					// SimplePing, as OxidResolver reads it
					pings.addElement(new Long(reader(body).readHyper(null, null)));
					w.writeLong(0L, null, null);
					return w.toByteArray();
				}
				// ComplexPing, as OxidResolver serves it
				PingSet ping = new PingSet();
				ping.unmarshal(reader(body));
				pings.addElement(new Object[] {new Long(ping.getPingId()), ping.getAdd(), ping.getDel()});
				// The answer assigns the set id 77, which every later ping must carry.
				ping.setPingId(77L);
				ping.marshalPing(w, 0L);
				return w.toByteArray();
			}
		});
		Uuid a = new Uuid(), b = new Uuid();
		OidEntry first = exporter.getOrCreateObject(1L);
		first.addRef(a, 100L, 1);
		exporter.execute();
		Object[] set = (Object[]) pings.elementAt(0);
		assertEquals(new Long(0L), set[0]);
		assertEquals(new Long(100L), ((Vector) set[1]).elementAt(0));
		assertEquals(0, ((Vector) set[2]).size());

		exporter.getOrCreateObject(2L).addRef(b, 200L, 1);
		first.releaseRef(a, 100L, 1);
		// Clearing the last ping time lets execute send at once.
		exporter.lastPingMillis = 0;
		exporter.execute();
		set = (Object[]) pings.elementAt(1);
		assertEquals(new Long(77L), set[0]);
		assertEquals(new Long(200L), ((Vector) set[1]).elementAt(0));
		assertEquals(new Long(100L), ((Vector) set[2]).elementAt(0));

		exporter.lastPingMillis = 0;
		exporter.execute();
		assertEquals(new Long(77L), pings.elementAt(2));

		// the next ping goes out once the interval has passed since this one
		exporter.lastPingMillis -= 2 * 60 * 1000L;
		exporter.execute();
		assertEquals(4, pings.size());
	}
}
