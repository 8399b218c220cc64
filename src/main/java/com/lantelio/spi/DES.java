package com.lantelio.spi;

/**
 * Interface for a DES implementation
 */
public interface DES {
    
    /**
     * Set the current key
     *
     * @param key The key bytes
     * @param kb The key buffer
     */
    public void setKey (byte key[], int[] kb);
    
    /**
     * Encrypt the buffer
     * @param in Input clear buffer
     * @param out Output encrypted buffer
     * @param kb A pre-initialised key buffer
     */
    public void ecbEncrypt(byte[] in, byte[] out, int[] kb);
}
