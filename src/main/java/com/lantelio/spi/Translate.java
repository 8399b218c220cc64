package com.lantelio.spi;

/**
 * Provides translations of the product's messages.
 */
public interface Translate {
    
    /**
     * @param name The name of the message
     * @param text The message as the product holds it
     * @return The translated message
     */
    public String textOf(String name, String text);
}
