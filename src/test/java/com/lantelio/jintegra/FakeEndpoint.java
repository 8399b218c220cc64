package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The socket of a client RpcChannel in a test: each request PDU sent on it
 * is answered at once, with a response PDU carrying what the handler gives
 * back, or a fault PDU when the handler throws a CodedIOException.
 */
class FakeEndpoint extends OutputStream {

	interface Handler {
		byte[] answer(int opnum, byte[] body) throws IOException;
	}

	private final RpcChannel channel;
	private final Handler handler;

	private FakeEndpoint(RpcChannel channel, Handler handler) {
		this.channel = channel;
		this.handler = handler;
	}

	/** A pooled channel to the address, bound already, answered by the handler. */
	static RpcChannel channel(NetworkAddress address, Handler handler) {
		RpcChannel c = new RpcChannel(address, null);
		// Writes that would go to a socket go to this endpoint instead.
		c.out = new FakeEndpoint(c, handler);
		// With IRemUnknown in contexts, the channel is taken as already bound to it.
		c.contexts.addElement(ComConstants.IID_IREM_UNKNOWN);
		Vector v = new Vector();
		v.addElement(c);
		// Replaces any pooled channels for this address, so RpcChannel.get returns this one.
		RpcChannel.pool.put(address, v);
		return c;
	}

	static NetworkAddress address(String host) {
		NetworkAddress a = new NetworkAddress();
		a.addBinding(7, host);
		return a;
	}

	/** A writer aligning its values, as the client's and the server's writers do. */
	static NDRWriter writer() {
		NDRWriter w = new NDRWriter(true, null);
		w.setAligned(true);
		return w;
	}

	static NDRReader reader(byte[] b) {
		NDRReader r = new NDRReader(true, new ByteArrayInputStream(b), null);
		r.setAligned(true);
		return r;
	}

	/** The request body the client writes for the rpc. */
	static byte[] body(Rpc rpc) throws IOException {
		rpc.setVersion(5, 7);
		NDRWriter w = writer();
		rpc.writeBody(w);
		return w.toByteArray();
	}

	/** Reads the ORPCTHIS as the server does; the reader is left at the arguments. */
	static NDRReader args(byte[] body) throws IOException {
		NDRReader r = reader(body);
		// Major version 5. The minor version, flags, reserved field and causality id are skipped,
		// and the extensions pointer must be null.
		if (r.readUnsignedShort(null, null) != 5)
			throw new IOException();
		r.readUnsignedShort(null, null);
		r.readInt(null, null);
		r.readInt(null, null);
		r.readUuid(null, null);
		if (r.readUnsignedInt(null, null) != 0)
			throw new IOException();
		return r;
	}

	/** An ORPCTHAT without extensions, followed by the answer. */
	static byte[] orpcThat(NDRWriter answer) throws IOException {
		NDRWriter w = writer();
		// Flags 0 and a null extensions pointer.
		w.writeInt32FromLong(0, null, null);
		w.writeInt32FromLong(0, null, null);
		byte[] b = answer.toByteArray();
		w.writeBytes(b, 0, b.length, null);
		return w.toByteArray();
	}

	/**
	 * Reads a little-endian 16-bit value. For example, bytes 0x34, 0x12 give 0x1234.
	 */
	static int le16(byte[] b, int at) {
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8;
	}

	/**
	 * Only whole-PDU writes are expected, so a single-byte write fails loudly.
	 */
	public void write(int b) {
		throw new UnsupportedOperationException();
	}

	/** The channel's requests are answered by the handler. */
	static void open(RpcChannel c, Handler handler) {
		c.out = new FakeEndpoint(c, handler);
	}

	public void write(byte[] pdu, int off, int len) throws IOException {
		long callId = PduHeader.getCallId(pdu, true);
		// When bit 0x80 of the flags byte is set, the header carries a 16-byte object id, so the
		// body starts at 40 instead of 24.
		int start = (pdu[3] & 0x80) != 0 ? 40 : 24;
		// The fragment length at offset 8, minus the header. This assumes the whole PDU comes in
		// one write, with no authentication trailer.
		byte[] body = new byte[le16(pdu, 8) - start];
		System.arraycopy(pdu, start, body, 0, body.length);
		NDRWriter w = writer();
		try {
			// The opnum sits at offset 22.
			byte[] answer = handler.answer(le16(pdu, 22), body);
			// A response PDU: 24 header bytes plus the answer. Then two 32-bit words, the length
			// of the answer and a zero.
			new PduHeader(2, 3, callId, 24 + answer.length, 0).writeTo(w);
			w.writeInt32FromLong(answer.length, null, null);
			w.writeInt32FromLong(0, null, null);
			w.writeBytes(answer, 0, answer.length, null);
		}
		catch (CodedIOException fault) {
			// A fault PDU of 32 bytes, with the code written by the exception.
			new PduHeader(3, 3, callId, 32, 0).writeTo(w);
			fault.writeTo(w);
		}
		// The reply is handed to the channel before write returns, so the caller finds its answer
		// already waiting.
		channel.newPDU(new ByteArrayInputStream(w.toByteArray()));
	}
}
