/*
 * Carries the authentication trailer of a PDU in both directions. The reading constructor walks a
 * fixed series of fields from an NDRReader: padding, four bytes and an int, an 8-byte signature
 * and a message type, then length, length and offset for the LM and NT responses, domain, user and
 * workstation, and finally their variable data. It keeps the three strings and the two responses
 * in fields. The write path emits a PDU header, a signature, four single bytes and the context id,
 * then has the Authenticator write its token and stores the token's byte size in length, the value
 * getLength returns.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Authentication part of an RPC PDU: parses an incoming authenticate
 * message and writes the auth verifier of an outgoing one.
 */
final class ResponsePdu
        implements Pdu {

    long authContextId;
    byte[] lmResponse;
    byte[] ntResponse;

    Authenticator authenticator;

    int length;

    String domain;
    String user;
    String workstation;

    int getLength() {
        return length;
    }

    /**
     * Used for outgoing PDUs; the fields filled in by parsing stay null and length stays 0 until
     * write runs.
     */
    ResponsePdu(Authenticator auth, long authContextId) {
        this.authenticator = auth;
        this.authContextId = authContextId;
    }

    /**
     * The three begin calls in this constructor match the three end calls at its close.
     */
    ResponsePdu(NDRReader reader, PduHeader header) throws IOException {
        reader.begin(decode(""));
        byte[] pad = new byte[4];
        reader.readBytes(pad, decode(""));
        int authenticated = 1;
        reader.begin(decode(""));
        reader.readUnsignedByte(decode(""), decode(""));
        reader.readUnsignedByte(decode(""), decode(""));
        reader.readUnsignedByte(decode(""), decode(""));
        reader.readUnsignedByte(decode(""), decode(""));
        reader.readUnsignedInt(decode(""), decode(""));
        reader.begin(decode(""));
        byte[] signature = new byte[8];
        reader.readBytes(signature, decode(""));
        long messageType = reader.readUnsignedInt(decode(""), decode(""));
        // Any message type but 3 logs a warning and returns with every parsed field still null.
        if (messageType != 3) {
            Log.warn(Messages.translate(Messages.UNEXPECTED_MESSAGE_TYPE_IN_SPDU,
                    Long.toString(messageType)));
            return;
        }
        // Of each length, length, offset group only the first short is kept; the second short and
        // the offset are read and dropped, so the data is taken in the order read below, not by
        // offset.
        int lmResponseLength = reader.readUnsignedShort(decode(""), decode(""));
        reader.readUnsignedShort(decode(""), decode(""));
        reader.readUnsignedInt(decode(""), decode(""));
        int ntResponseLength = reader.readUnsignedShort(decode(""), decode(""));
        reader.readUnsignedShort(decode(""), decode(""));
        reader.readUnsignedInt(decode(""), decode(""));
        int domainLength = reader.readUnsignedShort(decode(""), decode(""));
        reader.readUnsignedShort(decode(""), decode(""));
        long flags = reader.readUnsignedInt(decode(""), decode(""));
        int userLength = reader.readUnsignedShort(decode(""), decode(""));
        reader.readUnsignedShort(decode(""), decode(""));
        reader.readUnsignedInt(decode(""), decode(""));
        int workstationLength = reader.readUnsignedShort(decode(""), decode(""));
        reader.readUnsignedShort(decode(""), decode(""));
        reader.readUnsignedInt(decode(""), decode(""));
        int sessionKeyLength = 0;
        // strings are read as byte strings unless the flags ask for unicode
        int oemStrings = 1;

        // A flags value of 52 selects the short form; any other value means a session-key group
        // and a second flags word follow, and bit 0 of that word chooses the string form: clear
        // keeps byte strings, set switches to Unicode.
        authenticated = flags == 52 ? 1 : 0;
        if (authenticated == 0) {
            sessionKeyLength = reader.readUnsignedShort(decode(""), decode(""));
            reader.readUnsignedShort(decode(""), decode(""));
            reader.readUnsignedInt(decode(""), decode(""));
            flags = reader.readUnsignedInt(decode(""), decode(""));
            oemStrings = (flags & 1) == 0 ? 1 : 0;
        }

        // Whatever remains after a 64-byte fixed part and the five data lengths: header length 200
        // with responses of 24 and 24, domain 10, user 8 and workstation 10 gives 200 - 64 - 76 =
        // 60, and a positive remainder reads exactly 16 bytes.
        int contextIdsLength = header.getLength() - 64 - lmResponseLength - ntResponseLength -
                domainLength - userLength - workstationLength;
        if ((flags & 0x2000000) != 0) {
            contextIdsLength -= 8;
            reader.readString(8, decode(""));
        }
        if (contextIdsLength > 0) {
            byte[] contextIds = new byte[16];
            reader.readBytes(contextIds, decode(""));
        }

        // Unicode lengths are byte counts, so they are halved to get a character count: a 10-byte
        // domain reads 5 characters.
        domain = oemStrings != 0
                ? reader.readString(domainLength, decode(""))
                : reader.readUnicodeString(decode(""), domainLength / 2);
        user = oemStrings != 0
                ? reader.readString(userLength, decode(""))
                : reader.readUnicodeString(decode(""), userLength / 2);
        workstation = oemStrings != 0
                ? reader.readString(workstationLength, decode(""))
                : reader.readUnicodeString(decode(""), workstationLength / 2);

        // The responses are read after the strings, and the session key after them, matching the
        // order of the data section.
        lmResponse = new byte[lmResponseLength];
        reader.readBytes(lmResponse, decode(""));
        this.ntResponse = new byte[ntResponseLength];
        reader.readBytes(this.ntResponse, decode(""));
        if (authenticated == 0) {
            byte[] sessionKey = new byte[sessionKeyLength];
            reader.readBytes(sessionKey, decode(""));
        }

        reader.end();
        reader.end();
        reader.end();


    }

    final void write(NDRWriter writer) throws IOException {

        writer.begin(decode(""));

        IRpcCommonHeader header = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        PduHeader pduHeader = new PduHeader(header.getValue(8), 0, 0L);
        pduHeader.write(writer);
        byte[] signature = new byte[8];
        writer.writeBytes(signature, 0, 8, decode(""));

        writer.begin(decode(""));

        writer.writeUnsignedByte(10, decode(""), decode(""));
        writer.writeUnsignedByte(0x2, decode(""), decode(""));
        writer.writeUnsignedByte(0x0, decode(""), decode(""));
        writer.writeUnsignedByte(0x0, decode(""), decode(""));

        writer.writeUnsignedInt(authContextId, decode(""), decode(""));

        // length covers only the bytes the authenticator writes: if the position is 100 before the
        // token and 116 after it, length is 16.
        int tokenStart = writer.getPosition();
        authenticator.writeToken(writer);
        length = writer.getPosition() - tokenStart;

        writer.end();

        writer.end();

    }

    private static String decode(String x) {
        char chars[] = x.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++)
            chars[i] = (char)(chars[i] ^ ("sZ<1u".toCharArray())[i % 5]);
        return new String(chars);
    }
}
