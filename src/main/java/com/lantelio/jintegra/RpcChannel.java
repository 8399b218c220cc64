package com.lantelio.jintegra;

import com.lantelio.spi.Manager;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A client connection to a DCOM endpoint. It opens its socket through the
 * PDUManager, makes the bind for its first interface (an alter context for
 * each further one, with the NTLM auth3 when an AuthInfo is given), numbers
 * the calls and collects the response fragments by call id. Channels are
 * pooled by address; one call at a time uses a channel (inUse).
 */
final class RpcChannel implements PDUFeedable {

	/** Free and busy channels by address: NetworkAddress -> Vector of RpcChannel. */
	static Hashtable pool = new Hashtable();

	/** Addresses reached through another one: NetworkAddress -> NetworkAddress. */
	private static Hashtable aliases = new Hashtable();

	/**
	 * Source of authContextId. It is incremented under the pool lock, so every channel in the
	 * process gets a distinct id.
	 */
	private static long authContextIds = 0;

	/** Set while a call uses this channel. */
	boolean inUse;

	private NetworkAddress address;
	private AuthInfo authInfo;
	private Authenticator authVerifier;
	OutputStream out;
	private boolean closed;

	/** The bound interfaces; the index of an interface is its presentation context id. */
	Vector contexts = new Vector();
	private Uuid iid;
	/**
	 * Used until a bind acknowledgement gives the value the server accepts.
	 */
	private int maxXmitFrag = 5840;
	private long assocGroup;
	private long authContextId;
	private long callId;

	/** Received fragments by call id (Long -> Vector of byte[]); complete ones in done. */
	private Hashtable fragments = new Hashtable();
	private Vector done = new Vector();
	private Vector ignored = new Vector();

	RpcChannel(NetworkAddress address, AuthInfo authInfo) {
		this.address = address;
		this.authInfo = authInfo;
		this.authVerifier = Authenticator.forAuthInfo(authInfo);
		synchronized (pool) {
			this.authContextId = ++authContextIds;
		}
	}

	/**
	 * Returns a free channel to the given address for the given credentials,
	 * opening a new one if none is free; the channel is in use until
	 * {@link #release(RpcChannel)}.
	 */
	static RpcChannel get(NetworkAddress address, Uuid iid, AuthInfo authInfo) throws IOException {
		// An address registered as an alias shares the channels of its target.
		NetworkAddress target = (NetworkAddress) aliases.get(address);
		if (target == null)
			target = address;
		synchronized (pool) {
			Vector channels = (Vector) pool.get(target);
			if (channels == null)
				pool.put(target, channels = new Vector());
			for (Enumeration e = channels.elements(); e.hasMoreElements(); ) {
				RpcChannel c = (RpcChannel) e.nextElement();
				// Credentials are compared by identity: a channel is reused only for the same
				// AuthInfo object.
				if (!c.inUse && !c.closed && c.authInfo == authInfo) {
					c.inUse = true;
					return c;
				}
			}
		}
		// The new channel is opened outside the pool lock, so a slow connect does not block other
		// lookups. It joins the pool already in use.
		RpcChannel c = new RpcChannel(target, authInfo);
		c.open();
		c.inUse = true;
		synchronized (pool) {
			((Vector) pool.get(target)).addElement(c);
		}
		return c;
	}

	/** A channel to an OXID resolver; see {@link #get(NetworkAddress, Uuid, AuthInfo)}. */
	static RpcChannel forAddress(NetworkAddress address, Uuid iid, AuthInfo authInfo) throws IOException {
		return get(address, iid, authInfo);
	}

	/** Calls to <code>alias</code> go to <code>address</code> from now on. */
	static void register(NetworkAddress alias, NetworkAddress address) {
		if (!alias.equals(address))
			aliases.put(alias, address);
	}

	/** The call using the channel is done with it. */
	static void release(RpcChannel channel) {
		channel.inUse = false;
	}

	/**
	 * Opens the socket to the host and port of the address (its first TCP
	 * binding), reading the answers on the PDUManager's thread.
	 */
	private void open() throws IOException {
		PDUManager manager = (PDUManager) Manager.get(RpcChannel.class, PDUManager.class);
		String host = address.getBaseName();
		int port = address.getIndex();
		out = manager.openConnection(host, port, -1, (int) Config.getTimeoutMillis(), this);
	}

	Authenticator getAuthVerifier() {
		return authVerifier;
	}

	long getAuthContextId() {
		return authContextId;
	}

	long getAssocGroup() {
		return assocGroup;
	}

	int getMaxXmitFrag() {
		return maxXmitFrag;
	}

	/** @return the id of a new call on this channel */
	synchronized long getCallId() {
		// Ids start at 1 and are unique per channel; response fragments are collected under them.
		return ++callId;
	}

	/** @return the presentation context id of a bound interface, or -1 */
	int getContextIndex(Uuid iid) {
		return contexts.indexOf(iid);
	}

	/** The interface that the call now using the channel calls. */
	void setIid(Uuid iid) {
		this.iid = iid;
	}

	NDRWriter getOutputStream() {
		return new NDRWriter(true, NDRStream.defaultLogStream);
	}

	/** A reader of a received fragment, in the byte order its header gives. */
	NDRReader createReader(byte[] fragment) {
		return createResponseReader(fragment, PduHeader.isLittleEndian(fragment));
	}

	NDRReader createResponseReader(byte[] body, boolean littleEndian) {
		return new NDRReader(littleEndian, new java.io.ByteArrayInputStream(body), NDRStream.defaultLogStream);
	}

	/**
	 * Binds the interface on this channel if it is not bound yet: a bind for
	 * the first one (with NTLM's auth3 after the bind ack when authenticating),
	 * an alter context for each further one.
	 */
	synchronized void insureInitialized(Uuid iid) throws IOException {
		if (contexts.contains(iid))
			return;
		boolean first = contexts.size() == 0;
		// Added before binding and removed on any IOException or RuntimeException. A failed bind
		// therefore leaves the interface unbound, and a later call binds it again.
		contexts.addElement(iid);
		try {
			BindPdu bind = first ? new BindPdu(iid, 0, this, authVerifier) : new AlterContextPdu(iid, 0, this);
			NDRWriter w = getOutputStream();
			bind.writePdu(w);
			Long id = new Long(bind.getCallId());
			sendPdu(w.toByteArray(), bind.getAuthLength());

			// Blocks until the whole answer to the bind has come; only its first fragment is read.
			byte[] answer = (byte[]) getResponseFragments(id).firstElement();
			NDRReader r = createReader(answer);
			PduHeader hdr = new PduHeader(r);
			IRpcCommonHeader h = (IRpcCommonHeader) InternalInstanciator.getObj(bind);
			// An acknowledgement sets the fragment size and association group. Unless the verifier
			// is NullAuth, the auth3 follows, and no answer to it is awaited.
			if (hdr.getType() == h.getValue(4)) {
				AuthPdu ack = new AuthPdu(r, hdr, authVerifier);
				maxXmitFrag = ack.getMaxXmitFrag();
				assocGroup = ack.getAssocGroup();
				if (!(authVerifier instanceof NullAuth)) {
					ResponsePdu auth3 = new ResponsePdu(authVerifier, authContextId);
					w = getOutputStream();
					auth3.write(w);
					sendPdu(w.toByteArray(), auth3.getLength());
				}
			}
			else if (hdr.getType() == h.getValue(7))
				new AuthReplyPdu(r, hdr);
			else {
				// Any other answer type fails the bind.
				Log.warn(Messages.translate(Messages.EXPECTED_ACCEPTANCE_BUT_GOT, hdr.getType(), 0));
				throw new RuntimeException(Messages.RPC_BIND_ERROR);
			}
		}
		catch (IOException e) {
			contexts.removeElement(iid);
			throw e;
		}
		catch (RuntimeException e) {
			contexts.removeElement(iid);
			throw e;
		}
	}

	// sets the fragment and auth lengths in the header of a PDU written whole, then sends it
	private void sendPdu(byte[] pdu, int authLength) throws IOException {
		// The lengths are patched into the finished bytes because they are known only once the
		// whole PDU is written.
		PduHeader.setLengths(pdu, pdu.length, authLength, true);
		send(pdu);
	}

	void send(byte[] pdu) throws IOException {
		// Writes are serialized on the stream, so PDUs from concurrent calls never interleave.
		synchronized (out) {
			out.write(pdu);
			out.flush();
		}
	}

	/** The answer to the call is dropped when it comes. */
	synchronized void ignoreResponse(Long callId) {
		// If the answer already came whole it is dropped now; otherwise its fragments are
		// discarded as they arrive.
		if (done.removeElement(callId))
			fragments.remove(callId);
		else
			ignored.addElement(callId);
	}

	/**
	 * Waits for all the fragments answering the call (up to the timeout
	 * setting, if one is set) and hands them over in the order received.
	 */
	synchronized Vector getResponseFragments(Long callId) throws IOException {
		long timeout = Config.getTimeoutMillis();
		// The deadline is fixed once, so wakeups for other calls do not extend it. A timeout of
		// zero or less waits without limit.
		long end = System.currentTimeMillis() + timeout;
		while (!done.contains(callId)) {
			// A closed connection ends every wait with EOFException.
			if (closed)
				throw new EOFException();
			long wait = timeout <= 0 ? 0 : end - System.currentTimeMillis();
			if (timeout > 0 && wait <= 0)
				throw new java.io.InterruptedIOException();
			try {
				wait(wait);
			}
			catch (InterruptedException e) {
				throw new java.io.InterruptedIOException();
			}
		}
		done.removeElement(callId);
		return (Vector) fragments.remove(callId);
	}

	/** A fragment came: it is kept by its call id until the last one of the call. */
	public synchronized void newPDU(InputStream strm) throws IOException {
		// The stream is taken to hold exactly one fragment, whose size is given by available().
		byte[] fragment = new byte[strm.available()];
		new java.io.DataInputStream(strm).readFully(fragment);
		Long id = new Long(PduHeader.getCallId(fragment, PduHeader.isLittleEndian(fragment)));
		boolean last = PduHeader.isLastFragment(fragment);
		// Fragments of an ignored call are dropped; the last one also forgets the id.
		if (ignored.contains(id)) {
			if (last)
				ignored.removeElement(id);
			return;
		}
		Vector v = (Vector) fragments.get(id);
		if (v == null)
			fragments.put(id, v = new Vector());
		v.addElement(fragment);
		if (last) {
			done.addElement(id);
			// All waiters wake and recheck whether their own call is done.
			notifyAll();
		}
	}

	public synchronized void connectionClosed() {
		// Removed from the pool so no later get picks it; waiting callers wake and fail with
		// EOFException.
		closed = true;
		synchronized (pool) {
			Vector channels = (Vector) pool.get(address);
			if (channels != null)
				channels.removeElement(this);
		}
		notifyAll();
	}
}
