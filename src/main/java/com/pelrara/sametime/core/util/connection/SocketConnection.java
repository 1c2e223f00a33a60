package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A connection that can stream data between hosts.
 * It abstracts the data stream and allows a user to think in messages.
 * The creator of such a connection has to:
 * <UL>
 *    <LI> Provide it with an implementation that prepares complete messages:
 *         A complete message is a single object most of the time (or array of bytes).
 *         It could also be an empty message (in other words, a null).
 *    <LI> Ask to receive from the other end of the connection a certain number of bytes.
 *         At that moment, if the number of bytes had been reached - a call
 *         to the encapsulator is made to prepare the message
 *         (otherwise, the request for data is queued).
 *    <LI> Send messages through the connection.
 * </UL>
 */
public class SocketConnection extends Connection
{
   private int    m_port;
   private Socket m_socket;
   private int    m_initialBytesToReceive = -1;
   private boolean m_tryAllIps = true;

   /**
    * Gets the remote port number.
    */
   public int getPort()
   {
      return m_port;
   }


   public void setTryAllIps(boolean tryAllIps)
   {
      m_tryAllIps = tryAllIps;
   }

   /**
    * After a SecurityException the same connect is tried once more. A second failure propagates to
    * the caller.
    */
   protected Socket safeGetSocket(String host, int port, ConnectionInitializer initProxy) throws IOException
   {
      Socket socketResult = null;
      try
      {
         socketResult = getSocket(host, port);
      }
      catch (SecurityException e)
      {
      Debug.println("Failed to create a socket. Trying to get privilage");
         socketResult = getSocket(host, port);
      }
      return socketResult;
   }

   /**
   * Constructor.
   */
   public SocketConnection(String host, int port, long idleTimeout)
   {
      super(idleTimeout);
      setHost(host);
      m_port   = port;
   }

   /**
   * Constructor.
   */
   public SocketConnection(int port, long idleTimeout)
   {
      this(null, port, idleTimeout);
   }


   /**
   * The expecting party will use this to connect to the listening party.
   * Derived classes override.
   * @exception IOException If there is any connection problem.
   */
   protected void initializeConnection(String connectedIP, ConnectionInitializer initProxy)  throws IOException
   {
      // When no host was set, connectedIP is used. The SOCKS subclasses rely on this by clearing
      // the host so the proxy address gets dialed.
      if (getHost() == null) { setHost(connectedIP); }

      Debug.stAssert(getHost() != null);

      m_socket = safeGetSocket(getHost(), getPort(), initProxy);

      // The receiver must be started first.
      // The reason is that both ends are moving together reading and writing.
      // We need to make sure that only after both of them are ready
      // (or better, started), we can read/write from/to the pipe.
      try
      {
         m_receiver = new SocketReceiver(m_socket, this);
         // A read length requested before the receiver existed is applied here, before any data is
         // read. Only values above zero are applied.
         if (m_initialBytesToReceive > 0) { m_receiver.setBytesToReceive(m_initialBytesToReceive); }
         m_receiver.startReceiver();
      }
      catch (IOException e)
      {
         Debug.println("Can't create receiver: " + e);
         m_socket.close();
         throw e;
      }

      try
      {
         m_sender   = new SocketSender(m_socket);
         m_sender.startSender();
      }
      catch (IOException e)
      {
         Debug.println("Can't create sender: " + e);
         // The receiver is already running, so it is stopped and the socket closed before
         // rethrowing.
         m_receiver.stopReceiver();
         // Kill the connection so that both threads blow up.
         m_socket.close();
         throw e;
      }
   }

   // Get a socket.
   private Socket getSocket(String host, int port) throws IOException, SecurityException
   {
      // With m_tryAllIps, each resolved address is tried in order and the first success wins. For
      // example, with three addresses where the first two refuse, the third is used. If all three
      // fail, the third's exception is thrown.
      Socket socketResult = null;
      InetAddress [] ips = null;
      if (m_tryAllIps)
      {
         ips = getIps(host);
      }
      boolean socketCreated = false;
      int i = 0;
      // If lookup failed, ips is null and the Socket constructor does its own lookup of host.
      if (ips == null)
         socketResult = new Socket(host, port);
      else
      {
         while (!socketCreated && i < ips.length)
         {
            try
            {
               Debug.println(3,"Trying to connect to: " + ips[i]);
               socketResult = new Socket(ips[i], port);
               socketCreated = true;
            }
            catch (IOException ex)
            {
               Debug.printException(4, "getSocket IOException", ex);
               i++;
               if (i == ips.length)
               {
                  Debug.println(3, "Throwing exception : " + ex.toString());
                  throw ex;
               }
            }
         }
      }
      return socketResult;
   }

   /**
    * Returns connection information
    *
    */
   public ConnectionInfo getConnectionInfo()
   {
      return new ConnectionInfo(0, getPort(), null,
                                                        0, null, null);
   }

   /**
    * Returns IPs for a hostname
    *
    */
   private InetAddress [] getIps(String host)
   {
      // Returns null instead of throwing when the name is unknown or lookup is not permitted.
      InetAddress [] ips = null;
      try
      {
         ips = InetAddress.getAllByName(host);
      }
      catch (UnknownHostException ex)
      {
         Debug.printException(3,
             "getIps - Unknow Host", ex);
      }
      catch (SecurityException se)
      {
         Debug.printException(3,
             "getIps - Security Exception", se);
      }

      Debug.println(3, "IPs from Dns:");
      for (int i = 0; (ips != null) && (i < ips.length); i++)
      {
         Debug.println(3, "IP ("+i+")" +ips[i]);
      }
      return ips;
   }

   public void setBytesToReceive(int h)
   {
      // Until the receiver exists, the value is only held. initializeConnection applies it.
      if (m_receiver != null) { super.setBytesToReceive(h); }
      else { m_initialBytesToReceive = h; }
   }

   protected void setPort(int i)
   {
      m_port = i;
   }

}
