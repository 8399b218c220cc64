package com.lantelio.spi;

/**
 * Provides the runtime's settings.
 */
public interface PropertySource {

    /**
     * @return the value of the named setting, or null when it is not set
     */
    public String getStringProperty(String name);
}
