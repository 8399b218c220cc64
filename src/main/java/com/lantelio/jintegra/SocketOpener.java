/*
 * Opens a TCP client socket as a privileged action and applies the configured read timeout and
 * no-delay setting. It then starts a daemon thread running a PDUManagerImpl that feeds data from
 * the socket to the given PDUFeedable. run returns the socket's output stream for the caller to
 * write to.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.PDUFeedable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.PrivilegedExceptionAction;

class SocketOpener implements PrivilegedExceptionAction {

    private final int localPort;
    private final String host;
    private final int remotePort;
    private final int timeout;
    private final PDUFeedable feedable;
    private final PDUManagerImpl manager;


    SocketOpener(PDUManagerImpl manager, int localPort, 
                 String host, int remotePort, int timeout, PDUFeedable feedable) {

        this.manager = manager;
        this.localPort = localPort;
        this.host = host;
        this.remotePort = remotePort;
        this.timeout = timeout;
        this.feedable = feedable;
    } // <init>


    public Object run() throws IOException {
        Socket socket;
        // -1 leaves the local address and port to the system; any other value binds to that port
        // on the local host's address.
        if(localPort == -1) {
            socket = new Socket(host, remotePort);
        } else {
            socket = new Socket(host, remotePort,
                                               InetAddress.getLocalHost(),
                                               localPort);
        }

        socket.setSoTimeout(timeout);
        socket.setTcpNoDelay(PDUManagerImpl.isTcpNoDelay());

        // When configured, the reader thread is placed in the main thread group, and a
        // SecurityException falls back to the default group below.
        if(Config.isMainThreadGroupUsed()) {
            try {
                Thread t = new Thread(ExecutorThread.getMainThreadGroup(),
                                      new PDUManagerImpl(feedable, socket, null), unscramble(""));
                // Daemon, so an open connection does not keep the JVM alive.
                t.setDaemon(true);
                t.start();
                return socket.getOutputStream();
            } catch(SecurityException e) {
                // Fall back to a thread in the default thread group
            }
        }

        Thread t = new Thread(new PDUManagerImpl(feedable, socket, null), unscramble(""));
        t.setDaemon(true);
        t.start();
        return socket.getOutputStream();
    } // run

        
    /**
     * XORs each character with a key that repeats every five positions; applying it twice gives
     * back the input.
     */
    private static String unscramble(String input) {
        char[] output = input.toCharArray();
        int len = output.length;
        
        for(int i = 0; i < len; i++) {
            output[i] ^= i % 5 == 0 ? '(' :
                         i % 5 == 1 ? '#' : i % 5 == 2 ? 'R' :
                         i % 5 == 3 ? '\u001C' : '2';
        }

        return new String(output);
    } // unscramble

} // SocketOpener
