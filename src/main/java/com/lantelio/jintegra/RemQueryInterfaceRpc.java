/*
 * Sends operation 3 with a uuid, a constant 30 and a one-element array holding the requested
 * interface id, then parses the reply into objRef. If the reply's first long is zero, the
 * remaining bytes are logged in hex and a RuntimeException is thrown. A result is parsed only when
 * the next long is 1. A non-zero result code is logged and readBody returns early, leaving objRef
 * null. Otherwise 8 bytes are skipped and a StdObjRef is read.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * The RemQueryInterfaceRpc Class represents the RPC that queries an ORPC-compliant "server" object for an interface
 * and returns its StdObjRef.
 */
class RemQueryInterfaceRpc extends Rpc {

    /**
     * uuid is written first in the body, and iid is the single interface requested.
     */
    Uuid uuid;
    Uuid iid;
    StdObjRef objRef;

    //**********************************************************************************************************************
    // Public methods
    //**********************************************************************************************************************

    StdObjRef getObjRef() {
        // Null when the reply had no parsed result or a non-zero result code.
        return objRef;
    }

    //**********************************************************************************************************************
    // Constructors
    //**********************************************************************************************************************

    /**
     * Creates a RemQueryInterfaceRpc object
     */
    RemQueryInterfaceRpc(Uuid uuid, Uuid iid) {
        this.uuid = uuid;
        this.iid = iid;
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
        buffer.writeUuid(uuid, decode(""));

        buffer.writeUnsignedLong((long) 30, decode(""), decode(""));

        // The int 1 and the unsigned long 1 inside the section give the size of the one-element
        // iid array.
        buffer.writeInt(1, decode(""), decode(""));

        buffer.begin(decode(""));

        buffer.writeUnsignedLong(1L, decode(""), decode(""));
        buffer.writeUuid(iid, decode(""));

        buffer.end();
    }

    void readBody(NDRReader buffer) throws IOException {

        buffer.begin(decode(""));

        readResponse(buffer);

        buffer.begin(decode(""));

        if (buffer.readUnsignedLong(decode(""), decode("")) == 0) {
            // No results: log the remaining data and fail
            StringBuffer dump = new StringBuffer();
            // n is captured before the loop, so with the flag at 0 the dump covers exactly the
            // bytes available at that point. Values are not zero-padded: bytes 10, 0 and 1 give "a
            // 0 1 ".
            int n = buffer.available();
            int i = 0;
            boolean checkBound = Dispatch.controlFlag == 0;
            while (!checkBound || i < n) {
                int value = buffer.readByte(null, null);
                dump.append(Integer.toHexString(value) + " ");
                i++;
                checkBound = true;
            }
			Log.warn(Messages.translate(Messages.NO_QI_RESULT, dump));
			throw new RuntimeException(Messages.NO_QI_RESULTS_IN_RESPONSE);
        }

        // Any value other than 1 skips result parsing and goes straight to closing the section,
        // leaving objRef unset.
        if (buffer.readUnsignedLong(decode(""), decode("")) == 1) {
            long hr = buffer.readUnsignedLong(decode(""), decode(""));
            if (hr != 0) {
                Log.warn(decode("") + hr);
                // Returning here logs the code without throwing, leaves both sections open and
                // leaves objRef null.
                return;
            }
            // The 8 bytes ahead of the object reference are skipped without being interpreted.
            buffer.skip(8);
            objRef = new StdObjRef(buffer);
        }

        buffer.end();

        // After the inner section, one more long is read and discarded before the outer section is
        // closed.
        buffer.readUnsignedLong(decode(""), decode(""));

        buffer.end();
    }

    int getOpnum() {
        // Operation number 3 in the interface this RPC is sent on.
        return 3;
    }

    // Decodes a string constant

    private static String decode(String s) {
        // Per-character XOR with keys chosen by index mod 5; index 4 uses the default 92.
        char[] characters = s.toCharArray();
        for (int i = 0, length = characters.length; i < length; i++) {
            int key = 92;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 92;
                    break;
            }
            characters[i] = (char) (characters[i] ^ key);
        }
        return new String(characters);
    }
}
