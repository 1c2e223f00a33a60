/*
 * Writes outgoing messages for the base Sender thread straight to a socket's output stream,
 * flushing after each write, and closes that socket when the thread ends. Any failure while
 * writing is logged and rethrown as an IOException, which makes Sender.flush return false and the
 * send loop stop.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

class SocketSender extends Sender
{
   private Socket       m_socket = null;
   private OutputStream m_outStream = null;


   protected void initialize() { }


   protected SocketSender(Socket socket) throws IOException
   {
      m_socket = socket;
      m_outStream = m_socket.getOutputStream();
   }


   protected void cleanup()
   {
      try
      {
         Debug.println("SocketSender: Closing socket");
         // The receiver reads from this same socket, so closing it here also ends that side.
         m_socket.close();
      }
      catch (IOException e)
      {
         Debug.println("vpSender run: couldn't close socket:");
         e.printStackTrace();
      }
   }


   protected void send(byte [] message) throws IOException
   {
      try
      {
         m_outStream.write(message);
         m_outStream.flush();
      }
      catch(Throwable t)
      {
         Debug.printException(4, "SocketSender.send: ", t);
         throw new IOException("Socket closed");
      }
   }
}
