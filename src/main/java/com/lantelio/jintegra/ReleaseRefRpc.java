/*
 * Sends operation 4 with a one-element array holding a uuid, a reference count and a trailing 0.
 * It then reads a leading long and a nested section holding one result code. A non-zero code is
 * logged and thrown as an AutomationException, and both sections are then left open.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * The ReleaseRefRpc Class represents the RPC for changing the reference count of an object in an ORPC-compliant "server" object
 */
class ReleaseRefRpc extends Rpc {

    Uuid uuid;
	/**
	 * Written as an unsigned long after the uuid, so it must be non-negative to keep its meaning.
	 */
	int count;


    // **********************************************************************************************************************
    // Constructors
    // **********************************************************************************************************************

    /**
     * Creates a ReleaseRefRpc object
     */
    ReleaseRefRpc(Uuid uuid, int count) {
        this.uuid = uuid;
        this.count = count;
    }

    //**********************************************************************************************************************
    // Implement abstract methods in superclass
    //**********************************************************************************************************************

    String getTypeName() {
        return decode("");
    }

    void writeBody(NDRWriter buffer) throws IOException {

        buffer.begin(decode(""));

        writeBind(buffer);

        // Write body now

        buffer.writeInt(1, decode(""), decode(""));

        // The 1 written as an int and then as an unsigned long gives the size of the
        // single-element array that follows.
        buffer.writeUnsignedLong(1L, decode(""), decode(""));

        buffer.begin(decode(""));

        buffer.writeUuid(uuid, decode(""));	
        buffer.writeUnsignedLong((long) count, decode(""), decode(""));
        // Each array element ends with a 0 after the count.
        buffer.writeUnsignedLong(0L, decode(""), decode(""));

        buffer.end();

        buffer.end();
    }

    void readBody(NDRReader buffer) throws IOException {
        buffer.begin(decode(""));

        readResponse(buffer);

        // This long, which precedes the result section, is read and discarded.
        buffer.readUnsignedLong(decode(""), decode(""));

        buffer.begin(decode(""));

        long hr = buffer.readUnsignedLong(decode(""), decode(""));

        // A non-zero result code is logged with its numeric value before the exception, and the
        // two ends below are skipped.
        if (hr != 0) {
			Log.warn(Messages.translate(Messages.ERROR_ATTEMPTING_TO_REM_ADD_REF, Long.toString(hr)));
			throw new AutomationException(hr);
        }

        buffer.end();
        buffer.end();
    }

    int getOpnum() {
        // Operation number 4 in the interface this RPC is sent on.
        return 4;
    }

    // Decodes a string constant

    private static String decode(String s) {
        // Per-character XOR with keys chosen by index mod 5; index 4 uses the default 70.
        char[] characters = s.toCharArray();
        for (int i = 0, length = characters.length; i < length; i++) {
            int key = 70;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 53;
                    break;
            }
            characters[i] = (char) (characters[i] ^ key);
        }
        return new String(characters);
    }
}
