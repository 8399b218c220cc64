package com.lantelio.spi;

import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Handles the connections a PDUManager accepts.
 */
public interface ConnectionHandler {
    
    /**
     * A new connection was accepted.
     *
     * @param stream Stream to write to the connection
     * @param addr Address of the other end
     * @param port Port of the other end
     * @return The receiver of the incoming packets
     */
    public PDUFeedable newConnection(OutputStream stream, InetAddress addr, int port);
}
