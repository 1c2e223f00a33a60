package com.pelrara.sametime.core.util.connection;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Class which extends  receiver class
 */
class HybridPollingReceiver extends Receiver
{
   	
   private DataInputStream     m_inStream = null;

    /**
	 * Performs any required initialization.
	 * @exception IOException  connection failed
	 */
   protected void initialize() throws IOException
   {
   }  

   /**
	 * Interrupt any current reading operation (cause it to throw an exception, for example).
	 */
   protected void interruptReading()
   {
      try
      {
      	   m_inStream.close();
      } catch(IOException ex) {};
   }

	/**
	 * Use regular polling receiver
	 */
	protected HybridPollingReceiver(HybridPollingSender sender, Connection owningConnection)
	throws IOException
	{
	   super(owningConnection);
	   m_inStream = new DataInputStream(sender.getPolledInputStream()); 
	}
   
    /**
	 * Adds a number of cleanups to the superclass. <br>
	 */
	protected void cleanup(){ 
		if(m_inStream != null) {
			try {m_inStream.close();}
			catch (IOException ex){}
			m_inStream = null;
		}
	}

    /**
	 * Receives a message over the Polling connection.   <br>
	 * m_inStream reads the polled response data which the sender
	 * writes into its pipe.
	 *
	 * @param data	The message received will be stored in the data array.
	 *
	 * @exception IOException  reading failed.
	 */
	protected void receive(byte[] data)
		throws IOException
	{
       	m_inStream.readFully(data);          
	}
   
} // end class
