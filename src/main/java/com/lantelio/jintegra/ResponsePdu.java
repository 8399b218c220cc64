package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Authentication part of an RPC PDU: parses an incoming authenticate
 * message and writes the auth verifier of an outgoing one.
 */
final class ResponsePdu
        implements Pdu {

    long requestId;
    byte[] payload;
    byte[] signature;

    Authenticator reference;

    int length;

    String principal;
    String realm;
    String serverName;

    int getLength() {
        return length;
    }

    ResponsePdu(Authenticator auth, long requestId) {
        this.reference = auth;
        this.requestId = requestId;
    }

    ResponsePdu(NDRReader reader, PduHeader header) throws IOException {
        reader.begin(decode(""));
        byte[] version2 = new byte[4];
        reader.readBytes(version2, decode(""));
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
        long auth_level = reader.readUnsignedInt(decode(""), decode(""));
        if (auth_level != 3) {
            Log.warn(Messages.translate(Messages.UNEXPECTED_MESSAGE_TYPE_IN_SPDU,
                    Long.toString(auth_level)));
            return;
        }
        int bufferLength = reader.readUnsignedShort(decode(""), decode(""));
        reader.readUnsignedShort(decode(""), decode(""));
        reader.readUnsignedInt(decode(""), decode(""));
        int sessionKeyLength = reader.readUnsignedShort(decode(""), decode(""));
        reader.readUnsignedShort(decode(""), decode(""));
        reader.readUnsignedInt(decode(""), decode(""));
        int prefixLength = reader.readUnsignedShort(decode(""), decode(""));
        reader.readUnsignedShort(decode(""), decode(""));
        long flags = reader.readUnsignedInt(decode(""), decode(""));
        int realmLength = reader.readUnsignedShort(decode(""), decode(""));
        reader.readUnsignedShort(decode(""), decode(""));
        reader.readUnsignedInt(decode(""), decode(""));
        int serverNameLength = reader.readUnsignedShort(decode(""), decode(""));
        reader.readUnsignedShort(decode(""), decode(""));
        reader.readUnsignedInt(decode(""), decode(""));
        int extraLength = 0;
        // strings are read as byte strings unless the flags ask for unicode
        int oemStrings = 1;

        authenticated = flags == 52 ? 1 : 0;
        if (authenticated == 0) {
            extraLength = reader.readUnsignedShort(decode(""), decode(""));
            reader.readUnsignedShort(decode(""), decode(""));
            reader.readUnsignedInt(decode(""), decode(""));
            flags = reader.readUnsignedInt(decode(""), decode(""));
            oemStrings = (flags & 1) == 0 ? 1 : 0;
        }

        int contextIdsLength = header.getLength() - 64 - bufferLength - sessionKeyLength -
                prefixLength - realmLength - serverNameLength;
        if ((flags & 0x2000000) != 0) {
            contextIdsLength -= 8;
            reader.readString(8, decode(""));
        }
        if (contextIdsLength > 0) {
            byte[] contextIds = new byte[16];
            reader.readBytes(contextIds, decode(""));
        }

        principal = oemStrings != 0
                ? reader.readString(prefixLength, decode(""))
                : reader.readUnicodeString(decode(""), prefixLength / 2);
        realm = oemStrings != 0
                ? reader.readString(realmLength, decode(""))
                : reader.readUnicodeString(decode(""), realmLength / 2);
        serverName = oemStrings != 0
                ? reader.readString(serverNameLength, decode(""))
                : reader.readUnicodeString(decode(""), serverNameLength / 2);

        payload = new byte[bufferLength];
        reader.readBytes(payload, decode(""));
        this.signature = new byte[sessionKeyLength];
        reader.readBytes(this.signature, decode(""));
        if (authenticated == 0) {
            byte[] sessionKey = new byte[extraLength];
            reader.readBytes(sessionKey, decode(""));
        }

        reader.end();
        reader.end();
        reader.end();


    }

    final void write(NDRWriter writer) throws IOException {

        writer.begin(decode(""));

        IRpcCommonHeader header = (IRpcCommonHeader) InternalInstanciator.getObj(this);
        PduHeader ph1 = new PduHeader(header.getValue(8), 0, 0L);
        ph1.write(writer);
        byte[] signature = new byte[8];
        writer.writeBytes(signature, 0, 8, decode(""));

        writer.begin(decode(""));

        writer.writeUnsignedByte(10, decode(""), decode(""));
        writer.writeUnsignedByte(0x2, decode(""), decode(""));
        writer.writeUnsignedByte(0x0, decode(""), decode(""));
        writer.writeUnsignedByte(0x0, decode(""), decode(""));

        writer.writeUnsignedInt(requestId, decode(""), decode(""));

        int contextPdu = writer.getPosition();
        reference.writeToken(writer);
        length = writer.getPosition() - contextPdu;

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
