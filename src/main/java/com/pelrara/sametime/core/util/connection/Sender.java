package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.PriorityQueue;

import java.io.IOException;

/**
* This object encapsulates the send part of the connection.
*/
abstract class Sender implements Runnable
{
   /**
    * Every sender thread is named with this prefix plus a running count, so the first thread ends
    * in 1 and the second in 2.
    */
   private static final String THREAD_NAME = "Uncle Egad's VP Sender ";
   private static int          c_threadCount = 0;
   protected volatile boolean  m_stopped = false;


   protected PriorityQueue     m_queue;
   protected Thread            m_thread;

   private long                m_keepAliveTime    = 0;
   private byte                m_keepAliveMessage[] = null;


   /**
    * Initialize the object.
    * @exception IOException        If an I/O Error occurs.
    */
   protected abstract void initialize() throws IOException;


   /**
   * Constructor.
   */
   protected Sender()
   {
      // One thread drains this queue. Subclasses supply initialize, send and cleanup.
      m_queue = new PriorityQueue(15);
      m_thread = null;
   }

    /**
     * Sends the Keep Alive message
     */
    protected boolean sendKeepAlive()
    {
       // Returns true when no keep-alive message is set. It returns false only when sending that
       // message fails.
       boolean rc = true;
        if (m_keepAliveMessage!= null)
        {
                try
                {
                   send(m_keepAliveMessage);
                }
                catch (IOException e)
                {
                   rc = false;
                }
        }
       return rc;
    }


   /**
   * Builds a byte array to contain all the messages currently in the queue.
   * @exception IOException If there are problems creating the compound
   *            message (due to size limit or other reasons).
   */
   public byte [] buildCompoundMessage() throws IOException
   {
      // Returns one queued entry per call. flush keeps calling it until the queue is empty.
      return (byte [])m_queue.getNext();
   }

 
   /**
   * Implemented by the subclass to provide cleanup.
   */
   protected abstract void cleanup();


   /**
   * Stops the thread and makes it invalid.
   */
   void stopSender()
   {
      // Calling this again does nothing. notifyAll wakes run() from its wait so it sees the flag.
      if (m_stopped) { return; }

      m_stopped = true;
      synchronized(this) { notifyAll(); }
   }


   public void startSender() throws IOException
   {
      // Only one thread per sender. initialize runs before start, so setup is finished before
      // run() sends anything. If initialize throws, the thread is never started.
      Debug.stAssert(m_thread == null);
      if (m_thread != null) {  return; }

      synchronized (Sender.class) { m_thread = new Thread(this, THREAD_NAME + ++c_threadCount); }
      initialize();
      m_thread.start();
   }


   /**
   * Queue an object to be sent.
   * @param message The message to be sent.
   * @param priority The priority the message should have.
   * @see #buildCompoundMessage
   */
   public void queueMessage(byte [] message, byte priority)
   {
      // notifyAll needs the monitor. While run() is flushing it holds that monitor, so the caller
      // blocks until run() waits again.
      m_queue.put(message, priority);
      synchronized(this) { notifyAll(); }
   }


   /**
   * Flush as much data as possible (without waiting any time) from the queue onto the network.
   */
   public boolean flush()
   {
      // Stops at the first failed send and leaves the remaining entries queued.
      boolean rc = true;

      while ((!m_queue.isEmpty()) && (rc))
      {
         try
         {
             send(buildCompoundMessage());
         }
         catch (IOException e)
         {
            Debug.printException(4, "vpSender flush: IO Exception.", e);
            rc = false;
         }
      }
      return rc;
   }


   public void run()
   {
      // The loop holds the monitor the whole time, and wait() releases it. The first flush sends
      // anything queued before the thread started.
      synchronized(this)
      {
         // If flush fails due to I/O exception, then stop the sender.
         if (!flush()) { m_stopped = true; }

         while (!m_stopped)
         {
            try
            {
               // The wait is timed only when both a keep-alive time and a message are set.
               if ((this.m_keepAliveTime == 0) || (this.m_keepAliveMessage == null))
                  wait();  // Wait for a queued message.
               else
                  wait(this.m_keepAliveTime);  // Wait for a queued message or keep alive.
            }
            catch(InterruptedException e)
            {
               Debug.println("vpSender run: wait interrupted: ");
               e.printStackTrace();
            }

            // Waking with an empty queue means a timeout or a spurious wakeup, so the keep-alive
            // goes out. Right after a stop, nothing is sent.
            if ((m_queue.isEmpty()) && (!m_stopped))
            {
              if(!sendKeepAlive())
                    m_stopped = true;
            }
            else
            {
               // The data might not be sent.
               if (!flush()) { m_stopped = true; }
            }
         }
      } // synch

      // Runs after the monitor is released, whether the loop stopped by request or by a send
      // failure.
      cleanup();
      m_thread = null;
   } // run()

  /**
   * Sends a block ot bytes.
   * When over, the bytes are supposed to have been sent.
   * @param buf A block of bytes to be sent.
   * @exception IOException If the send fails, such as the underlying
   *                        connection being dropped.
   */
   protected abstract void send(byte [] buf) throws IOException;


   public boolean isStopped()
   {
      return m_stopped;
   }


   public long getKeepAliveRate()
   {
      return m_keepAliveTime;
   }


   /**
    * Takes effect at the next wait. Time is in milliseconds. A zero time or null message turns
    * keep-alive off.
    */
   public void setKeepAliveParams(long miliseconds, byte message [])
   {
      m_keepAliveMessage = message;
      m_keepAliveTime    = miliseconds;
   }

} // Sender
