package com.lantelio.jintegra;

import java.net.InetAddress;

/**
 * Told of each connection a COM client opens to this JVM and of its closing.
 */
public interface ConnectionListener {

    /**
     * A client connected and bound.
     *
     * @param address the client's address
     * @param domain the client's domain, or null
     * @param user the client's user name, or null
     * @param authenticated true when the client was authenticated
     * @return false to refuse the connection
     */
    boolean newConnection(InetAddress address, String domain, String user, boolean authenticated);

    /**
     * A connection of the client was closed.
     */
    void connectionClosed(InetAddress address);
}
