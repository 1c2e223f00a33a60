package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.constants.STError;

import java.io.IOException;
import java.net.InetAddress;

/**
 * The abstract class, which all connections in Lotus-
 * Sametime implement. This class serves as an abstraction
 * to other classes.
 *
 */
public abstract class Connection
{

    /**
     * Returns the local host address, or null if it can't be resolved.
     */
    public InetAddress getLocalAddress() {
        try {
            return InetAddress.getLocalHost();
        } catch (Exception e) {
            return null;
        }
    }

    public void close() {
        m_closeRequested = true;
        if (m_sender != null)
            m_sender.stopSender();
        if (m_receiver != null)
            m_receiver.stopReceiver();
    }

    public void close(int reason) {
        // The reason is stored before close() so it is already in place when the closed listener
        // fires.
        m_closeReason = reason;
        close();
    }

    ////////////////////////////////////////////////////////
    // Overriden method from Object
    ////////////////////////////////////////////////////////

    public String toString() {
        // The result depends on the subclass's getConnectionInfo.
        return getConnectionInfo().toString();
    }

    ////////////////////////////////////////////////////////
    // protected methods
    ////////////////////////////////////////////////////////

    protected Connection(long timeout)
    {
        m_timeout = timeout;
    }


    /** Delivers received data to the data listener.
     * Blocks (waits) until the data listener is set.
     */
    synchronized void onReceive(byte message[]) {
        // Set on the first received message, even before a listener exists.
        m_isReady = true;
        // Blocks the calling thread until setDataListener runs. The loop re-checks after every
        // wakeup, and an interrupt does not end the wait.
        while (m_dataListener == null) {
            try {
                wait();
            } catch (InterruptedException ex) {
                // ignore it.
            }
        }
        m_dataListener.onReceive(message, this);
    }

    protected void setClosedListener(ClosedListener closedListener) {
        m_closedListener = closedListener;
    }

    /**
     * Establishes the connection to the given server.
     * @exception IOException thrown when the connection could not be
     *            established.
     */
    protected abstract void initializeConnection(String server,
                                                ConnectionInitializer connInit)
        throws IOException;

    ////////////////////////////////////////////////////////
    // public methods
    ////////////////////////////////////////////////////////

    public void sendMessage(byte[] buffer, byte extraType) {
        m_sender.queueMessage(buffer, extraType);
    }

    public String getHost() {
        return m_host;
    }

    protected void setHost(String host) {
        m_host = host;
    }


    /* Called when the receiver stops; clears the state and
       notifies the closed listener, if any.
    */
    void onReceiverStopped() {
        if (m_sender != null) {
            m_sender.stopSender();
        }
        // Clearing the data listener means any later onReceive blocks until a new listener is set.
        m_receiver = null;
        m_sender = null;
        m_isReady = false;

        m_dataListener = null;
        if (m_closedListener != null) {
            // A reason passed to close(int) is reported only when close was requested; otherwise
            // the fixed code ST_NETWORK_ERROR is reported.
            int closeReason = ((m_closeRequested) ? m_closeReason : STError.ST_NETWORK_ERROR);
            m_closedListener.onConnectionClosed(closeReason, this);
        }
    }


    /* Returns information about this connection.
    */
    public abstract ConnectionInfo getConnectionInfo();

    /**
     * Sets the listener for received messages and wakes up
     * threads waiting for it.
     */
    protected synchronized void setDataListener(DataListener listener) {
        m_dataListener = listener;
        // Wakes any onReceive call waiting for a listener.
        notifyAll();
    }

    ////////////////////////////////////////////////////////
    // instance variables
    ////////////////////////////////////////////////////////

    protected DataListener m_dataListener;
    protected ClosedListener m_closedListener;
    /** The receiver of this connection. */
    protected Receiver m_receiver;
    protected Sender m_sender;


    protected boolean isReady() { return m_isReady; }


    protected boolean isReadyForInitialSend() {
        // Ready only while both a sender and a receiver exist.
        if ( (m_sender == null) || (m_receiver == null) ) {
            return false;
        } else {
            return true;
        }
    }

    public long getTimeout() {
        return m_timeout;
    }

    boolean m_closeRequested = false;
    int m_closeReason = 0;
    long m_timeout;

    private boolean m_isReady = false;
    private String  m_host = null;

    /** 
	* Sets KeepAlive parameters for the connection.
	*/
	public void setKeepAliveParams(long keepAliveSendInterval, byte[] keepAliveBytesToSend) {
		if (m_sender != null)
			m_sender.setKeepAliveParams(keepAliveSendInterval, keepAliveBytesToSend);
	}
	
	
	/*
	* Set the number of expected bytes for the m_receiver.
	*/
	public void setBytesToReceive(int bytes) {
		if (m_receiver != null)
			m_receiver.setBytesToReceive(bytes);
	}
}
