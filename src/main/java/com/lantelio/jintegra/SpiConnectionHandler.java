package com.lantelio.jintegra;

import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.Manager;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Connection handler registered with the SPI PDU manager. Each new
 * connection is handed to a ServerConnection.
 */
class SpiConnectionHandler implements ConnectionHandler {

    private static String[] localHosts;
    private static int localPort;
    private static String[] stringBindings;

    /**
     * Sets the local host names of this handler.
     */
    public static void setLocalHosts(String[] newLocalHosts) {
        localHosts = newLocalHosts;
    }

    /**
     * Sets the local port of this handler.
     */
    public static void setLocalPort(int newLocalPort) {
        localPort = newLocalPort;
    }

    /**
     * Returns the local host names, as reported by the PDU manager or set
     * through the {@link #setLocalHosts(String[])} method.
     */
    public static String[] getLocalHosts() {
        return localHosts;
    }

    /**
     * Gets the local port. This value is paired
     * with the {@link #getLocalHosts} method.
     */
    public static int getLocalPort() {
        return localPort;
    }

    /**
     * Returns the string bindings built from the local hosts and port.
     */
    public static String[] getStringBindings() {
        return stringBindings;
    }

    // Called by the SPI for each new connection.
    public PDUFeedable newConnection(OutputStream stream, InetAddress remoteAddress, int remotePort) {
        return new ServerConnection(stream, localHosts, SpiConnectionHandler.localPort, remoteAddress, remotePort);
    }

    static boolean initialized = false;

    // initialize the handler. Can be called several times
    static synchronized void initialize(int port) {
        if (initialized) return;
        PDUManager mgr = (PDUManager)Manager.get(
                packageClass == null ? (packageClass = classFor(decode("")))
                : packageClass, managerInterface == null ? (managerInterface = classFor(decode("")))
                : managerInterface);
        if (mgr == null) {
            throw new RuntimeException(Messages.NO_SPI_DES);
        }
        mgr.init(port);

        localHosts = mgr.getLocalHostNames();
        localPort = mgr.getLocalPort();

        mgr.registerConnectionHandler(new SpiConnectionHandler());

        stringBindings = new String[localHosts.length];
        for (int i = 0; i < localHosts.length; i++)
            stringBindings[i] = new StringBuffer().append(localHosts[i]).append("").
                                 append(localPort).append("").toString();
        
        initialized = true;
        ExporterRegistry.initialize();
    }
    
    static Class packageClass = SpiConnectionHandler.class;
    
    static Class managerInterface = PDUManager.class;
    
    static Class classFor(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static String decode(String x) {
        char chars[] = x.toCharArray();
        int len = chars.length;
        for (int i = 0; i < len; i++)
            chars[i] = (char)(chars[i] ^ (" Nb)~".toCharArray())[i % 5]);
        return new String(chars);
    }
}
