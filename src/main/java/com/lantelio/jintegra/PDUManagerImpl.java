/*
 * Opens a TCP listener on the first free port from a configured starting port, and feeds each
 * incoming connection's framed PDUs to a per-connection PDUFeedable. One class plays three roles,
 * chosen by constructor: the public API object, the listener (serverSocket set), and a
 * per-connection reader (feedable and socket set). Each role's run branch is picked by which
 * fields are non-null. The static state (port, host names, timeout, handler and the started and
 * licensed flags) is shared by all of them. startListening runs once and needs either a registered
 * licensed class or a container value to be present.
 */
package com.lantelio.jintegra;

import com.dorrotor.license.Container;
import com.dorrotor.license.LicenseException;
import com.lantelio.spi.ConnectionHandler;
import com.lantelio.spi.PDUFeedable;
import com.lantelio.spi.PDUManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedActionException;

/**
 * This is the implementation of PDUManager
 */
public class PDUManagerImpl implements PDUManager, Runnable, HeaderConstantsUser
{
	static private int counter = 0;
	/**
	 * Starting point for port probing; startListening raises it past each port that fails to bind,
	 * and getLocalPort reports it.
	 */
	static private int port = Config.pickPort(-1);	
	static private String [] localHostNames;
	/**
	 * Read from Config in startListening; passed to setSoTimeout on every accepted socket, where 0
	 * means reads never time out.
	 */
	static private int soTimeout = 0;
	static private ConnectionHandler connectionHandler;
	static private boolean tcpNoDelay = Config.isTcpNoDelay();
	/**
	 * Initial frame buffer; a larger frame replaces it, and the larger array stays in use for the
	 * connection's later frames.
	 */
	static private final int BUFFER_SIZE = 5840;

	
	public PDUManagerImpl()
	{		
	}

	
	/**
	 * Classes whose name lacks the expected prefix are rejected. Setting licensed lets
	 * startListening proceed without a container value.
	 */
	static protected synchronized void registerLicensedClass(Class clazz)
	{
		if (!clazz.getName().startsWith(decode("")))
           throw new LicenseException(decode(""));
        licensed = true;
		ExporterRegistry.verifyLicense(clazz);
	
		NativeObjectProxy.registerLicensedClass(clazz);
    }    
    
	public void registerConnectionHandler(ConnectionHandler connectionHandler) {
		startListening();        
        // Stored statically, so one handler serves every connection the listener thread accepts.
        this.connectionHandler = connectionHandler;
	}

    private ServerSocket serverSocket;
    private PDUFeedable feedable;
	private Socket socket;
    static private boolean licensed = false;
    static private boolean started = false;

    private PDUManagerImpl(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    private PDUManagerImpl(PDUFeedable feedable, Socket socket)
    {
        this.feedable = feedable;
        this.socket = socket;
    }

    PDUManagerImpl(PDUFeedable feedable, Socket socket, SocketOpener action)
    {
        this(feedable, socket);
    }

    static synchronized void startListening()
    {
        // started is set before any bind attempt, so a later call returns here even when no socket
        // was bound.
        if(started) return;
		if (Container.getValue(decode("")) == null &&
            !licensed)
           throw new LicenseException(decode(""));
		started = true;
		ServerSocket serverSocket = null;
        // get list of IP addresses this host has
        // (bind to a specific address only when one was configured)
        boolean addressConfigured = false;

            try {
				// A configured fallback address replaces host lookup and makes the listener bind
				// to that one address; otherwise it binds to all interfaces.
				String fallbackAddress = Config.getFallbackString();
				if (fallbackAddress != null)
				{
					String [] fallbackAddresses = { fallbackAddress };
					localHostNames = fallbackAddresses;
				}
				soTimeout = Config.getSoTimeout();
				// if not already specified
				if (localHostNames == null)
				{
					InetAddress localHost = InetAddress.getLocalHost();               
					InetAddress [] inetAddresses = InetAddress.getAllByName(localHost.getHostName());
					
					if (inetAddresses == null)
					{
						Log.warn(Messages.CANNOT_GET_LOCAL_HOST);
						throw new UnknownHostException(decode(""));
					}					
					localHostNames = new String [inetAddresses.length];
					for (int i=0; i<inetAddresses.length; i++)
						localHostNames[i] = inetAddresses[i].getHostAddress();
				}
				else
					addressConfigured = true;
            }
            catch (Throwable e)
            {
                // Any lookup failure is only logged; localHostNames may then stay null, and
                // getLocalHostNames returns null.
                Log.warn(Messages.translate(Messages.CANNOT_GET_LOCAL_HOST_ADDRESSES, e));
            }

				// If port 5000 is in use, the IOException moves the loop to 5001, and so on up to
				// 65535. The backlog is 50 when bound to a specific address.
				while (port < 65536)
				{
					try
					{			
						if (addressConfigured)				
							serverSocket = new ServerSocket(port, 
								50, 
								InetAddress.getByName(localHostNames[0]));
						else
							serverSocket = new ServerSocket(port);
						break;
					}
					catch (IOException e)
					{
						// continue
						port++; 
					}
					catch (SecurityException e)
					{
						Log.warn(Messages.translate(Messages.SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT, 
							decode(""), ""));
						// no point trying another port
						break;
					}
				}
            
			// check for case where we failed to get a new serverSocket
			if (serverSocket == null)
			{
				// Reached when every port failed or a SecurityException stopped probing; no
				// listener thread is started.
				Log.warn(Messages.translate(Messages.UNABLE_TO_RECEIVE_CALLS, decode(""), ""));											
				return;
			}


            // accept incoming connections on a daemon thread
			if (Config.isMainThreadGroupUsed())
			{
				try
				{
					// Daemon threads keep the listener from blocking JVM exit. If the main thread
					// group cannot be obtained, the default group is used.
					Thread t = new Thread(ExecutorThread.getMainThreadGroup(), new PDUManagerImpl(serverSocket), decode(""));
					t.setDaemon(true);
					t.start();
				}
				catch (SecurityException e)
				{
					// couldn't get the MainThreadGroup
					Thread t = new Thread(new PDUManagerImpl(serverSocket), decode(""));
					t.setDaemon(true);
					t.start();
				}
			}
			else
			{
				Thread t = new Thread(new PDUManagerImpl(serverSocket), decode(""));
				t.setDaemon(true);
				t.start();
			}            
        return;
    }

	public String [] getLocalHostNames()
	{
		return localHostNames;
	}


    public int getLocalPort()
    {
        return port;
    }

    public void run()
    {
		// iHdr.getValue(21) gives the number of header bytes read before the fragment length can
		// be taken from the buffer.
		IRpcCommonHeader iHdr = (IRpcCommonHeader)InternalInstanciator.getObj(this);
        try
        {
            if (serverSocket != null)
            {
				ServerSocket sSocket = serverSocket;
                // The loop ends only through an IOException from accept, which the catch below
                // turns into closing the server socket.
                for ( ;sSocket != null; )
                {
                        Socket s = sSocket.accept();
						PDUFeedable feedable;
						try
						{
							s.setSoTimeout(soTimeout);      
							s.setTcpNoDelay(tcpNoDelay);
							// The handler receives the socket's output stream and peer address and
							// returns the sink for that peer's incoming PDUs.
							feedable = connectionHandler.newConnection(s.getOutputStream(), s.getInetAddress(), s.getPort());						
						}
						catch (Exception e)
						{
							// a connection that fails while being set up is dropped; the listener goes on
							try { s.close(); } catch (IOException ex) { }
							continue;
						}
						if (Config.isMainThreadGroupUsed())
						{
							try
							{
								Thread t = new Thread(ExecutorThread.getMainThreadGroup(), new PDUManagerImpl(feedable, s), decode(""));
								t.setDaemon(true);
								t.start();
							}
							catch (SecurityException e)
							{
								// couldn't get the MainThreadGroup
								Thread t = new Thread(new PDUManagerImpl(feedable, s), decode(""));
								t.setDaemon(true);
								t.start();
							}
						}
						else
						{
							Thread t = new Thread(new PDUManagerImpl(feedable, s), decode(""));
							t.setDaemon(true);
							t.start();
						}
                    
                }
            }
			else
			if (feedable != null && socket != null)
			{
				InputStream in = socket.getInputStream();
				DataInputStream dIn = new DataInputStream(in);
				
				byte [] buffer = new byte[BUFFER_SIZE];
				do
				{
                    // When the peer closes, readFully throws EOFException, an IOException, so the
                    // catch below ends the loop and reports the closed connection.
                    dIn.readFully(buffer, 0, iHdr.getValue(21));
                    // The byte order used for the length field is taken from the header bytes
                    // themselves.
                    int fragLength = PduHeader.readFragLength(buffer, PduHeader.isLittleEndian(buffer));

                    if (fragLength < iHdr.getValue(21))
                        throw new IOException("Invalid fragment length: " + fragLength);

                    if (fragLength > buffer.length)
                    {
						// With fragLength 8000 and a 5840-byte buffer, an 8000-byte array is made
						// and the header is copied in. Then 8000 minus the header size is read
						// after it.
						byte [] bigBuffer = new byte[fragLength];
						// we've had to expand the buffer
						System.arraycopy(buffer, 0, bigBuffer, 0, iHdr.getValue(21));
						buffer = bigBuffer;
					}
                    dIn.readFully(buffer, iHdr.getValue(21), fragLength - iHdr.getValue(21)); // get the payload
			        // ByteArrayInputStream wraps the array without copying, so the next frame
			        // overwrites these bytes; the feedable has to finish reading before newPDU
			        // returns.
			        feedable.newPDU(new ByteArrayInputStream(buffer, 0, fragLength));
				}
				while (true);
			}
        }
		catch (IOException e)
		{
			try
			{
				// Each instance closes only the socket it holds: a reader its client socket, the
				// listener its server socket.
				if (socket != null)
					socket.close();
				if (serverSocket != null)
					serverSocket.close();
			}
			catch (Throwable ex)
			{
			}
			if (feedable != null) 
				feedable.connectionClosed();
		}
    }

    /**
     * -1 keeps the picked port. Because startListening runs once, a new port only matters if
     * listening has not begun.
     */
    public void init(int userPort)
    {
		// user has supplied a port #
		if (userPort != -1)
		{
			port = userPort;
		}
        startListening();

    }


	public OutputStream openConnection(String address, int remotePort, int localPort, int timeout, PDUFeedable feedable) throws BindException, IOException {
		try
		{
			SocketOpener socketOpen;			
			socketOpen = new SocketOpener(this, localPort, address, remotePort, timeout, feedable);			
			// SocketOpener runs with this class's privileges. Its checked failures arrive wrapped
			// in PrivilegedActionException and are unwrapped below.
			return (OutputStream)AccessController.doPrivileged(socketOpen);
		}
		catch (PrivilegedActionException e)
		{
			throw (IOException)e.getException();
		}
	}
    
    static boolean isTcpNoDelay()
    {
        // Read from Config once, at class initialisation.
        return tcpNoDelay;
    }    

	// XORs each character with a repeating five-value key
	private static String decode(String s)
	{
		char [] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++)
		{
			int key;
			// Index 7 gives 7 % 5 = 2 and so key 103. XOR is its own inverse, so applying the
			// method twice returns the input, and length is unchanged.
			switch (i % 5)
			{
				case 0:
					key = 30;
					break;
				case 1:
					key = 89;
					break;
				case 2:
					key = 103;
					break;
				case 3:
					key = 84;
					break;
				default:
					key = 92;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars);
	}
}
