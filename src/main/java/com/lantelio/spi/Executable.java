package com.lantelio.spi;

/**
 * A unit of work that an Executor runs.
 */
public interface Executable {
    
    /**
     * Run the work.
     */
    public void execute();
}
