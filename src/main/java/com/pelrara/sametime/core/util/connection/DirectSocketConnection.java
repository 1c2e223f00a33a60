package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Properties;

/**
 * Direct (not proxied) socket connection.
 */
public class DirectSocketConnection extends SocketConnection {

  /**
   * Constructs a DirectSocketConnection with the specified host, port and timeout.
   * @param host         Host name of server.
   * @param port         TCP Port
   * @param timeout      Connection timeout in milliseconds
   */
  public DirectSocketConnection(String host, int port, long timeout) {
    super(host, port, timeout);
  }

  /**
   * Constructs a DirectSocketConnection with the specified port and timeout.
   * @param port         TCP Port
   * @param timeout      Connection timeout in milliseconds
   */
  public DirectSocketConnection(int port, long timeout) {
    this(null, port, timeout);
  }

  protected InetAddress safeGetByName(String host, ConnectionInitializer initializer) 
      throws IOException {
    // Resolves the name directly and does not use the initializer.
    return InetAddress.getByName(host);
  }


  protected Socket safeGetSocket(String host, int port, ConnectionInitializer initializer) 
      throws IOException {
    // The SOCKS properties are removed so the socket connects without a proxy. initialize()
    // restores the saved values after the attempt.
    removeProxySettings();
    return super.safeGetSocket(host, port, initializer);
  }

 
  void removeProxySettings() throws SecurityException { 
      Debug.println(5,"removeProxySettings called");
    Properties props = System.getProperties(); 
    props.remove("socksProxyHost"); 
    props.remove("socksProxyPort"); 
    System.setProperties(props); 
  } 


  public ConnectionInfo getConnectionInfo() {
    // A direct socket has no proxy values and keeps the default "TCP" protocol.
    return new ConnectionInfo( ConnectionInfo.CONNECTION_TYPE_DIRECT_SOCKET, getPort(), null, 0, null,
        null, false, getHost(), null);
  }

}
