package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.StaticProps;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

class SocketReceiver extends Receiver
{
   private static final int NS_READ_TIMEOUT = 1000;
   private DataInputStream m_inStream = null;


   protected void initialize() throws IOException { }


   /**
    * Closing the stream makes a blocked read fail, which ends the receive.
    */
   protected void interruptReading()
   {
      try
      {
         m_inStream.close();
      }
      catch (IOException e)
      {
      }
   }


   protected SocketReceiver(Socket socket, Connection connection) throws IOException
   {
      super(connection);
      // With m_bNSVendor, each blocking read gives up after 1000 ms. readFully retries it, so the
      // timeout never ends the receive.
      if (StaticProps.m_bNSVendor) { socket.setSoTimeout(NS_READ_TIMEOUT); }
      m_inStream = new DataInputStream (socket.getInputStream());
   }

   protected void readFully(DataInputStream is, byte arr[]) throws IOException
   {
      // The plain path throws EOFException if the stream ends before arr is full.
      if (!StaticProps.m_bNSVendor) { is.readFully(arr); return; }

      // NS takes care only on timeouts, which happen occasionally, and we need to read again.
      // In this case, it throws an exception we should ignore.
      try
      {
         int len = arr.length;
         int ch = 0;

         for(int c = 0; c < len;)
         {
            boolean timeout = false;

            do {
               timeout = false;
               // A timeout retries the same position, so no byte is skipped.
               try { ch = is.read(); } catch(InterruptedIOException timeoutException) { timeout = true; }
            }
            while (timeout);

            // A negative value is end of stream.
            if (ch >= 0) { arr[c++] = (byte)ch; }
            else         { throw new EOFException(); } // Connection must be closed.
         }
      }
      catch (NullPointerException npe) { throw new IOException("stream closed"); }
   }

   protected void cleanup()
   {
      // Let the garbage collector release the stream.
      m_inStream = null;
   }

   /**
   * Waits (blocks) until the prescribed bytes are read from the stream.
   */
   protected void receive(byte [] buf) throws IOException
   {
      readFully(m_inStream, buf);
   }
} // SocketReceiver
