/*
 * Writes and reads a short request body that follows a PduHeader. The BindPdu constructor keeps
 * the request's call id as sessionId, which writeTo puts in a header with fixed fragment size 20.
 * The header is followed by allocHint, two version bytes from the header constants and the value
 * 5.
 */
package com.lantelio.jintegra;

import java.io.EOFException;
import java.io.IOException;

final class RequestPdu implements HeaderConstantsUser {
	int allocHint;
	long serverFlags;
	long sessionId;

	RequestPdu(final BindPdu bindPdu, final int allocHint) {
		this.sessionId = bindPdu.getCallId();
		this.allocHint = allocHint;
	}

	/**
	 * contextId and opnum are read only to advance the stream.
	 */
	RequestPdu(final NDRReader ndrStream) throws IOException {
		ndrStream.startStruct("");
		this.allocHint = ndrStream.readShort("", "");
		// A stream ending after allocHint is accepted: the EOFException is swallowed and
		// serverFlags stays 0.
		try {
			final int contextId = ndrStream.readByte("", "");
			final int opnum = ndrStream.readByte("", "");
			this.serverFlags = ndrStream.readInt("", "");
		} catch (EOFException ex) {
		}
		ndrStream.endStruct();
	}

	void writeTo(final NDRWriter ndrStream) throws IOException {
		ndrStream.startStruct("");
		final IRpcCommonHeader header = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		final PduHeader pduHeader = new PduHeader(header.getValue(5), header.getValue(26), this.sessionId, 20);
		pduHeader.writeTo(ndrStream);
		ndrStream.writeShort(this.allocHint, "", "");
		ndrStream.writeByte(header.getValue(22), "", "");
		ndrStream.writeByte(header.getValue(23), "", "");
		ndrStream.writeInt(5L, "", "");
		ndrStream.endStruct();
	}
}
