package com.lantelio.spi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;

public interface PDUManager {
    
    
    /** Start listening for connections
     * @param port port to listen on, or -1 for the configured (else a random) port
     */
    public void init(int port);
    
    /** Local host names
     */
    public String[] getLocalHostNames();
    
    /** Local port
     */    
    public int getLocalPort();
    
    
    /** Register the handler for connections
     */
    public void registerConnectionHandler(ConnectionHandler chnd);
    
    /** Create a new connection
     * @param host hostname to connect to
     * @param port to connect to
     * @param feedable receiver of incoming packets
     * @return OutputStream to write to the connection
     */
    public OutputStream openConnection(String host,int port,int lport,int connectTimeout, PDUFeedable feedable) throws java.net.BindException,IOException;
}
