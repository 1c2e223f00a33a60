/*
 * Supplies incoming data from the piped stream that a PollingSender fills from HTTP poll replies,
 * and fills each buffer it is given completely. Closing that stream is how both interruptReading
 * and cleanup stop a read that is waiting.
 */
package com.pelrara.sametime.core.util.connection;

import java.io.DataInputStream;
import java.io.IOException;

class PollingReceiver extends Receiver
{
    private DataInputStream m_inStream = null;
    
    protected void initialize() throws IOException
    {
    }
    
    protected void interruptReading()
    {
        try
        {
            m_inStream.close();
        }
        catch (IOException e) {}
    }

    protected PollingReceiver(PollingSender aSender, Connection connection)
        throws IOException
    {
        super(connection);
        m_inStream = new DataInputStream( aSender.getPolledInputStream() );
    }

	protected void cleanup()
	{
		if (m_inStream != null)
		{
            try { m_inStream.close(); } catch (IOException e) {};
			m_inStream = null;
		}
    }
    
	protected void receive(byte [] buffer) throws IOException
	{
	    // Blocks until the buffer is full, or throws EOFException if the pipe ends first.
	    m_inStream.readFully(buffer);	    
	}
}
