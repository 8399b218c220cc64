/*
 * Sends operation 5 with a table of Uuid keys and RefCount values as an NDR array. The element
 * count is written twice, and each element is written as the uuid, its count and a trailing 0
 * inside a nested section. The reply is read only as far as the standard response header. The
 * table is kept by reference, so entries added before writeBody runs are sent.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The PingSetRpc Class represents the RPC that sends a set of uuids with their reference counts
 */
class PingSetRpc extends Rpc {

    /**
     * Keys must be Uuid and values RefCount, because writeBody casts both and a different type
     * throws ClassCastException.
     */
    Hashtable entries;

    //**********************************************************************************************************************
    // Constructors
    //**********************************************************************************************************************

    /**
     * Creates a PingSetRpc object.
     */
    PingSetRpc(Hashtable entries) {
        this.entries = entries;
    }

    /**
     * Creates a PingSetRpc object with a single entry.
     */
    PingSetRpc(Uuid oid, int count) {

        // The single-entry form builds its own table, so the request holds exactly one element
        // with the given count.
        this.entries = new Hashtable();

        entries.put(oid, new RefCount(count));
    }

    //**********************************************************************************************************************
    // Implement abstract methods in superclass
    //**********************************************************************************************************************

    String getTypeName() {
        return decode("");
    }

    void writeBody(NDRWriter buffer) throws IOException {

        // The flag is read once, so the loop below keeps one behaviour for the whole body.
        int flag = Dispatch.controlFlag;

        buffer.begin(decode(""));

        writeBind(buffer);

        // Write body now
        int n = entries.size();

        // n is taken before iterating and written first as an int and then as an unsigned long,
        // giving the element count ahead of the elements.
        buffer.writeInt(n, decode(""), decode(""));

        buffer.writeUnsignedLong((long) n, decode(""), decode(""));

        buffer.begin(decode(""));

        Enumeration e = entries.keys();
        // With the flag at 0 the loop alternates between checking for another key and writing one
        // entry. When no keys remain it ends the inner section, then the outer one, and returns.
        // For example, two keys produce two uuid/count/0 triples and then both ends.
        boolean checkNext = flag == 0;

        while (true) {

            Object next;
            if (checkNext) {
                if (e.hasMoreElements()) {
                    checkNext = false;
                    continue;
                }
                buffer.end();
                next = buffer;
                if (flag == 0) {
                    ((NDRStream) next).end();
                    return;
                }
            } else {
                next = e.nextElement();
            }

            Uuid key = (Uuid) next;

            // Each entry's count is looked up from its RefCount and written as an unsigned long,
            // followed by a 0.
            int count = ((RefCount) entries.get(key)).count;

            buffer.writeUuid(key, decode(""));

            buffer.writeUnsignedLong((long) count, decode(""), decode(""));

            buffer.writeUnsignedLong(0L, decode(""), decode(""));

            checkNext = true;
        }
    }

    void readBody(NDRReader buffer) throws IOException {

        buffer.begin(decode(""));

        // The reply is read only as far as the standard response header.
        readResponse(buffer);

        buffer.end();

    }

    int getOpnum() {
        // Operation number 5 in the interface this RPC is sent on.
        return 5;
    }

    // Decodes a string constant

    private static String decode(String s) {
        // Per-character XOR with keys chosen by index mod 5; index 4 uses the default 7.
        char[] characters = s.toCharArray();
        for (int i = 0, length = characters.length; i < length; i++) {
            int key = 7;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 55;
                    break;
            }
            characters[i] = (char) (characters[i] ^ key);
        }
        return new String(characters);
    }
}
