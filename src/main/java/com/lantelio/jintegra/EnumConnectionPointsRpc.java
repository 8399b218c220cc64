/*
 * Sends operation 7 with only the bind header and reads back the object reference of a connection
 * point enumerator into objRef, which getObjRef returns. objRef stays null until readBody
 * succeeds. When the reply holds no reference, readBody logs a status and throws a
 * RuntimeException.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * The EnumConnectionPointsRpc Class represents the RPC for obtaining the StdObjRef of the IEnumConnectionPoints
 */
class EnumConnectionPointsRpc extends Rpc {

	StdObjRef objRef;

    //**********************************************************************************************************************
    // Implement Abstract methods in superclass
    //**********************************************************************************************************************

    StdObjRef getObjRef() {
        return objRef;
    }

    String getTypeName() {
        return decode("");
    }

    void writeBody(NDRWriter buffer) throws IOException {
        buffer.begin(decode(""));
        writeBind(buffer);
        buffer.end();
    }

    void readBody(NDRReader buffer) throws IOException {
        buffer.begin(decode(""));

        readResponse(buffer);

        buffer.begin(decode(""));

        // A zero value here means the reply carries no reference. The next long is read only for
        // the log message, and if that read fails the status logged is 0.
        if (buffer.readUnsignedLong(decode(""), decode("")) == 0) {
            long status = 0;
            try {
                status = buffer.readUnsignedLong(decode(""), decode(""));
            } catch (IOException ex) {
            }
            Log.warn(Messages.translate(Messages.NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS, Long.toString(status)));
            throw new RuntimeException(Messages.NO_PPCP_IN_RESPONSE);
        }

        objRef = new StdObjRef(false, buffer);

        buffer.end();
        // The two ends close the inner section and then the outer one, in reverse order of the
        // begins.
        buffer.end();
    }

    int getOpnum() {
        return 7;
    }

    // Decodes a string constant

    private static String decode(String s) {
        // Same per-character XOR scheme as the other RPC classes, but with this class's own keys;
        // index 4 uses 87.
        char[] characters = s.toCharArray();
        for (int i = 0, length = characters.length; i < length; i++) {
            int key = 87;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 84;
                    break;
            }
            characters[i] = (char) (characters[i] ^ key);
        }
        return new String(characters);
    }
}
