package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Runs a Connection's initializeConnection() on its own thread and waits
 * for the connection to become ready, fail or time out.
 */
class ConnectionInitializer implements Runnable, ClosedListener {

  private static final String THREAD_NAME = "Lil' Steve's connection initializer. ";
  private static final int CONNECTION_POLLS_SLEEP = 250;
  private static final int PAUSE_CHECK_SLEEP = 250;
  private static int c_threadCount = 0;
  private Connection m_connection;
  private String m_host;
  private Exception m_initializationException;
  private boolean m_connectionClosed = false;
  private byte[] m_initialMsg = null;
  private volatile boolean m_threadStopped = false;
  private volatile boolean m_timerPaused = false;
  String m_proxyHost = null;
  String m_proxyPort = null;

  // --------------------------- Implementation --------------------------------//

  /**
   * Starts the thread and waits for the connection to open or fail.
   * Assumes connection's isReadyForInitialSend is implemented.
   * @exception IOException If connection fails, times out, or server rejects it 
   */
  protected void initialize() throws IOException {
    m_initializationException = null;
    m_connection.setClosedListener(this);
    // Each thread name ends with the next value of the counter that all instances share.
    Thread th = new Thread(this, THREAD_NAME + nextThreadNumber());

    // Connection attempts are serialized across the VM, since they may change
    // the system proxy properties; those are saved before and restored after.
    synchronized (VMLock.getLocker()) {
      saveSystemProxySettings();
      th.start();
      // Waits at most getTimeout() ms of unpaused time. A timeout of 0 waits until the thread
      // ends.
      join(th, m_connection.getTimeout());

      // The thread is stopped before the proxy properties are restored, so it cannot keep running
      // past the restore.
      if (th.isAlive()) {
        th.stop();
      }

      restoreSystemProxySettings();
    }

    // Not ready here means either a failure or a timeout. The listener is detached first so this
    // close() is not reported back through onConnectionClosed().
    if (!m_connection.isReady()) {
      m_connection.setClosedListener(null);
      m_connection.close();
      if (m_connectionClosed) {
        Debug.println(5, "Connection failed");
      }
      else {
        Debug.println(5, "Connection timed out");
      }
      // A non-IOException failure is logged and replaced by a generic IOException. No recorded
      // exception means the wait ran out.
      IOException exp = null;
      if (m_initializationException != null) {
        exp = (m_initializationException instanceof IOException) ? (IOException) m_initializationException
            :
          new IOException("Exception during initialization.");
        if (!(m_initializationException instanceof IOException)) {
          Debug.printException(3,
              new StringBuffer().append(this).append("Exception during initialization ").toString(),
              m_initializationException);
        }
      }
      else {
        exp = new IOException("Timed out");
      }
      throw exp;
    }
  }

  private static synchronized int nextThreadNumber() {
    return ++c_threadCount;
  }

  /**
   * Pauses the connection timeout until restartSleep() is called.
   */
  void pauseSleep() { 
    m_timerPaused = true; 
  } 

  /**
   * Just like java.lang.Thread#join(timeout) except that it periodically checks if the timer
   * has been paused or not, if so then will spin on 250 msec naps until the timer is resumed.
   */
  protected void join( Thread otherThread, long timeout ) {
    // A timeout of 0 means no limit. Each round takes 250 ms off, so a timeout of 1000 allows at
    // most four joins plus any paused time.
    boolean forever = (timeout == 0);
    while ( forever || timeout > 0 ) {
      if (!otherThread.isAlive()) {
        return;
      }
      try {
        otherThread.join( 250 /*msec*/ );
      } catch ( InterruptedException ignored ) {
      }
      timeout -= 250;
      // Paused time is not deducted from the timeout. The loop ends early if the thread finishes.
      while ( m_timerPaused && otherThread.isAlive() ) {
        try {
          Thread.sleep( PAUSE_CHECK_SLEEP );
        } catch ( InterruptedException ignored ) {
        }
      }
    }
  }
    
  /**
   * Creates an instance of ConnectionInitializer
   * @param conn         The associated connection
   * @param host         A host name
   * @param initialMsg   Message sent once the connection is ready for it, or null
   */
  ConnectionInitializer(Connection conn, String host, byte[] initialMsg) {
    m_host = host;
    m_connection = conn;
    m_initialMsg = initialMsg;
  }

  /**
   * Restores the VM proxy settings.
   */
  protected void restoreSystemProxySettings() {
    // Writes back only when a SOCKS host was present at save time. The port is restored only if it
    // was present too.
    if (m_proxyHost != null) {
      Properties props = System.getProperties();
      props.put("socksProxyHost", m_proxyHost);
      if (m_proxyPort != null) {
        props.put("socksProxyPort", m_proxyPort);
      }
      System.setProperties(props);
      // Cleared so a second restore writes nothing.
      m_proxyHost = null;
    }
  }

  /**
   * On connection closing.
   */
  public synchronized void onConnectionClosed(int reason, Connection connection) {
    m_connectionClosed = true;
    stopInitializerThread();
  }

  /**
   * Marks the thread as stopped.
   */
  synchronized void stopInitializerThread() {
    m_threadStopped = true;
    notifyAll();
  }

   void restartSleep() {
    m_timerPaused = false;
  }
 
   public void run() {
    try {
      m_connection.initializeConnection(m_host, this);
    }
    catch (Exception exp) {
      // Marking the connection closed makes initialize() log this as a failure rather than a
      // timeout.
      m_initializationException = exp;
      m_connectionClosed = true;
      return;
    }

    synchronized (this) {
      // The 250 ms wait re-checks readiness. notifyAll() in stopInitializerThread() wakes it at
      // once.
      while (!m_connection.isReadyForInitialSend() && !m_threadStopped) {
        try {
          wait(CONNECTION_POLLS_SLEEP);
        }
        catch (InterruptedException exp) {
        }
      }

      // The initial message is sent at most once, and only after the connection is ready for it
      // and nothing has stopped this thread.
      if (!m_threadStopped) {
        if (m_initialMsg != null) {
          m_connection.sendMessage(m_initialMsg, (byte) 0);
        }
      }
      else {
        return;
      }

      while (!m_connection.isReady() && !m_threadStopped) {
        try {
          wait(CONNECTION_POLLS_SLEEP);
        }
        catch (InterruptedException exp) {
        }
      }
      m_threadStopped = true;
    }
  }

  /**
   * Saves the VM proxy settings.
   */
  protected void saveSystemProxySettings() {
    try {
      Hashtable oldProps = System.getProperties();
      // Either value is null when the property is not set.
      m_proxyHost = (String) oldProps.get("socksProxyHost");
      m_proxyPort = (String) oldProps.get("socksProxyPort");
    }
    catch (Exception e) {
      Debug.println(3, "Failed to get system propeties");
    }
  }
}
