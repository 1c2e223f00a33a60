/*
 * Wraps a socket's input stream so that a blocked read can be abandoned from another thread. The
 * constructor sets a short socket read timeout, and each read keeps retrying whenever that timeout
 * expires. After interrupt() sets the flag, the next expired timeout throws an IOException and
 * clears the flag.
 */
package com.pelrara.sametime.core.util.connection;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

class InterruptibleSocketInputStream extends java.io.FilterInputStream
{
    /**
     * Socket read timeout in milliseconds. An interrupt is noticed within about this long while a
     * read is blocked.
     */
    private static final int READ_TIMEOUT = 250;
	private volatile boolean m_interrupted = false;

    
	public InterruptibleSocketInputStream(Socket socket) throws IOException
    {
        super(socket.getInputStream());
        socket.setSoTimeout(InterruptibleSocketInputStream.READ_TIMEOUT);
    }


	public int read() throws IOException
	{
		int result = 0;
        boolean done = false;
        
        do
        {
            try
            {
                result = in.read();
                done = true;
            }
            catch(InterruptedIOException e)
            {
                if ( m_interrupted )
                {
                    m_interrupted = false;
                    throw new IOException("Interrupted while reading");
                }
            }
        } while (!done);
        return result;
	}

	public int read(byte buffer[], int off, int len) throws IOException
	{
        int totalCount = 0;
		do
        {
            try
            {
                // Keeps reading until len bytes have arrived, so this call blocks where a plain
                // read would return a partial count. For example, len 10 with reads of 4 and then
                // 6 returns 10.
                int count = in.read(buffer, off + totalCount, len - totalCount);
                if (count < 0)
                {
                    // end of stream
                    return totalCount > 0 ? totalCount : -1;
                }
                totalCount += count;
            }
            catch (InterruptedIOException e) 
            {
                if ( m_interrupted )
                {
                    m_interrupted = false;
                    throw new IOException("Interrupted while reading");
                }

                // A read that times out can still report bytes it moved, and counting them keeps
                // the next offset correct.
                totalCount += e.bytesTransferred;
            }
		} while(totalCount < len);

        return totalCount;
	}

	public int read(byte buffer[]) throws IOException
	{
		return read(buffer, 0, buffer.length);
	}

    public void interrupt()
    {
        m_interrupted = true;        
    }

}
