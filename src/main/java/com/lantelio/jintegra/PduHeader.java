/*
 * Holds the fixed common header that starts each RPC PDU: two version bytes, packet type, flags,
 * four data representation bytes, fragment length, auth length and call id. writeTo and the
 * NDRReader constructor move a whole header, while the static helpers read or patch single fields
 * at fixed offsets in a raw byte array without parsing it. Version bytes and flag bit values come
 * from the header-constants object looked up through InternalInstanciator.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.IOException;

final class PduHeader implements HeaderConstantsUser {
	private int packetType;
	private int flagMask;
	private byte[] dataRep;
	private int fragSize;
	private int authLength;
	private long callId;
	/**
	 * Raw offsets: flags at 3, data representation at 4, fragment length at 8 and auth length at
	 * 10 (two bytes each), call id at 12.
	 */
	private static final int FRAG_LEN_OFFSET = 8;
	private static final int AUTH_LENGTH_OFFSET = 10;
	private static final int CALL_ID_OFFSET = 12;
	private static final int FLAGS_OFFSET = 3;
	private static final int DATA_REP_OFFSET = 4;

	int getFragSize() {
		return this.fragSize;
	}

	/**
	 * True only when every bit of constant 27 is set in flagMask; hasObjectUuid forwards here.
	 */
	boolean isFlagSet() {
		final IRpcCommonHeader hdr = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		return (this.flagMask & hdr.getValue(27)) == hdr.getValue(27);
	}

	/**
	 * Tests the constant 27 bits on raw byte 3, true if any is set, with constants taken from a
	 * fresh RequestHeaderLayout.
	 */
	static boolean hasObjectUuidFlag(final byte[] bytes) throws IOException {
		final Object header = InternalInstanciator.getObj(new RequestHeaderLayout());
		final IRpcCommonHeader hdr = (IRpcCommonHeader) header;
		return (bytes[FLAGS_OFFSET] & hdr.getValue(27)) != 0x0;
	}

	/**
	 * Only the high nibble of the first data representation byte counts: the default 0x10 gives
	 * true, 0x00 gives false.
	 */
	static boolean isLittleEndian(final byte[] bytes) {
		return (bytes[DATA_REP_OFFSET] & 0xF0) != 0x0;
	}

	/**
	 * Returned as a signed byte, so types above 127 come back negative unless masked.
	 */
	static byte getPacketTypeByte(final byte[] bytes) throws IOException {
		return bytes[2];
	}

	/**
	 * Decodes the two bytes at offset 8 as unsigned in the given byte order, so values up to 65535
	 * are not sign-extended.
	 */
	static int readFragLength(final byte[] pdu, final boolean isLittleEndian) throws IOException {
		final ByteArrayInputStream bis = new ByteArrayInputStream(pdu, FRAG_LEN_OFFSET, 2);
		final NDRReader ndrReader = new NDRReader(isLittleEndian, bis, null);
		return ndrReader.readUnsignedShort(null, null);
	}

	static long readCallId(final byte[] pdu, final boolean isLittleEndian) throws IOException {
		return NDRReader.readIntAt(isLittleEndian, pdu, CALL_ID_OFFSET);
	}

	/**
	 * Uses constant 25 from a ResponseHeaderLayout; true when any of its bits is set in byte 3.
	 */
	static boolean hasLastFragFlag(final byte[] bytes) throws IOException {
		final Object header = InternalInstanciator.getObj(new ResponseHeaderLayout());
		final IRpcCommonHeader hdr = (IRpcCommonHeader) header;
		return (bytes[FLAGS_OFFSET] & hdr.getValue(25)) != 0x0;
	}

	/**
	 * Serializes both values through a scratch NDRWriter to get the requested byte order, then
	 * copies them in place to offsets 8 and 10; pdu needs at least 12 bytes. Example: fragLength
	 * 72 little endian lands as 0x48, 0x00.
	 */
	static void writeFragLengths(final byte[] pdu, final int fragLength, final int authLength, final boolean isLittleEndian) throws IOException {
		final NDRWriter ndrWriter = new NDRWriter(isLittleEndian, null);
		ndrWriter.writeShort(fragLength, null, null);
		ndrWriter.writeShort(authLength, null, null);
		final byte[] myBytes = ndrWriter.toByteArray();
		System.arraycopy(myBytes, 0, pdu, FRAG_LEN_OFFSET, 2);
		System.arraycopy(myBytes, 2, pdu, AUTH_LENGTH_OFFSET, 2);
	}

	// the names the callers use for the members above
	int getType() { return this.packetType; }
	int getLength() { return this.fragSize; }
	int getAuthLength() { return this.authLength; }
	long getCallId() { return this.callId; }
	boolean hasObjectUuid() { return isFlagSet(); }
	final void write(final NDRWriter ndrStream) throws IOException { writeTo(ndrStream); }
	static byte getPduType(final byte[] bytes) throws IOException { return getPacketTypeByte(bytes); }
	static boolean isLastFragment(final byte[] bytes) throws IOException { return hasLastFragFlag(bytes); }
	static int getFragmentLength(final byte[] pdu, final boolean isLittleEndian) throws IOException { return readFragLength(pdu, isLittleEndian); }
	static long getCallId(final byte[] pdu, final boolean isLittleEndian) throws IOException { return readCallId(pdu, isLittleEndian); }
	static void setLengths(final byte[] pdu, final int fragLength, final int authLength, final boolean isLittleEndian) throws IOException { writeFragLengths(pdu, fragLength, authLength, isLittleEndian); }

	/**
	 * The shorter forms default the missing lengths to zero.
	 */
	PduHeader(final int packetType, final int flagMask, final long callId) throws IOException {
		this(packetType, flagMask, callId, 0, 0);
	}

	PduHeader(final int packetType, final int flagMask, final long callId, final int fragSize) throws IOException {
		this(packetType, flagMask, callId, fragSize, 0);
	}

	/**
	 * The 72 is overwritten at once by the fragSize argument; dataRep starts as 0x10 0 0 0, which
	 * isLittleEndian reads as true.
	 */
	PduHeader(final int packetType, final int flagMask, final long callId, final int fragSize, final int authLength) throws IOException {
		this.dataRep = new byte[] { 0x10, 0, 0, 0 };
		this.fragSize = 72;
		this.packetType = packetType;
		this.flagMask = flagMask;
		this.fragSize = fragSize;
		this.authLength = authLength;
		this.callId = callId;
	}

	/**
	 * Writes the 16-byte layout the static helpers assume, except that the call id is left out
	 * when packetType equals constant 8, giving 12 bytes.
	 */
	final void writeTo(final NDRWriter ndrStream) throws IOException {
		ndrStream.startStruct("");
		final IRpcCommonHeader hdr = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		ndrStream.writeByte(hdr.getValue(22), "", "");
		ndrStream.writeByte(hdr.getValue(23), "", "");
		ndrStream.writeByte(this.packetType, "", "");
		ndrStream.writeByte(this.flagMask, "", "");
		ndrStream.writeBytes(this.dataRep, 0, 4, "");
		ndrStream.writeShort(this.fragSize, "", "");
		ndrStream.writeShort(this.authLength, "", "");
		if (this.packetType != hdr.getValue(8)) {
			ndrStream.writeInt(this.callId, "", "");
		}
		ndrStream.endStruct();
	}

	/**
	 * Always reads all 16 bytes, call id included, even for a type that writeTo writes without
	 * one; the version bytes only advance the stream and are not checked.
	 */
	PduHeader(final NDRReader ndrStream) throws IOException {
		this.dataRep = new byte[] { 0x10, 0, 0, 0 };
		this.fragSize = 72;
		ndrStream.startStruct("");
		final int rpcVersion = ndrStream.readByte("", "");
		final int rpcMinorVersion = ndrStream.readByte("", "");
		this.packetType = ndrStream.readByte("", "");
		this.flagMask = ndrStream.readByte("", "");
		ndrStream.readBytes(this.dataRep, "");
		this.fragSize = ndrStream.readShort("", "");
		this.authLength = ndrStream.readShort("", "");
		this.callId = ndrStream.readInt("", "");
		ndrStream.endStruct();
	}
}
