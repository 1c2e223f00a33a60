/*
 * Tries a list of connections in order on its own thread and reports the first that succeeds.
 * connect stores the arguments and starts a thread that runs run(). run builds a
 * ConnectionInitializer for each candidate in turn, and the first whose initialize() does not
 * throw IOException wins. cancelConnect sets a flag checked before each candidate and stops the
 * current initializer. On success the listener gets onConnected and is then set as both the closed
 * and data listener; otherwise it gets onConnectFailed.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;

import java.io.IOException;

/**
 * Tries to connect from a given list of connections.
 * Calls ConnectionListener methods when done.
 *
 */
public class ConnectionFactory implements Runnable
{

    /**
     * Prefix for worker thread names; connect appends a running count.
     */
    private static final String THREAD_NAME =
                "Mira's connection factory thread, LTD. ";

    
    ////////////////////////////////////////////////////////
    // private static members
    ////////////////////////////////////////////////////////

    private static int c_threadCount = 0;

    ////////////////////////////////////////////////////////
    // private members
    ////////////////////////////////////////////////////////
    
    private Connection[] m_connectionsToTry;
    private ConnectionListener m_listener;
    private String m_host;
    /**
     * True while run executes. connect asserts it is false, so one factory handles one attempt at
     * a time.
     */
    private boolean m_isConnecting = false;
    /**
     * The initializer currently running, read by cancelConnect from another thread; null outside
     * an attempt.
     */
    private ConnectionInitializer m_initializer = null;
    private boolean m_canceled = false;
    private byte m_initialMsg[] = null;

    /*********************************
	*
	*         Public methods
	*
	********************************/

    public synchronized void cancelConnect()
    {
        // The flag stops the loop before the next candidate, and stopInitializerThread ends the
        // one in progress.
        m_canceled = true;
        Debug.println("ConnectionFactory: canceling connect request");
        try {
        	// m_initializer is null when no attempt is running, and that case is ignored.
        	m_initializer.stopInitializerThread();
        } catch (NullPointerException ex) {
			// no initializer, ignore exception
        }
    }  

    public void run()
    {
        m_isConnecting = true;
        Debug.stAssert(m_connectionsToTry != null);
        Debug.stAssert(m_listener != null);
        Connection theConnection = null;
        
        synchronized (this) {
            // A cancelConnect made before this point is discarded.
            m_canceled = false;
        }
        for (int i = 0; i < m_connectionsToTry.length; i++) {
            if (m_canceled)
                break;
            Debug.println(
                4, 
                "ConnectionFactory: Trying connection " + 
                m_connectionsToTry[i]);
            boolean doesConnect = false;
            try {
                m_initializer = new ConnectionInitializer(
                                               m_connectionsToTry[i], 
                                               m_host, m_initialMsg);
                m_initializer.initialize();
                // Reached only when initialize returns normally.
                doesConnect = true;
            } catch (IOException ioe) {
                doesConnect = false;
            }
            if (doesConnect) {
                theConnection = m_connectionsToTry[i];
                break;
            }
        }
        
        // Cleared so a later cancelConnect does not touch an initializer that has finished.
        m_initializer = null;
        if (theConnection != null) {
            Debug.println(
                    3, 
                    "ConnectionFactory: Connection initialized:\n" +
                    theConnection);
            m_listener.onConnected(theConnection);
            // The listener learns of the connection before it is set as the data listener. Until
            // setDataListener runs, any data that arrives waits inside Connection.onReceive.
            theConnection.setClosedListener(m_listener);
            theConnection.setDataListener(m_listener);
        } else {
            // Also reached when the attempt was canceled or the list was empty.
            m_listener.onConnectFailed();  // Give up
        }
        m_isConnecting = false;
    }

    ////////////////////////////////////////////////////////
    // public methods for accessing instance variables
    ////////////////////////////////////////////////////////

    public void setConnectionsToTry(Connection[] connectionsToTry) 
    {
        m_connectionsToTry = connectionsToTry;
    }

    public Connection[] getConnectionsToTry() 
    {
        return m_connectionsToTry;
    }


    // starts connecting on a new thread
    public void connect
            (Connection[] connectionsToTry, String host, 
             byte []initialMsg, ConnectionListener listener) 
    {
        Debug.stAssert(! m_isConnecting);
        m_host = host;
        m_listener = listener;
        m_connectionsToTry = connectionsToTry;
        m_initialMsg = initialMsg;
        Thread thread;
        // The counter is raised under the class lock, so threads of all factories get distinct
        // names ending in 1, 2, 3 and so on.
        synchronized (ConnectionFactory.class) { thread = new Thread(this, THREAD_NAME + (++c_threadCount)); }
        thread.start();
    }    


}
