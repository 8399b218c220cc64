/*
 * Sends operation 3 with only the bind header and a count. It then reads two leading longs, a
 * result count, that many pairs of longs, that many object references and two trailing longs. The
 * result count is checked against the remaining bytes before any arrays are allocated. With
 * Dispatch.controlFlag at 0 the nested loops read every result pair first and every reference
 * after them, then close the section.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * The RemQueryInterfaceBatchRpc Class represents the RPC that sends a count and reads back an array of result
 * codes and object references.
 */
class RemQueryInterfaceBatchRpc extends Rpc {

	/**
	 * The only field written after the bind header.
	 */
	int count; 

    RemQueryInterfaceBatchRpc(int count) throws IOException {
		this.count = count;
    }

    String getTypeName() {
        return decode("");
    }

    void writeBody(NDRWriter buffer) throws IOException {
        buffer.begin(decode(""));

        writeBind(buffer);

        buffer.writeUnsignedLong((long) count, decode(""), decode(""));

        buffer.end();
    }

    void readBody(NDRReader buffer) throws IOException {
        int flag = Dispatch.controlFlag;

        buffer.begin(decode(""));

        readResponse(buffer);

        buffer.readUnsignedLong(decode(""), decode(""));

        buffer.readUnsignedLong(decode(""), decode(""));

        long numresults = buffer.readUnsignedLong(decode(""), decode(""));

        // Limits array sizes by the bytes left in the reply. For example, a count of 1000 with 200
        // bytes available throws IOException instead of allocating two 1000-element arrays.
        if (numresults < 0 || numresults > buffer.available()) {
            throw new IOException("Result count " + numresults + " exceeds available response data");
        }

        long[] hr = new long[(int) numresults];
        StdObjRef[] objRefs = new StdObjRef[(int) numresults];

        int i = 0;
        // With the flag at 0 each pass checks i against numresults and then reads one pair, so
        // exactly numresults pairs are read before the reference loop starts.
        boolean checkBound = flag == 0;

        // Reads the result codes first, then the object references
        while (true) {
            if (checkBound) {

                if (i < numresults) {
                    checkBound = false;
                    continue;
                }

                int j = 0;

                if (flag == 0) {
                    boolean checkRefBound = true;

                    while (true) {
                        if (checkRefBound) {

                            if (j < numresults) {
                                checkRefBound = false;
                                continue;
                            }

                            // After the last reference, two trailing longs are read and discarded
                            // before the section is closed.
                            buffer.readUnsignedLong(decode(""), decode(""));

                            buffer.readUnsignedLong(decode(""), decode(""));

                            buffer.end();
                            if (flag == 0) {
                                return;
                            }
                        } else {
                            // The two-boolean StdObjRef constructor parses each reference in turn,
                            // storing them in the same order as their result codes.
                            objRefs[j] = new StdObjRef(false, false, buffer);
                        }
                        j++;
                        checkRefBound = true;
                    }
                }
            } else {
                buffer.readUnsignedLong(decode(""), decode(""));
                // The first long of each pair is discarded and the second is kept as that entry's
                // result code.
                hr[i] = buffer.readUnsignedLong(decode(""), decode(""));
            }
            i++;
            checkBound = true;
        }
    }

    int getOpnum() {
        // Operation number 3 in the interface this RPC is sent on.
        return 3;
    }

    // Decodes a string constant

    private static String decode(String s) {
        // Per-character XOR with keys chosen by index mod 5; index 4 uses the default 8.
        char[] characters = s.toCharArray();
        for (int i = 0, length = characters.length; i < length; i++) {
            int key = 8;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 29;
                    break;
                case 3:
                    key = 43;
                    break;
            }
            characters[i] = (char) (characters[i] ^ key);
        }
        return new String(characters);
    }
}
