/*
 * Feeds ServerConnection hand-built PDUs and reads its replies from a ByteArrayOutputStream. bind
 * builds a bind PDU, request wraps stub bytes in a request PDU, and stub checks a response header
 * and returns a reader positioned at its stub data. Each test binds before it makes a request. One
 * test traces a complex ping creating a set and simple pings refreshing an object. The others
 * cover an oversized extension, a listener that refuses a client, and one bind and request over a
 * real loopback socket.
 */
package com.lantelio.jintegra;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.Manager;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

/**
 * Binds and makes requests on a ServerConnection, with PDUs the test builds;
 * the OXID resolver serves them. The runtime's PDUManager is replaced by one
 * that opens no socket, so the tests begin behind the licence check.
 */
public class ServerConnectionTest {

	/** A PDUManager that listens nowhere: its address is the loopback one. */
	public static class QuietManager implements PDUManager {
		/**
		 * Opens no socket.
		 */
		public void init(int port) {
		}

		public String[] getLocalHostNames() {
			return new String[] { InetAddress.getLoopbackAddress().getHostAddress() };
		}

		public int getLocalPort() {
			return 0;
		}

		public void registerConnectionHandler(ConnectionHandler handler) {
		}

		/**
		 * Throws, so that any outgoing connection attempt shows up as a failure.
		 */
		public OutputStream openConnection(String host, int port, int lport, int timeout, PDUFeedable feedable) {
			throw new UnsupportedOperationException();
		}
	}

	@BeforeClass
	public static void quietManager() {
		TestLicense.install();
		// The runtime manager is replaced before the bindings are requested; a null result fails
		// the whole class at setup.
		Manager.set(PDUManager.class, QuietManager.class);
		assertNotNull(OxidResolver.getBindings());
	}

	@AfterClass
	public static void runtimeManager() {
		// Restores the runtime manager for the test classes that run after this one.
		Manager.set(PDUManager.class, PDUManagerImpl.class);
	}

	static byte[] bind(int callId) {
		// A 72-byte bind PDU, type 11. After the 16-byte header come max transmit and receive
		// sizes of 5840, association group 0, and one context item. That item has context id 0 and
		// one transfer syntax, followed by the abstract syntax UUID with version 0 and the
		// transfer syntax UUID with version 2.
		ByteBuffer b = header(11, 72, callId);
		b.putShort((short) 5840).putShort((short) 5840).putInt(0);
		b.put((byte) 1).put((byte) 0).putShort((short) 0);
		b.putShort((short) 0).put((byte) 1).put((byte) 0);
		b.put(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 }).putInt(0);
		b.put(new byte[] { 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1 }).putInt(2);
		return b.array();
	}

	static byte[] request(int callId, int opnum, byte[] stub) {
		// A request PDU, type 0, totalling 24 bytes plus the stub: the header, an alloc hint equal
		// to the stub length, context id 0, and the opnum.
		ByteBuffer b = header(0, 24 + stub.length, callId);
		b.putInt(stub.length).putShort((short) 0).putShort((short) opnum).put(stub);
		return b.array();
	}

	static ByteBuffer header(int type, int length, int callId) {
		ByteBuffer b = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
		// Version 5.0, the given type, and flags 3 (first and last fragment). Data representation
		// 0x10 means little-endian integers. Then come the fragment length, auth length 0 and the
		// call id.
		b.put((byte) 5).put((byte) 0).put((byte) type).put((byte) 3);
		b.put(new byte[] { 0x10, 0, 0, 0 }).putShort((short) length).putShort((short) 0).putInt(callId);
		return b;
	}

	/** The stub data of a response PDU, for a reader with NDR alignment. */
	static NDRReader stub(byte[] pdu, int callId) {
		ByteBuffer b = ByteBuffer.wrap(pdu).order(ByteOrder.LITTLE_ENDIAN);
		// Type 2 is a response. Its fragment length must cover the whole array (so the reply is a
		// single fragment), and its call id must echo the request's.
		assertEquals(2, pdu[2]);
		assertEquals(pdu.length, b.getShort(8));
		assertEquals(callId, b.getInt(12));
		// The stub starts after 24 bytes: the header, alloc hint, context id and cancel count.
		NDRReader r = new NDRReader(true, new ByteArrayInputStream(pdu, 24, pdu.length - 24), null);
		r.enableAlignment(true);
		return r;
	}

	@Test
	public void complexPingMakesASetThatSimplePingsKeepAlive() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ServerConnection con = new ServerConnection(out, null, 0, null, 0);
		con.newPDU(new ByteArrayInputStream(bind(1)));
		// The reply's type byte is 12, which is bind_ack.
		assertEquals(12, out.toByteArray()[2]);

		// nanoTime gives an OID unlikely to clash with objects made by other tests.
		long oid = System.nanoTime();
		ServerObject so = new ServerObject(new Object(), oid, ThreadGate.defaultContext());
		long used = so.getLastUsedTime();
		// The sleep lets the next use time be strictly greater than the one recorded.
		Thread.sleep(20);

		Vector add = new Vector();
		add.addElement(new Long(oid));
		NDRWriter w = new NDRWriter(true, null);
		w.setAligned(true);
		new PingSet(add, new Vector(), 0L, 1).writeBody(w);
		out.reset();
		// Opnum 2 is the resolver's ComplexPing. Its reply must carry a nonzero set id and HRESULT
		// 0.
		con.newPDU(new ByteArrayInputStream(request(2, 2, w.toByteArray())));
		PingSet reply = new PingSet();
		reply.readBody(stub(out.toByteArray(), 2));
		long setId = reply.getPingId();
		assertTrue(setId != 0);
		assertEquals(0L, reply.hresult);
		// Adding the OID to a set counts as a use of the object.
		assertTrue(so.getLastUsedTime() > used);

		used = so.getLastUsedTime();
		Thread.sleep(20);
		assertEquals(0L, simplePing(con, out, setId));
		assertTrue(so.getLastUsedTime() > used);
		// An id one past the new set's id names no set, so the status is 1 instead of 0.
		assertEquals(1L, simplePing(con, out, setId + 1));
	}

	private static long simplePing(ServerConnection con, ByteArrayOutputStream out, long setId) throws IOException {
		NDRWriter w = new NDRWriter(true, null);
		w.setAligned(true);
		w.writeHyper(setId, null, null);
		out.reset();
		con.newPDU(new ByteArrayInputStream(request(3, 1, w.toByteArray())));
		// The SimplePing reply stub holds only the status.
		return stub(out.toByteArray(), 3).readUnsignedInt(null, null);
	}

	@Test(expected = EOFException.class)
	public void extentLongerThanTheRequestIsRefused() throws Exception {
		ServerConnection con = new ServerConnection(new ByteArrayOutputStream(), null, 0, null, 0);
		con.newPDU(new ByteArrayInputStream(bind(1)));
		// ORPCTHIS 5.7 with one extension claiming 0xffffffff bytes, after the object uuid
		ByteBuffer stub = ByteBuffer.allocate(88).order(ByteOrder.LITTLE_ENDIAN);
		stub.putShort(0, (short) 5).putShort(2, (short) 7).putInt(28, 1).putInt(36, 1).putInt(64, -1);
		ByteBuffer b = header(0, 40 + 88, 2);
		// Flag byte 0x83 adds the object-UUID flag 0x80 to first and last fragment. That is why 16
		// zero bytes follow the 24-byte request part, making a 40-byte header, before the stub for
		// opnum 3.
		b.put(3, (byte) 0x83).putInt(88).putShort((short) 0).putShort((short) 3).put(new byte[16]).put(stub.array());
		// The reader runs out of the 88 stub bytes long before the claimed extent, which the test
		// expects as an EOFException.
		con.newPDU(new ByteArrayInputStream(b.array()));
	}

	@Test
	public void connectionListenerCanRefuseABoundClient() throws Exception {
		ConnectionListener refuse = new ConnectionListener() {
			public boolean newConnection(InetAddress address, String domain, String user, boolean authenticated) {
				// Refuses every client.
				return false;
			}

			public void connectionClosed(InetAddress address) {
			}
		};
		ServerConnection con = new ServerConnection(new ByteArrayOutputStream(), null, 0, null, 0);
		// The listener list is static, so the listener is removed in finally to keep other tests'
		// connections from being refused.
		ServerConnection.addListener(refuse);
		try {
			con.newPDU(new ByteArrayInputStream(bind(1)));
			// Either the bind or this request must raise an IOException once the listener refuses.
			con.newPDU(new ByteArrayInputStream(request(2, 3, new byte[0])));
			fail("the listener's refusal was ignored");
		} catch (IOException expected) {
		} finally {
			ServerConnection.removeListener(refuse);
		}
	}

	@Test(timeout = 20000)
	public void bindAndRequestOverLoopback() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		ServerSocket listener = new ServerSocket(0, 1, loopback);
		Socket client = new Socket(loopback, listener.getLocalPort());
		try {
			// A 5-second read timeout makes a missing reply fail the test instead of blocking it.
			client.setSoTimeout(5000);
			Socket server = listener.accept();
			// SpiConnectionHandler gives the feedable for the accepted socket. PDUManagerImpl, run
			// on its own thread, reads PDUs from that socket and passes them to the feedable.
			PDUFeedable feedable = new SpiConnectionHandler().newConnection(server.getOutputStream(),
					server.getInetAddress(), server.getPort());
			Thread t = new Thread(new PDUManagerImpl(feedable, server, null));
			t.setDaemon(true);
			t.start();

			DataInputStream in = new DataInputStream(client.getInputStream());
			client.getOutputStream().write(bind(1));
			byte[] ack = readPdu(in);
			assertEquals(12, ack[2]);
			NDRReader r = new NDRReader(true, new ByteArrayInputStream(ack), null);
			new AuthPdu(r, new PduHeader(r), null); // the client's check: one result, accepted

			client.getOutputStream().write(request(2, 3, new byte[0])); // ServerAlive
			// ServerAlive, opnum 3, answers with status 0 as its only stub value.
			assertEquals(0L, stub(readPdu(in), 2).readUnsignedInt(null, null));
		} finally {
			client.close();
			listener.close();
		}
	}

	private static byte[] readPdu(DataInputStream in) throws IOException {
		byte[] head = new byte[16];
		in.readFully(head);
		// Bytes 8 and 9 hold the fragment length in little-endian order; the mask keeps lengths
		// above 32767 positive.
		int length = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getShort(8) & 0xffff;
		byte[] pdu = new byte[length];
		System.arraycopy(head, 0, pdu, 0, 16);
		// Reads the rest of the PDU after the 16 header bytes already taken.
		in.readFully(pdu, 16, length - 16);
		return pdu;
	}
}
