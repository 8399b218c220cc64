package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.IOException;

final class PduHeader implements HeaderConstantsUser {
	private int contextHandle;
	private int flagMask;
	private byte[] padding;
	private int fragSize;
	private int maxTransfer;
	private long objectId;
	private static final int FRAG_LEN_OFFSET = 8;
	private static final int ALLOC_HINT_OFFSET = 10;
	private static final int CALL_ID_OFFSET = 12;
	private static final int FLAGS_OFFSET = 3;
	private static final int EXTRA_FLAGS_OFFSET = 4;

	int getFragSize() {
		return this.fragSize;
	}

	int getMaxTransfer() {
		return this.maxTransfer;
	}

	int getContextHandle() {
		return this.contextHandle;
	}

	long getObjectId() {
		return this.objectId;
	}

	boolean isFlagSet() {
		final IRpcCommonHeader hdr = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		return (this.flagMask & hdr.getValue(27)) == hdr.getValue(27);
	}

	static boolean hasFlagAt3(final byte[] bytes) throws IOException {
		final Object header = InternalInstanciator.getObj(new RequestHeaderLayout());
		final IRpcCommonHeader hdr = (IRpcCommonHeader) header;
		return (bytes[3] & hdr.getValue(27)) != 0x0;
	}

	static boolean hasExtraFlags(final byte[] bytes) {
		return (bytes[4] & 0xF0) != 0x0;
	}

	static byte getPacketTypeByte(final byte[] bytes) throws IOException {
		return bytes[2];
	}

	static int readFragLength(final byte[] contains, final boolean isLittleEndian) throws IOException {
		final ByteArrayInputStream bis = new ByteArrayInputStream(contains, 8, 2);
		final NDRReader ndrReader = new NDRReader(isLittleEndian, bis, null);
		final int fragLength = ndrReader.readUnsignedShort(null, null);
		return fragLength;
	}

	static long readCallId(final byte[] contains, final boolean isLittleEndian) throws IOException {
		return NDRReader.readIntAt(isLittleEndian, contains, 12);
	}

	static boolean isObjectFlagSet(final byte[] bytes) throws IOException {
		final Object header = InternalInstanciator.getObj(new ResponseHeaderLayout());
		final IRpcCommonHeader hdr = (IRpcCommonHeader) header;
		return (bytes[3] & hdr.getValue(25)) != 0x0;
	}

	static void writeFragLengths(final byte[] contains, final int fragLength, final int allocHint, final boolean isLittleEndian) throws IOException {
		final NDRWriter ndrWriter = new NDRWriter(isLittleEndian, null);
		ndrWriter.writeShort(fragLength, null, null);
		ndrWriter.writeShort(allocHint, null, null);
		final byte[] myBytes = ndrWriter.toByteArray();
		System.arraycopy(myBytes, 0, contains, 8, 2);
		System.arraycopy(myBytes, 2, contains, 10, 2);
	}

	// the names the callers use for the members above
	int getType() { return this.contextHandle; }
	int getLength() { return this.fragSize; }
	int getAuthLength() { return this.maxTransfer; }
	long getContextId() { return this.objectId; }
	boolean hasObjectUuid() { return isFlagSet(); }
	final void write(final NDRWriter ndrStream) throws IOException { writeTo(ndrStream); }
	static byte getPduType(final byte[] bytes) throws IOException { return getPacketTypeByte(bytes); }
	static boolean isLastFragment(final byte[] bytes) throws IOException { return isObjectFlagSet(bytes); }
	static int getFragmentLength(final byte[] contains, final boolean isLittleEndian) throws IOException { return readFragLength(contains, isLittleEndian); }
	static long getCallId(final byte[] contains, final boolean isLittleEndian) throws IOException { return readCallId(contains, isLittleEndian); }
	static void setLengths(final byte[] contains, final int fragLength, final int allocHint, final boolean isLittleEndian) throws IOException { writeFragLengths(contains, fragLength, allocHint, isLittleEndian); }

	PduHeader(final int contextHandle, final int flagMask, final long objectId) throws IOException {
		this(contextHandle, flagMask, objectId, 0, 0);
	}

	PduHeader(final int contextHandle, final int flagMask, final long objectId, final int fragSize) throws IOException {
		this(contextHandle, flagMask, objectId, fragSize, 0);
	}

	PduHeader(final int contextHandle, final int flagMask, final long objectId, final int fragSize, final int maxTransfer) throws IOException {
		this.padding = new byte[] { 0x10, 0, 0, 0 };
		this.fragSize = 72;
		this.contextHandle = contextHandle;
		this.flagMask = flagMask;
		this.fragSize = fragSize;
		this.maxTransfer = maxTransfer;
		this.objectId = objectId;
	}

	final void writeTo(final NDRWriter ndrStream) throws IOException {
		ndrStream.startStruct("");
		final IRpcCommonHeader hdr = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		ndrStream.writeByte(hdr.getValue(22), "", "");
		ndrStream.writeByte(hdr.getValue(23), "", "");
		ndrStream.writeByte(this.contextHandle, "", "");
		ndrStream.writeByte(this.flagMask, "", "");
		ndrStream.writeBytes(this.padding, 0, 4, "");
		ndrStream.writeShort(this.fragSize, "", "");
		ndrStream.writeShort(this.maxTransfer, "", "");
		if (this.contextHandle != hdr.getValue(8)) {
			ndrStream.writeInt(this.objectId, "", "");
		}
		ndrStream.endStruct();
	}

	PduHeader(final NDRReader ndrStream) throws IOException {
		this.padding = new byte[] { 0x10, 0, 0, 0 };
		this.fragSize = 72;
		ndrStream.startStruct("");
		final int rpcVersion = ndrStream.readByte("", "");
		final int rpcMinorVersion = ndrStream.readByte("", "");
		this.contextHandle = ndrStream.readByte("", "");
		this.flagMask = ndrStream.readByte("", "");
		ndrStream.readBytes(this.padding, "");
		this.fragSize = ndrStream.readShort("", "");
		this.maxTransfer = ndrStream.readShort("", "");
		this.objectId = ndrStream.readInt("", "");
		ndrStream.endStruct();
	}
}
