/*
 * Holds one bind request's fields and either parses them from an NDRReader or writes them through
 * an NDRWriter as tagged, nested structs. Writing uses fixed fragment sizes, a single context item
 * and a fixed transfer syntax, then appends an auth trailer only for an authenticator that is not
 * NullAuth, recording its size in authLength. Reading checks the header type, takes callId and
 * authLength from the header, keeps the first context item and skips the rest, then parses the
 * auth trailer when authLength is nonzero. Subclasses change the output by overriding getTypeName,
 * writeHeader and writeAuth.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class BindPdu implements HeaderConstantsUser {
	/**
	 * Written as the auth type byte of every trailer this class emits.
	 */
	static final int authType = 10;

	private static final int maxXmitFragConst = 5840;

	private static final int maxRecvFragConst = 5840;

	/**
	 * Transfer syntax written into every bind, always paired with version 2.
	 */
	private static final Uuid ndrSyntaxId = new Uuid(decode(""));

	private static final int authLevel = 2;

	private Uuid interfaceId;

	private int syntaxVersion;

	private long assocGroup;

	private long callId;

	/**
	 * Set from the header on read and by writeAuth on write; it stays zero until one of those
	 * runs.
	 */
	int authLength = 0;

	private long authContextId;

	private int assocIndex;

	/**
	 * When null or a NullAuth, writePdu writes no auth trailer.
	 */
	private Authenticator authVerifier;

	int maxXmit;

	int maxRecv;

	/**
	 * Filled only from a parsed auth trailer, with bit 0x02000000 cleared.
	 */
	long flags;

	Uuid syntaxId;

	/**
	 * Get the syntaxId.
	 *
	 * @return value of syntaxId.
	 */
	Uuid getSyntaxId() {
		return this.syntaxId;
	}



	long getFlags() {
		return this.flags;
	}



	long getAssocGroup() {
		return this.assocGroup;
	}



	int getMaxXmit() {
		return this.maxXmit;
	}



	int getMaxRecv() {
		return this.maxRecv;
	}



	Uuid getInterfaceId() {
		return this.interfaceId;
	}



	int getSyntaxVersion() {
		return this.syntaxVersion;
	}



	long getAuthContextId() {
		return this.authContextId;
	}



	long getCallId() {
		return this.callId;
	}
	PduHeader readBindHeader(NDRReader reader) throws IOException {
		PduHeader hdr = new PduHeader(reader);
		IRpcCommonHeader constants = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		// Any type other than constant slot 3 is logged and turned into a RuntimeException.
		if (hdr.getType() != constants.getValue(3)){
			Log.warn(Messages.translate(Messages.RPC_EXPECTED_BIND_BUT_GOT, Integer.toString(hdr.getType())));
			throw new RuntimeException(Messages.translate(Messages.EXPECTED_BIND_BUT_GOT, Integer.toString(hdr.getType())));
		}
		return hdr;
	}
	void readBody(NDRReader reader, PduHeader hdr) throws java.io.IOException {
		// When Dispatch.flowFlag is nonzero, the loop below starts by reading a context item and
		// never takes the auth-trailer branch.
		boolean altFlow = Dispatch.flowFlag != 0;
		this.callId = hdr.getCallId();
		this.authLength = hdr.getAuthLength();
		this.maxXmit = reader.readUnsignedShort(decode(""),decode(""));
		this.maxRecv = reader.readUnsignedShort(decode(""),decode(""));
		// assoc group
		this.assocGroup = reader.readUnsignedInt(decode(""),decode(""));
		reader.readTag(decode(""));
		int contextCount = reader.readUnsignedByte(decode(""),decode(""));
		reader.readUnsignedByte(decode(""),decode(""));

		reader.readUnsignedShort(decode(""),decode(""));

		reader.readTag(decode(""));
		this.assocIndex = reader.readUnsignedShort(decode(""),decode(""));
		int items = reader.readUnsignedByte(decode(""),decode(""));
		// Each context item must carry exactly one transfer syntax; any other count logs a warning
		// and throws.
		if (items != 1) {
			Log.warn(Messages.RPC_BIND_PROTOCOL_ERROR);
			throw new RuntimeException(Messages.RPC_BIND_ERROR);
		}
		reader.readUnsignedByte(decode(""),decode(""));

		reader.readTag(decode(""));
		this.syntaxId = reader.readUuid(decode(""),decode(""));
		reader.readUnsignedInt(decode(""),decode(""));

		reader.readTag(decode(""));

		this.interfaceId = reader.readUuid(decode(""),decode(""));

		this.syntaxVersion = (int) reader.readUnsignedInt(decode(""),decode(""));

		// Closes the four tags opened for the context list, the item, the interface syntax and the
		// transfer syntax, innermost first.
		reader.endStruct();
		reader.endStruct();
		reader.endStruct();
		reader.endStruct();

		// the remaining context items are read and skipped
		int i = 1;
		boolean readNext = altFlow;
		while (true) {
			if (!readNext) {
				if (i < contextCount) {
					readNext = true;
					continue;
				}
				// items is reused to hold authLength; with flowFlag zero the branch returns before
				// items is checked.
				items = this.authLength;
				if (!altFlow) {
					// Fields are read in the order writePdu writes them: type, level, pad,
					// reserved, context id.
					if (this.authLength != 0) {
						reader.readTag(decode(""));

						int authType = reader.readUnsignedByte(decode(""),decode(""));
						// authLevel
						reader.readUnsignedByte(decode(""),decode(""));
						// authPadLength
						reader.readUnsignedByte(decode(""),decode(""));
						// authReserved
						reader.readUnsignedByte(decode(""),decode(""));
						this.authContextId = reader.readUnsignedInt(decode(""),decode(""));

						// Auth type 9 carries 68 extra bytes, which are read and discarded.
						if (authType == 9) {
							reader.readFixedString(68,decode(""));
						}
						reader.readFixedString(7,decode(""));
						reader.align(4);

						reader.readUnsignedInt(decode(""),decode(""));

						// Response Flags
						this.flags = reader.readUnsignedInt(decode(""),decode(""));
						// Bit 0x02000000 adds an 8-byte field after the length headers and is
						// removed from the stored flags; for example, 0x02003000 is stored as
						// 0x00003000, and both length headers are read.
						boolean hasTarget = (this.flags & 0x02000000) != 0;
						if (hasTarget) {
							this.flags &= ~0x02000000;
						}
						// Each length header is a length, a second short and an int; the target
						// string is read before the OEM string, even though the OEM header comes
						// first.
						int oemLength = 0;
						boolean hasOem = (this.flags & 0x00001000) != 0;
						if (hasOem) {
							oemLength = reader.readUnsignedShort(decode(""),decode(""));
							reader.readUnsignedShort(decode(""),decode(""));
							reader.readUnsignedInt(decode(""),decode(""));
						}
						int targetLength = 0;
						boolean hasUnicode = (this.flags & 0x00002000) != 0;
						if (hasUnicode) {
							targetLength = reader.readUnsignedShort(decode(""),decode(""));
							reader.readUnsignedShort(decode(""),decode(""));
							reader.readUnsignedInt(decode(""),decode(""));
						}
						if (hasTarget) {
							reader.readFixedString(8,decode(""));
						}
						reader.readFixedString(targetLength,decode(""));
						reader.readFixedString(oemLength,decode(""));
						reader.endStruct();
					}
					return;
				}
			} else {
				reader.readTag(decode(""));
				reader.readUnsignedShort(decode(""),decode(""));
				items = reader.readUnsignedByte(decode(""),decode(""));
			}
			if (items != 1) {
				Log.warn(Messages.RPC_BIND_PROTOCOL_ERROR);
				throw new RuntimeException(Messages.RPC_BIND_ERROR);
			}
			// Skipped items are parsed only to advance the reader, and their values are dropped.
			reader.readUnsignedByte(decode(""),decode(""));

			reader.readTag(decode(""));
			reader.readUuid(decode(""),decode(""));
			reader.readUnsignedInt(decode(""),decode(""));

			reader.readTag(decode(""));
			reader.readUuid(decode(""),decode(""));
			reader.readUnsignedInt(decode(""),decode(""));

			reader.endStruct();
			reader.endStruct();
			reader.endStruct();
			i++;
			// Clearing readNext makes the next pass test the count before reading another item.
			readNext = false;
		}
	}

	/**
	 * No-argument constructor.
	 */
	BindPdu() {
	}

	/**
	 * Read constructor.
	 *
	 * @param reader the NDR reader instance.
	 */
	BindPdu(NDRReader reader) throws java.io.IOException {
		// Reads the tag, then the header through readBindHeader, which rejects non-bind types
		// before the body is parsed.
		reader.readTag(getTypeName());
		PduHeader hdr = readBindHeader(reader);
		IRpcCommonHeader constants = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		if (hdr.getType() != constants.getValue(3)){
			Log.warn(Messages.translate(Messages.RPC_EXPECTED_BIND_BUT_GOT, Integer.toString(hdr.getType())));
			throw new RuntimeException(Messages.translate(Messages.EXPECTED_BIND_BUT_GOT, Integer.toString(hdr.getType())));
		}
		readBody(reader, hdr);
		reader.endStruct();
	}

	/**
	 * Normal constructor.
	 */
	BindPdu(Uuid ifaceId, int interfaceVersion, RpcChannel channel,
			Authenticator auth) {
		// Call id, auth context id, context index and association group are copied from the
		// channel at construction; later channel changes are not picked up.
		this.interfaceId = ifaceId;
		this.syntaxVersion = interfaceVersion;
		this.callId = channel.getCallId();
		this.authContextId = channel.getAuthContextId();
		this.assocIndex = channel.getContextIndex(ifaceId);
		this.assocGroup = channel.getAssocGroup();
		this.authVerifier = auth;
	}


	final int getAuthLength() {
		return authLength;
	}

	void writeHeader(NDRWriter writer, long callId) throws IOException {
		IRpcCommonHeader constants = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		new PduHeader(constants.getValue(3), 0, callId).writeTo(writer);
	}

	String getTypeName() {
		return decode("");
	}

	final void writePdu(NDRWriter writer) throws java.io.IOException {
		writer.writeTag(getTypeName());
		// The header goes right after the tag, and the body follows in the same field order that
		// readBody expects.
		writeHeader(writer, callId);

		// Fixed fragment sizes are sent, not the maxXmit and maxRecv fields.
		writer.writeShort(maxXmitFragConst,decode(""),decode(""));
		writer.writeShort(maxRecvFragConst,decode(""),decode(""));
		writer.writeInt32FromLong(assocGroup,decode(""),decode(""));

		writer.writeTag(decode(""));
		// One context item with one transfer syntax, which matches the items == 1 check on the
		// read side.
		writer.writeByte(1,decode(""),decode("")); // # of context items
		writer.writeByte(0,decode(""),decode(""));
		writer.writeShort(0,decode(""),decode(""));

		writer.writeTag(decode(""));

		writer.writeShort(assocIndex,decode(""),decode("")); // assoc index
		writer.writeByte(1,decode(""),decode(""));
		writer.writeByte(0,decode(""),decode(""));

		writer.writeTag(decode(""));
		writer.writeUuid(this.interfaceId,decode(""));
		writer.writeInt32FromLong(this.syntaxVersion,decode(""),decode(""));

		writer.writeTag(decode(""));
		writer.writeUuid(ndrSyntaxId,decode(""));
		writer.writeInt32FromLong(2,decode(""),decode(""));

		writer.endStruct();
		writer.endStruct();
		writer.endStruct();
		writer.endStruct();

		// The trailer is written only for a real authenticator; authLength then stays at its
		// previous value.
		if (authVerifier != null && !(authVerifier instanceof NullAuth)) {

			writer.writeTag(decode(""));

			// Auth type 10, level 2, zero pad and zero reserved, then the context id, matching the
			// order readBody parses.
			writer.writeByte(authType,decode(""),decode(""));
			writer.writeByte(authLevel,decode(""),decode(""));
			writer.writeByte(0,decode(""),decode(""));
			writer.writeByte(0,decode(""),decode(""));

			writer.writeInt32FromLong(authContextId,decode(""),decode(""));

			writeAuth(writer);

			writer.endStruct();
		}
	}

	void writeAuth(NDRWriter writer) throws java.io.IOException {
		// authLength becomes the number of bytes the authenticator wrote, measured as the offset
		// difference; writePdu calls this only when authVerifier is non-null.
		int start = writer.getOffset();
		authVerifier.writeTo(writer);
		authLength = writer.getOffset() - start;
	}

	/**
	 * Uses the same position-mod-5 XOR scheme as AlterContextPdu, with its own five keys.
	 */
	private static String decode(String content) {
		String message = content;
		char[] chars = message.toCharArray();
		for (int i = 0, len = chars.length; i < len; ++i) {
			switch (i % 5) {
				case 0: chars[i] ^= 120; break;
				case 1: chars[i] ^= 41; break;
				case 2: chars[i] ^= 26; break;
				case 3: chars[i] ^= 47; break;
				default: chars[i] ^= 75; break;
			}
		}
		return new String(chars);
	}
}
