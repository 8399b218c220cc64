/*
 * Builds an alter-context request as a variant of the bind request. It keeps the parent's body
 * layout and parsing, but writes its own header type, tag name and authentication block. Writing
 * runs through the inherited writePdu, which calls the overridden writeHeader. Reading expects the
 * caller to have parsed the header already.
 */
package com.lantelio.jintegra;

import java.io.IOException;

final class AlterContextPdu extends BindPdu {
	AlterContextPdu(Uuid ifaceId, int interfaceVersion, RpcChannel channel) {
		// Passes a null authenticator, so the inherited writePdu skips its authentication trailer
		// for PDUs built here.
		super(ifaceId, interfaceVersion, channel, null);
	}

	String getTypeName() {
		return decode2("");
	}

	void writeHeader(NDRWriter writer, long callId) throws IOException {
		IRpcCommonHeader constants = (IRpcCommonHeader) InternalInstanciator.getObj(this);
		// The packet type comes from slot 6 of the shared header constants, where BindPdu uses
		// slot 3; the fragment flags are zero.
		new PduHeader(constants.getValue(6), 0, callId).writeTo(writer);
	}
	/**
	 * Read constructor.
	 *
	 * @param reader the NDR reader instance.
	 */
	AlterContextPdu(NDRReader reader, PduHeader hdr) throws java.io.IOException {
		// The header was parsed by the caller and is handed in, so readBody takes callId and
		// authLength from it instead of reading it again.
		reader.readTag(getTypeName());
		readBody(reader, hdr);
		reader.endStruct();
	}

	void writeAuth(NDRWriter writer) throws java.io.IOException {
		writer.writeTag(decode2(""));
		int start = writer.getOffset();

		writer.writeString(decode2(""),decode2(""));

		writer.writeByte(0,decode2(""),decode2(""));
		writer.writeInt32FromLong(3,decode2(""),decode2(""));

		// The reserved block is 52 bytes (24 + 24 + 4); only byte 40 is set and the rest stay
		// zero.
		int lengths = 24 + 24 + 4;
		byte[] reserved = new byte[lengths];
		reserved[40] = 23;
		writer.writeBytes(reserved, 0, reserved.length,decode2(""));

		writer.endStruct();
		// The count starts after the tag, so authLength covers the string, the byte, the int and
		// the 52-byte block.
		authLength = writer.getOffset() - start;
	}

	/**
	 * XORs each character with a key picked by its index mod 5; for example, index 7 gives 7 % 5 =
	 * 2, so that character is XORed with 81. Running it twice restores the input.
	 */
	private static String decode2(String content) {
		String message = content;
		char[] chars = message.toCharArray();
		for (int i = 0, len = chars.length; i < len; ++i) {
			switch (i % 5) {
				case 0: chars[i] ^= 27; break;
				case 1: chars[i] ^= 86; break;
				case 2: chars[i] ^= 81; break;
				case 3: chars[i] ^= 103; break;
				default: chars[i] ^= 106; break;
			}
		}
		return new String(chars);
	}
}
