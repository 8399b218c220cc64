/*
 * Tests PDUManagerImpl's listener through its private static fields and constructor, reached by
 * reflection. In the first test, the licensed and started flags are cleared, and init must then
 * throw LicenseException and leave started false. In the second, an accept loop over a
 * ServerSocket that closes its first accepted socket must still pass the second connection to the
 * installed ConnectionHandler. Both tests restore the static fields they change in finally blocks,
 * because other tests share those fields.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.dorrotor.license.LicenseException;
import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.PDUFeedable;

public class PDUManagerImplTest {

	@Test
	public void listenerRefusesWithoutLicence() throws Exception {
		Field licensed = PDUManagerImpl.class.getDeclaredField("licensed");
		Field started = PDUManagerImpl.class.getDeclaredField("started");
		licensed.setAccessible(true);
		started.setAccessible(true);
		boolean wasLicensed = licensed.getBoolean(null);
		boolean wasStarted = started.getBoolean(null);
		licensed.setBoolean(null, false);
		started.setBoolean(null, false);
		try {
			new PDUManagerImpl().init(-1);
			fail("listened without a licence");
		} catch (LicenseException expected) {
			assertFalse(started.getBoolean(null));
		} finally {
			licensed.setBoolean(null, wasLicensed);
			started.setBoolean(null, wasStarted);
		}
	}

	@Test(timeout = 20000)
	public void listenerGoesOnAfterAConnectionFailsInSetup() throws Exception {
		final InetAddress loopback = InetAddress.getLoopbackAddress();
		// A backlog of 2 lets both client connections wait in the queue before the loop accepts
		// them.
		ServerSocket listener = new ServerSocket(0, 2, loopback) {
			private boolean first = true;

			public Socket accept() throws IOException {
				Socket s = super.accept();
				if (first) // the first client is gone before its connection is set up
					s.close();
				first = false;
				return s;
			}
		};
		final LinkedBlockingQueue<InetAddress> handled = new LinkedBlockingQueue<InetAddress>();
		Field handler = PDUManagerImpl.class.getDeclaredField("connectionHandler");
		handler.setAccessible(true);
		Object previous = handler.get(null);
		handler.set(null, new ConnectionHandler() {
			// Returning null is enough, because the test only records the address of each
			// connection the handler is given.
			public PDUFeedable newConnection(OutputStream stream, InetAddress addr, int port) {
				handled.add(addr);
				return null;
			}
		});
		Constructor<PDUManagerImpl> accepting = PDUManagerImpl.class.getDeclaredConstructor(ServerSocket.class);
		accepting.setAccessible(true);
		// The private constructor that takes a ServerSocket yields a Runnable, which runs the
		// accept loop on this daemon thread.
		Thread t = new Thread(accepting.newInstance(listener));
		t.setDaemon(true);
		t.start();
		Socket gone = new Socket(loopback, listener.getLocalPort());
		Socket next = new Socket(loopback, listener.getLocalPort());
		try {
			// Only the second connection can reach the handler. poll waits up to 5 seconds, so a
			// loop that stopped after the first failure gives null and fails the test instead of
			// hanging it.
			assertEquals(loopback, handled.poll(5, TimeUnit.SECONDS));
		} finally {
			gone.close();
			next.close();
			listener.close();
			handler.set(null, previous);
		}
	}
}
