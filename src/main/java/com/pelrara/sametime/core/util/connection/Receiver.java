package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;

import java.io.IOException;

/*
 * The receiver class is the listening agent of the communication
 * system. Each receiver owns a listener thread which constantly
 * reads incoming data and passes it on to the connection.
 *
 * @see Connection
 * @see Sender
*/
abstract class Receiver implements Runnable
{
    private static final String THREAD_NAME = "Aunt Zelma's VP Listener ";

    private Thread m_thread = null;
    private Connection m_connection = null;
    private volatile boolean m_stopped = false;
   private int m_bytesToRead;
   private byte [] m_buffer;
   private int m_bufferPosition;
    
    protected abstract void initialize() throws IOException;

    protected abstract void receive(byte [] buffer) throws IOException;

    protected abstract void interruptReading();

    protected abstract void cleanup();

    /**
	 * Cleanup the receiver. Reports to the connection that the receiver
	 * stopped, lets the sub-class clean up and releases the connection.
	 *
	 * @see Connection
    */
    protected void closeReceiver()
    {
        if (m_connection == null)
		{
            return;	
		}

	    m_connection.onReceiverStopped();
	    cleanup();
        m_connection = null;
    }
    
    /**
	 * Constructs a receiver object from a connection
	 */
	protected Receiver( Connection aConnection ) throws IOException
	{
		super();
		m_connection = aConnection;
		m_bytesToRead = DEFAULT_BYTES_TO_READ;
		m_bufferPosition = 0;
		m_buffer = new byte[m_bytesToRead];
	}

	private static final int DEFAULT_BYTES_TO_READ = 1;


    /**
	 * Set m_stopped to true, which should cause the thread to stop itself. Subclasses will interrupt the reading
    * if it's waiting for input.
    */
	void stopReceiver()
	{
        if (m_stopped)
        {
            return;
        }

		m_stopped = true;

        interruptReading();

        m_bytesToRead = DEFAULT_BYTES_TO_READ;
        m_bufferPosition = 0;
        m_buffer = new byte[m_bytesToRead];
    }


   protected void setBytesToReceive(int count)
   {
      m_buffer = new byte[count];
      m_bytesToRead = count;
      m_bufferPosition = 0;
   }

    public void startReceiver() throws IOException
	{
        Debug.stAssert( m_thread == null );
        
        if (m_thread != null)
        {
            return;
        }

		synchronized (Receiver.class) { m_thread = new Thread(this, THREAD_NAME + (++c_threadCount)); }
        
        initialize();
		m_thread.start();
	}

    /**
	 * Thread of the receiver. In this thread we constantly listen for messages.
    */
	public void run()
	{
		Debug.println("Receiver: run started");

		try
		{
			while (!m_stopped)
			{
				byte [] buffer = m_buffer;
				receive( buffer );

                               if ( Debug.isDebugLevel( 8 ) )
				{
					String debugString = new String( buffer );
					Debug.printlnT(2, "Data Received: "+ debugString );
        		}
        		         			
                m_connection.onReceive(buffer);
            }
		}
		catch (Throwable t)
		{
            Debug.printException(4, "Exception on Receiver: ", t);
        }

        closeReceiver();
        m_thread = null;
		Debug.println("Receiver: run exiting.");
	}

	private static int c_threadCount = 0;
}
