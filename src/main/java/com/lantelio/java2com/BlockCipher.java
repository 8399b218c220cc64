package com.lantelio.java2com;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A 16-byte digest (MD5 from the JDK): init, update with bytes, finish gives the digest. */
class BlockCipher {
    private MessageDigest digest;

    /**
     * Call this before update. finish returns the 16 bytes and resets the digest, and calling init
     * again starts anew.
     */
    void init() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e.toString());
        }
    }

    void update(byte[] data, int length) {
        digest.update(data, 0, length);
    }

    byte[] finish() {
        return digest.digest();
    }
}
