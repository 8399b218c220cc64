/*
 * Opnum-1 call that sends only a 64-bit ping set id. writeBody wraps the aligned id in one tagged
 * struct, and readBody consumes nothing from the reader.
 */
package com.lantelio.jintegra;

class SimplePing extends Rpc {
    long setId;

    SimplePing(long setId)
    {
        this.setId = setId;
    }

    String getTypeName() { return decode(""); }

    void writeBody(NDRWriter writer) throws java.io.IOException {
        writer.writeTag(decode(""));
        // just the ping set id
        writer.writeAlignedInt64Logged(setId,decode(""),decode(""));
        writer.endStruct();
    }

    void readBody(NDRReader reader) throws java.io.IOException {
        // nothing to read
    }

    int getOpnum() {
        return 1;
    }

    /**
     * XORs each character with one of five keys chosen by index mod 5; applying it twice restores
     * the input.
     */
    private static String decode(String content) {
        String message = content;
        char[] chars = message.toCharArray();
        for (int i = 0, len = chars.length; i < len; ++i) {
            switch (i % 5) {
                case 0: chars[i] ^= 84; break;
                case 1: chars[i] ^= 87; break;
                case 2: chars[i] ^= 30; break;
                case 3: chars[i] ^= 24; break;
                default: chars[i] ^= 72; break;
            }
        }
        return new String(chars);
    }
}
