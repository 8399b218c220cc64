/*
 * Request for opnum 4 that sends an OXID and reads back string bindings plus an IPID. writeBody
 * emits the OXID as an aligned 64-bit value, the short 1, a nonzero pointer value and the short 7.
 * readBody requires a nonzero array pointer, parses a NetworkAddress, then a UUID, and discards
 * the trailing fields, keeping only the bindings and the IPID for the getters.
 */
package com.lantelio.jintegra;

class ResolveRequest extends Rpc {
    long oxid;

    private NetworkAddress stringBindings;

    private Uuid remUnknownIpid;

    String getTypeName() { return decode(""); }

    Uuid getRemUnknownIpid() {
        return remUnknownIpid;
    }

    NetworkAddress getStringBindings() {
        return stringBindings;
    }

    ResolveRequest(long oxid)
    {
        this.oxid = oxid;
    }

    void writeBody(NDRWriter writer) throws java.io.IOException {
        writer.writeTag(decode(""));
        // Written through the aligned writer, so it lands on the alignment that
        // writeAlignedInt64Logged applies.
        writer.writeAlignedInt64Logged(oxid,decode(""),decode(""));
        writer.writeShort(1,decode(""),decode(""));
        // Pointer
        writer.writeInt32FromLong(1,decode(""),decode(""));
        writer.writeShort(7,decode(""),decode(""));
        writer.endStruct();
    }

    void readBody(NDRReader reader) throws java.io.IOException {
        reader.readTag(decode(""));
        long arrayPointer = reader.readUnsignedInt(decode(""),decode(""));
        // we really need a pointer to a string array
        if (arrayPointer == 0)
            throw new RuntimeException(Messages.IOXID_RESOLVER_NO_DUAL_STRING_ARRAY);
        // One unsigned int ahead of the bindings is read and dropped.
        reader.readUnsignedInt(decode(""),decode(""));
        stringBindings = new NetworkAddress(reader);
        remUnknownIpid = reader.readUuid(decode(""),decode(""));
        reader.readUnsignedInt(decode(""),decode(""));
        // A nested struct of two shorts and a final int are consumed only to keep the reader in
        // step.
        reader.readTag(decode(""));
        reader.readUnsignedShort(decode(""),decode(""));
        reader.readUnsignedShort(decode(""),decode(""));
        reader.endStruct();
        reader.readUnsignedInt(decode(""),decode(""));
        // done
        reader.endStruct();
    }

    int getOpnum() {
        return 4;
    }

    private static String decode(String content) {
        String message = content;
        char[] chars = message.toCharArray();
        for (int i = 0, len = chars.length; i < len; ++i) {
            switch (i % 5) {
                case 0: chars[i] ^= 79; break;
                case 1: chars[i] ^= 11; break;
                case 2: chars[i] ^= 74; break;
                case 3: chars[i] ^= 104; break;
                default: chars[i] ^= 127; break;
            }
        }
        return new String(chars);
    }
}
