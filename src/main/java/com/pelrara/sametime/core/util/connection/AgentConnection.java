/*
 * Runs a connection through a natively installed agent by handing all transport work to an
 * AgentLink. initializeConnection makes sure the agent is installed, then creates an anonymous
 * AgentLink whose native callbacks forward to this object's handlers, and calls connect.
 * onConnected sets the ready flag that sendMessage requires. onDataReceived cuts incoming bytes
 * into fixed-size pieces for onReceive and keeps any remainder. onConnectFailed and onDisconnected
 * destroy the link and report a reason to the closed listener; close() only asks the link to
 * disconnect.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.util.Debug;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Connection that goes through a natively installed agent
 * (see AgentLink).
 *
 */
public class AgentConnection extends Connection {
    /**
     * Application name used for installing the agent and creating the link when setAppName was not
     * called before initializeConnection.
     */
    private static final String DEFAULT_APP_NAME = "JavaApplets3.1.20.1";
    
    ////////////////////////////////////////////////////////
    // private instance variables
    ////////////////////////////////////////////////////////

    private String m_server, m_mux, m_proxy;
    private int m_serverPort, m_muxPort, m_proxyPort;
    private String m_appName;
    private boolean m_useIEProxy;
    private String m_proxyUsername;
    private String m_proxyPass;
    private boolean m_isReadyForInitialSend = false;
    /**
     * Chunk size for onDataReceived: each onReceive call gets exactly this many bytes, so the
     * default of 1 delivers the data one byte at a time.
     */
    private int m_bytesToReceive = 1; 
	/**
	 * Received bytes that did not fill a whole chunk; they are placed in front of the next buffer
	 * that arrives.
	 */
	private byte [] m_oldBytes = null;
	/**
	 * Set by close(int) and reported by onConnectFailed or onDisconnected only when a close was
	 * requested.
	 */
	private int m_closeReason = 0;
	private boolean m_popupAuthDialog;
	/**
	 * Chosen by the constructor: the meeting variant takes a server port and mux host, and the
	 * community variant takes neither.
	 */
	private int m_connectionType;
	/**
	 * Null before initializeConnection and again after onConnectFailed or onDisconnected destroys
	 * it; close and those handlers change or use it while holding the lock on this.
	 */
	private AgentLink m_agentLink;

	
    /**
     * Setting m_closeRequested first makes the later disconnect callback report m_closeReason
     * instead of ST_NETWORK_ERROR. This override neither notifies the listener nor stops a sender
     * or receiver.
     */
    public synchronized void close() {
        m_closeRequested = true;
		
		if (m_agentLink != null) {
			Debug.println(4, "AgentLink - disconnecting");
			m_agentLink.disconnect();
		}
    }

    /**
     * Stores the reason before close(). For example, close(5) followed by a disconnect callback
     * reports 5 to the closed listener.
     */
    public void close(int reason) {
        m_closeReason = reason;
        close();
    }


    /**
     * Called from the link's failure callback. The link is destroyed and cleared under the lock,
     * so a later close() finds null and skips disconnect.
     */
    void onConnectFailed(int reason) {
        Debug.println(4, "AgentConnection connect failed");
        synchronized (this) {
			m_agentLink.destroy();
			m_agentLink = null;
        }               
        // A reason passed to close(int) is reported only when a close was requested; otherwise the
        // fixed code ST_NETWORK_ERROR is passed on.
        int closeReason =  ((m_closeRequested) ? m_closeReason: STError.ST_NETWORK_ERROR);
        m_closedListener.onConnectionClosed(closeReason, this);
    }


    /**
     * Meeting-type connection. The server host is supplied later by initializeConnection, and the
     * timeout becomes 0 when an auth dialog may pop up.
     */
    public AgentConnection(int serverPort, String mux, int muxPort, String proxy, int proxyPort, boolean useIEProxy,
	                       String proxyUsername, String proxyPass, boolean popupAuthDialog, long timeout) {
        super(popupAuthDialog ? 0 : timeout);   // no timeout when an auth popup dialog may be shown
		m_serverPort = serverPort;
        m_mux = mux; m_muxPort = muxPort;
        m_proxy = proxy; m_proxyPort = proxyPort;
        m_useIEProxy = useIEProxy;
        m_proxyUsername = proxyUsername;
        m_proxyPass = proxyPass;
		m_popupAuthDialog = popupAuthDialog;
		m_connectionType = AgentLink.CONNECTION_TYPE_MEETING;
    }
    
    /**
     * Community-type connection. The server port is 0 and the mux is left null, so
     * initializeConnection uses the server host as the mux.
     */
    public AgentConnection(int muxPort, String proxy, int proxyPort, boolean useIEProxy,
	                       String proxyUsername, String proxyPass, boolean popupAuthDialog, long timeout) {
        super(popupAuthDialog ? 0 : timeout);   // no timeout when an auth popup dialog may be shown
		m_serverPort = 0;
        m_mux = null; 
		m_muxPort = muxPort;
        m_proxy = proxy; m_proxyPort = proxyPort;
        m_useIEProxy = useIEProxy;
        m_proxyUsername = proxyUsername;
        m_proxyPass = proxyPass;
		m_popupAuthDialog = popupAuthDialog;
		m_connectionType = AgentLink.CONNECTION_TYPE_COMMUNITY;
    }
    

     /**
      * Clearing the ready flag makes any later sendMessage drop its data. close(reason) then makes
      * this reason the one reported when the disconnect arrives.
      */
     void onSendDataFailed(int reason) {
        m_isReadyForInitialSend = false;
        Debug.println(3, 
                        "AgentConnection send data failed reason: " + reason);
		close(reason);
    }

    /** This method implements Connection's initializeConnection method.
        It installs the agent if needed, creates the agent link and
        starts connecting through it.
        
        @param server - connect to.
        @param nextLevel - next ConnectionInitializer.
        @exception IOException thrown when the agent could not be
                    installed.
     */
     protected void initializeConnection
                    (String server, ConnectionInitializer nextLevel)
                    throws IOException {
        m_server = server;
        // A null mux, which the community constructor sets, means the mux host is the server
        // itself.
        if (m_mux == null)
            m_mux = m_server;
		String appName = m_appName;
		if (appName == null)
			appName = DEFAULT_APP_NAME;

		IOException exception = null;
		// The install runs between pauseSleep and restartSleep. Any exception is held and rethrown
		// only after restartSleep, so the pair always completes.
		nextLevel.pauseSleep();
		try {
			AgentLink.installAgentIfNeeded(appName);
		} catch (IOException ex) {
			exception = ex;
		}
		nextLevel.restartSleep();
		if (exception != null)
			throw exception;

		
		// instantiate the connection object
		m_agentLink = new AgentLink(appName, m_server, m_serverPort, m_mux, m_muxPort, m_proxy, m_proxyPort, m_useIEProxy,
									m_proxyUsername, m_proxyPass, m_popupAuthDialog, m_connectionType) {

							// Each override forwards a native callback to the handler of the same
							// name on the enclosing AgentConnection, so all state changes happen
							// in this class.
							protected void onConnectFailed(int reason) {
								AgentConnection.this.onConnectFailed(reason);
							}

							protected void onSendDataFailed(int reason) {
								AgentConnection.this.onSendDataFailed(reason);
							}
							
							protected void onDisconnected(int reason) {
								AgentConnection.this.onDisconnected(reason);
							}
							
							protected void onStatusReport(String statusMsg) {
								AgentConnection.this.onStatusReport(statusMsg);
							}
							
							protected void onConnected() {
								AgentConnection.this.onConnected();
							}
							
							protected void onDataReceived(byte [] buffer) {
								AgentConnection.this.onDataReceived(buffer);
							}
						};
						
       // connect returns nothing; success or failure comes back through the forwarded onConnected
       // or onConnectFailed callbacks.
       m_agentLink.connect();       
    }

	public void sendMessage(byte[] buffer, byte extraType) {
		// Data goes out only after onConnected and before the link is cleared. Otherwise the
		// buffer is dropped with a log line and no exception.
		if (m_agentLink != null  && isReadyForInitialSend()) {
            Debug.println(4, "sendData: sending ");
            Debug.printByte(4, buffer);
			
			Debug.println(5, "AgentConnection: calling DLL");
			m_agentLink.sendData(buffer);
			Debug.println(5, "AgentConnection: returned from DLL");
		} else {
            Debug.println(3, 
                          "Trying to send data on invalid connection " + 
                          this);
		}
    }

	
	/**
	 * Takes effect only if it is called before initializeConnection, which reads m_appName once.
	 */
	public void setAppName(String appName) {
		m_appName = appName;
    }
	
	
    /**
     * Works like onConnectFailed but also clears the ready flag, so sendMessage stops sending.
     */
    void onDisconnected(int reason) {
        Debug.println(4, "AgentConnection disconnected, reason:" + reason);
        synchronized (this) {
			m_isReadyForInitialSend = false;
			m_agentLink.destroy();
			m_agentLink = null;
        }               
        int closeReason =  ((m_closeRequested) ? m_closeReason: STError.ST_NETWORK_ERROR);
        m_closedListener.onConnectionClosed(closeReason, this);
    }

	
	void onStatusReport(String msg) {
        Debug.println(3, "AgentConnection status message: " + msg);
    }

    
    /** This implementation returns an agent connection info (type 7) */
    public ConnectionInfo getConnectionInfo() {
        // Only the server port and proxy details are passed; the server and mux host names are
        // left out of the info.
        return new ConnectionInfo(7,
                    					  m_serverPort,   m_proxy, m_proxyPort, null, null);
    }  
    
     protected boolean isReadyForInitialSend() {
        return m_isReadyForInitialSend;
    }
	
    void onConnected() {
        Debug.println(4, "AgentConnection connected");
		// From this point sendMessage passes data to the link.
		m_isReadyForInitialSend = true;
    }

    void onDataReceived(byte [] newBuffer) {
        if (Debug.isDebugLevel(5)) {
            Debug.println(5, "AgentConnection data received: ");
            Debug.printByte(5, newBuffer);
        }
		// combine previously undelivered bytes with new bytes
		byte [] buffer;
		// Example with m_bytesToReceive 4: a first 6-byte buffer delivers one 4-byte chunk and
		// keeps 2. A following 3-byte buffer becomes 5 bytes, delivers 4 and keeps 1.
		if (m_oldBytes != null) {
			buffer = new byte [m_oldBytes.length + newBuffer.length];
			int offset = m_oldBytes.length;
			System.arraycopy(m_oldBytes, 0, buffer, 0, offset);
			System.arraycopy(newBuffer, 0, buffer, offset, newBuffer.length);
		} else {
			buffer = newBuffer;
		}
		try {	
			ByteArrayInputStream bin = new ByteArrayInputStream(buffer);
			// Delivers every whole chunk the combined buffer holds, in order.
			while (bin.available() >= m_bytesToReceive) {
				byte [] b = new byte[m_bytesToReceive];
				bin.read(b);
				onReceive(b);
			}
			// This is reassigned on every call, to an empty array when nothing is left, so after
			// the first call the combining branch always runs.
			m_oldBytes = new byte[bin.available()];
			bin.read(m_oldBytes);
		} catch(IOException ioe) {
			// Reading from an in-memory array is not expected to fail, so an assertion is the only
			// handling.
			Debug.stAssert(false);
		}
    }


	/**
	 * Keep alive is not used for this kind of connection.
	 */
	public void setKeepAliveParams(long keepAliveSendInterval, byte[] keepAliveBytesToSend) {
        // do nothing
    }
	
	/*
	* Set the number of bytes delivered in each onReceive call; default is one.
	*/
	public void setBytesToReceive(int bytes) {
		// Applies from the next onDataReceived on; bytes already held in m_oldBytes are regrouped
		// by the new size.
		m_bytesToReceive = bytes;
	}
	
}
