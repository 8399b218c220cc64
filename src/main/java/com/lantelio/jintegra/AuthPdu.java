/*
 * Builds and parses the body of a connection-oriented RPC PDU that follows a PduHeader: fragment
 * sizes, an association group, an address string, one context result and, when an auth length is
 * set, a trailing auth section. The BindPdu constructor copies the request's fields. writeTo
 * serializes them and then stores the measured size of the auth payload in authLength. The
 * NDRReader constructor parses a reply and hands any auth section to the given Authenticator
 * through readFields and readPayload. Subclasses change the packet type and tag by overriding
 * getPacketType and getHeaderTag.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

class AuthPdu implements HeaderConstantsUser {
	/**
	 * Read once from Config.getUserName() when the class loads, so later changes to the configured
	 * name are not seen; when null, writeTo leaves authDigest empty and falls back to a random
	 * token.
	 */
	private static String ntlmCredentials;
	/**
	 * Shared SecureRandom, used only to fill an 8-byte authToken when none came from credentials.
	 */
	static Random random;
	private Uuid interfaceUuid;
	private int syntaxVersion;
	int maxXmitFrag;
	int maxRecvFrag;
	long assocGroup;
	byte[] authToken;
	String authDigest;
	long authContextId;
	boolean authPending;
	String networkAddress;
	long callId;
	/**
	 * Zero means no auth section; the BindPdu constructor sets 40 as a nonzero marker, and writeTo
	 * replaces it with the byte count actually written.
	 */
	int authLength;
	long negotiateFlags;
	NTLMAuthenticate ntlmAuth;
	private static final int DEFAULT_AUTH_LEN = 40;

	final int getAuthLength() {
		return this.authLength;
	}

	boolean isAuthPending() {
		return this.authPending;
	}

	long getAssocGroup() {
		return this.assocGroup;
	}

	long getAuthContextId() {
		return this.authContextId;
	}

	int getMaxXmitFrag() {
		return this.maxXmitFrag;
	}

	String getHeaderTag() {
		return "";
	}

	/**
	 * The reply echoes the request's interface, syntax version, fragment sizes, call id, context
	 * id and flags; an auth section is planned only if the request carried one.
	 */
	AuthPdu(BindPdu bindPdu, long assocGroup, String networkAddress) {
		this.authPending = false;
		this.interfaceUuid = bindPdu.getInterfaceId();
		this.syntaxVersion = bindPdu.getSyntaxVersion();
		this.maxXmitFrag = bindPdu.getMaxXmit();
		this.maxRecvFrag = bindPdu.getMaxRecv();
		this.callId = bindPdu.getCallId();
		this.assocGroup = assocGroup;
		this.networkAddress = networkAddress;
		this.authContextId = bindPdu.getAuthContextId();
		this.negotiateFlags = bindPdu.getFlags();
		if (bindPdu.getAuthLength() != 0) {
			this.authLength = DEFAULT_AUTH_LEN;
		}
	}

	/**
	 * Returns entry 4 of the header-constants object registered for this instance; AuthReplyPdu
	 * returns entry 7 instead.
	 */
	int getPacketType() {
		IRpcCommonHeader header = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		return header.getValue(4);
	}

	/**
	 * The header goes out with fragment and auth lengths of zero, so the real values have to be
	 * patched into the bytes afterwards, which PduHeader.setLengths can do.
	 */
	void writeTo(NDRWriter ndrStream) throws IOException {
		ndrStream.startStruct(this.getHeaderTag());
		IRpcCommonHeader header = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		PduHeader pduHeader = new PduHeader(this.getPacketType(), header.getValue(26), this.callId);
		pduHeader.writeTo(ndrStream);
		ndrStream.writeShort(this.maxXmitFrag, "", "");
		ndrStream.writeShort(this.maxRecvFrag, "", "");
		ndrStream.writeInt(this.assocGroup, "", "");
		ndrStream.startStruct("");
		int addressLength = this.networkAddress.length();
		ndrStream.writeShort(addressLength, "", "");
		ndrStream.writeString(this.networkAddress, "");
		ndrStream.endStruct();
		// Realigns to 4 after the variable-length address, mirrored by align(4) in the reader.
		ndrStream.setAligned(true);
		ndrStream.align(4);
		ndrStream.startStruct("");
		// Exactly one result is written, matching the reader, which throws on any other count.
		int numberOfContexts = 1;
		ndrStream.writeByte(numberOfContexts, "", "");
		ndrStream.writeByte(0, "", "");
		ndrStream.writeShort(0, "", "");
		ndrStream.startStruct("");
		// Result and reason are both zero; the reader treats any nonzero result as a rejection.
		ndrStream.writeShort(0, "", "");
		ndrStream.writeShort(0, "", "");
		ndrStream.startStruct("");
		ndrStream.writeUuid(this.interfaceUuid, "");
		ndrStream.writeInt(this.syntaxVersion, "", "");
		ndrStream.endStruct();
		ndrStream.endStruct();
		ndrStream.endStruct();
		// The flag bit with value 4 selects which payload layout is written below.
		boolean signingRequested = (this.negotiateFlags & 4L) != 0L;
		if (this.authLength != 0) {
			// Any exception while building the token is logged and swallowed; authDigest is
			// assigned last, so it stays empty and writing carries on.
			try {
				this.authDigest = "";
				if (AuthPdu.ntlmCredentials != null) {
					this.ntlmAuth = new NTLMAuthenticate(AuthPdu.ntlmCredentials);
					this.authToken = this.ntlmAuth.getTokenBytes();
					this.authDigest = this.ntlmAuth.getTokenString();
				}
			} catch (Exception exc) {
				Log.warn(Messages.translate(Messages.INITIALIZING_AUTH_EXCEPTION, exc));
			}
			ndrStream.startStruct("");
			ndrStream.writeByte(10, "", "");
			ndrStream.writeByte(2, "", "");
			ndrStream.writeByte(0, "", "");
			ndrStream.writeByte(0, "", "");
			ndrStream.writeInt(this.authContextId, "", "");
			// start marks the payload so authLength can be measured from here; the 8-byte trailer
			// header above is not counted.
			int start = ndrStream.getPosition();
			long messageType = 2L;
			ndrStream.writeString("", "");
			ndrStream.align(4);
			ndrStream.writeInt(messageType, "", "");
			// Example: request flags 0x5 are written as 0x10005 with bit 0 cleared, giving
			// 0x10004.
			if (signingRequested) {
				int nameLength = this.authDigest.length();
				ndrStream.writeShort(nameLength, "", "");
				ndrStream.writeShort(nameLength, "", "");
				long nameOffset = 48L;
				ndrStream.writeInt(nameOffset, "", "");
				long flags = this.negotiateFlags | 0x10000L;
				flags &= 0xFFFFFFFFFFFFFFFEL;
				ndrStream.writeInt(flags, "", "");
			}
			// the fields without a name are also written when the dispatch control flag is set
			if (!signingRequested || Dispatch.controlFlag != 0) {
				ndrStream.writeShort(0, "", "");
				ndrStream.writeShort(0, "", "");
				long nameOffset = 40L;
				ndrStream.writeInt(nameOffset, "", "");
				long flags = this.negotiateFlags;
				ndrStream.writeInt(flags, "", "");
			}
			// With no token from credentials, 8 random bytes take its place; only the first 8
			// bytes of any token are written.
			if (this.authToken == null) {
				this.authToken = new byte[8];
				AuthPdu.random.nextBytes(this.authToken);
			}
			ndrStream.writeBytes(this.authToken, 0, 8, "");
			// A zeroed 8-byte array is written next and kept in authToken, so a second writeTo
			// call writes zeros in place of the earlier token.
			this.authToken = new byte[8];
			ndrStream.writeBytes(this.authToken, 0, 8, "");
			if (signingRequested) {
				ndrStream.writeInt(0L, "", "");
				// the target info offset, just past the target name at 48: the first digit's character code, 48 + the length while it has one digit
				StringBuffer nameLengthBuf = new StringBuffer();
				int nameLength = this.authDigest.length();
				nameLengthBuf.append(nameLength);
				nameLengthBuf.append("");
				char firstDigit = nameLengthBuf.toString().charAt(0);
				ndrStream.writeInt(firstDigit, "", "");
				ndrStream.writeString(this.authDigest, "");
			}
			ndrStream.endStruct();
			int end = ndrStream.getPosition();
			// Replaces the marker 40 with the real payload size; read it through getAuthLength
			// only after writeTo.
			this.authLength = end - start;
		}
		ndrStream.endStruct();
	}

	/**
	 * Parses a reply body in the order writeTo emits one; the caller has already read the
	 * PduHeader and passes it only for its auth length. Throws RuntimeException unless there is
	 * exactly one result and it is 0, and reads unused fields anyway to keep the stream position
	 * right.
	 */
	AuthPdu(NDRReader ndrStream, PduHeader hdr, Authenticator authenticator) throws IOException {
		ndrStream.startStruct(this.getHeaderTag());
		this.maxXmitFrag = ndrStream.readShort("", "");
		this.maxRecvFrag = ndrStream.readShort("", "");
		this.assocGroup = ndrStream.readInt("", "");
		ndrStream.startStruct("");
		// The address is read by its length prefix and dropped.
		ndrStream.readChars(ndrStream.readShort("", ""), "");
		ndrStream.endStruct();
		ndrStream.align(4);
		ndrStream.startStruct("");
		int numberOfResults = ndrStream.readByte("", "");
		ndrStream.readByte("", "");
		ndrStream.readShort("", "");
		if (numberOfResults != 1) {
			throw new RuntimeException(Messages.translate(Messages.EXPECTED_RESULT_EQUAL_TO_ONE_BUT_GOT, Integer.toString(numberOfResults)));
		}
		ndrStream.startStruct("");
		int acceptResult = ndrStream.readShort("", "");
		int reason = ndrStream.readShort("", "");
		if (acceptResult != 0) {
			Log.warn(Messages.translate(Messages.EXPECTED_ACCEPTANCE_BUT_GOT, acceptResult, reason));
			throw new RuntimeException(Messages.translate(Messages.EXPECTED_ACCEPTANCE_BUT_GOT, acceptResult, reason));
		}
		ndrStream.startStruct("");
		ndrStream.readUuid("", "");
		ndrStream.readInt("", "");
		ndrStream.endStruct();
		ndrStream.endStruct();
		ndrStream.endStruct();
		// The auth section is parsed only when the header reports one, so a null authenticator
		// works only while the auth length is zero.
		if (hdr.getAuthLength() != 0) {
			this.readFields(ndrStream, authenticator);
		}
		ndrStream.endStruct();
	}

	/**
	 * Reads the 8-byte trailer header, keeping only the context id; the first byte is read into
	 * type but not checked.
	 */
	void readFields(NDRReader ndrStream, Authenticator authenticator) throws IOException {
		ndrStream.startStruct("");
		int type = ndrStream.readByte("", "");
		ndrStream.readByte("", "");
		ndrStream.readByte("", "");
		ndrStream.readByte("", "");
		this.authContextId = ndrStream.readInt("", "");
		this.readPayload(ndrStream, authenticator);
		ndrStream.endStruct();
	}

	/**
	 * Delegates the payload to authenticator.readFrom, which throws NullPointerException for a
	 * null authenticator.
	 */
	void readPayload(NDRReader ndrStream, Authenticator authenticator) throws IOException {
		authenticator.readFrom(ndrStream);
	}

	static {
		AuthPdu.ntlmCredentials = Config.getUserName();
		AuthPdu.random = new SecureRandom();
	}
}
