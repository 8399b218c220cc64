/*
 * Sends operation 3 with the bind header and one uuid, then reads a single status long from the
 * reply. connected becomes true only when that status is 0. Any other status, including an error
 * code, leaves connected false and does not throw.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * The IsConnectedRpc Class represents the RPC that checks whether the object with the given uuid is connected
 */
class IsConnectedRpc extends Rpc {

    Uuid uuid;
    boolean connected;

    //**********************************************************************************************************************
    // Constructors
    //**********************************************************************************************************************

    /**
     * Creates an IsConnectedRpc object
     */
    IsConnectedRpc(Uuid uuid) {
        // The uuid is stored as given and written as the only body field after the bind header.
        this.uuid = uuid;
    }

    //**********************************************************************************************************************
    // Public methods
    //**********************************************************************************************************************

    boolean isConnected() {
        // False until readBody has parsed a response with a zero status.
        return connected;
    }

    //**********************************************************************************************************************
    // Implement abstract methods in superclass
    //**********************************************************************************************************************

    String getTypeName() {
        return decode("");
    }

    void writeBody(NDRWriter buffer) throws IOException {

        // The section begun here is closed by the end call after the uuid, so the bind header and
        // uuid sit inside one section.
        buffer.begin(decode(""));

        writeBind(buffer);

        // Write body now

        buffer.writeUuid(uuid, decode(""));

        buffer.end();
    }

    void readBody(NDRReader buffer) throws IOException {

        buffer.begin(decode(""));

        readResponse(buffer);

        long status = buffer.readUnsignedLong(decode(""), decode(""));

        // A non-zero status is not reported as an error; it only makes isConnected return false.
        connected = status == 0;

        buffer.end();
    }

    int getOpnum() {
        // Operation number 3 in the interface this RPC is sent on.
        return 3;
    }

    // Decodes a string constant

    private static String decode(String s) {
        // Per-character XOR with keys chosen by index mod 5; index 4 uses the default 61.
        char[] characters = s.toCharArray();
        for (int i = 0, length = characters.length; i < length; i++) {
            int key = 61;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 103;
                    break;
            }
            characters[i] = (char) (characters[i] ^ key);
        }
        return new String(characters);
    }
}
