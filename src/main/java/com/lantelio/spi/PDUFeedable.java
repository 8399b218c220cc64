package com.lantelio.spi;

import java.io.IOException;
import java.io.InputStream;

/**
 * A feeding interface for an InputStream
 */
public interface PDUFeedable {
    
    /**
     *  Pass this new packet to the handler
     */
    public void newPDU(InputStream strm) throws IOException;
    
    /**
     * Notification that the connection is closed.
     */
    public void connectionClosed();
}
