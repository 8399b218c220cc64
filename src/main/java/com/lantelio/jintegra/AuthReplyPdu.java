/*
 * Reuses AuthPdu's layout for a packet type taken from constant 7; replies are parsed without an
 * Authenticator, so an auth section reaches readPayload with null.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class AuthReplyPdu extends AuthPdu {
	@Override
	String getHeaderTag() {
		return "";
	}

	@Override
	int getPacketType() {
		final IRpcCommonHeader header = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		return header.getValue(7);
	}

	AuthReplyPdu(final AlterContextPdu acPdu, final long assocGroup, final String networkAddress) {
		super(acPdu, assocGroup, networkAddress);
	}

	AuthReplyPdu(final NDRReader ndrStream, final PduHeader pduHeader) throws IOException {
		super(ndrStream, pduHeader, null);
	}

	/**
	 * Reads nothing and leaves the stream position unchanged.
	 */
	void skipBody(final NDRReader ndrReader) throws IOException {
	}
}
