package com.pelrara.sametime.core.util.connection;

import java.net.URL;

/**
 * Stores connection information. To get information about your connection, invoke 
 * the getConnectionInfo() method from the open class whose connection you are 
 * interested in. The getConnectionInfo() function returns a ConnectionInfo object for 
 * that class. Because it is immutable, to store connection information for
 * later use in your application, you can store the ConnectionInfo object itself.
 * <p>
 * The toString() output is in the following format:
 * <pre>
 *       ===================== Connection =======================
 *       type = HTTP
 *       hostName = host
 *       hostUrl = null
 *       serverPort = 80
 *       proxyServer = null
 *       proxyPort = 0
 *       proxyLogin = null
 *       proxyPassword = null
 *       serverProtocol = TCP
 *       useOurOwnConnection = true
 *       ===================== Connection =======================
 * </pre>
 */
public class ConnectionInfo {

  /** Connection type constant. This indicates a socket connection. */
  public final static int CONNECTION_TYPE_SOCKET = 0;
  /** Connection type constant. This indicates a direct socket connection. */
  public final static int CONNECTION_TYPE_DIRECT_SOCKET = 1;
  /** Connection type constant. This indicates an HTTP connection. */
  public final static int CONNECTION_TYPE_HTTP = 2;
  /** Connection type constant. This indicates an HTTPS connection. */
  public final static int CONNECTION_TYPE_HTTPS = 3;
  /** Connection type constant. This indicates a SOCKS4 connection. */
  public final static int CONNECTION_TYPE_SOCKS4 = 4;
  /** Connection type constant. This indicates a SOCKS5 connection. */
  public final static int CONNECTION_TYPE_SOCKS5 = 5;
  /** Connection type constant. This indicates an HTTP polling connection. */
  public final static int CONNECTION_TYPE_HTTP_POLLING = 6;
  /** Connection type constant. This indicates an agent connection. */
  public final static int CONNECTION_TYPE_AGENT = 7;
  /** Connection type constant. This indicates a hybrid polling connection. */
  public final static int CONNECTION_TYPE_HYBRID_POLLING = 8;

  /**
   * Indexed by the CONNECTION_TYPE_* value, so the order must match the constants 0 to 8.
   * toString() looks the name up by type, so a type outside 0 to 8 makes it throw
   * ArrayIndexOutOfBoundsException.
   */
  private final static String[] CONNECTION_NAMES =
  { "SOCKET", "DIRECT_SOCKET", "HTTP", "HTTPS", "SOCKS4", "SOCKS5", 
      "HTTP_POLLING", "AGENT", "HYBRID POLLING" };
  static final String TCP_CONNECTION = "TCP";
  static final String HTTP_CONNECTION = "HTTP";

  private int m_connectionType;
  private int m_serverPort;
  private String m_hostName;
  /**
   * The first two constructors never set the protocol or host name, so they keep "TCP" and null.
   */
  private String m_serverProtocol = TCP_CONNECTION;
  private URL m_hostUrl = null;
  private String m_proxyServer;
  private int m_proxyPort;
  private String m_proxyLogin;
  private String m_proxyPassword;
  private boolean m_useOurOwnConnection;

  /**
   * Returns the host name used to access the server. It is either 
   * the DNS name associated with the server IP address, or the 
   * string representation of the server IP address.
   *
   * @return host name
   * @see ConnectionInfo#getHostUrl()
   */
  public String getHostName() {
    return m_hostName;
  }

  /**
   * Returns the URL object used when the application contacts a Sametime server
   * using HTTP, or null if no URL was given.
   * 
   * @return URL of the host
   * @see HttpConnection#getHostUrl()
   */
  public URL getHostUrl() {
    return m_hostUrl;
  }

  /**
   * Returns true if you are using your own HTTP connection to access the 
   * Sametime server or false if using an HTTP polling connection.
   *
   * @return whether a custom HTTP connection is used
   * @see HttpConnection#isOurOwnConnection()
   */
  public boolean isOurOwnConnection() {
    return m_useOurOwnConnection;
  }

  /**
   * Returns the proxy server authentication user name that was used to make 
   * the connection, if any. This value can be null or a valid user name.
   *
   * @return proxy server authentication name
   */
  public String getProxyLogin() {
    return m_proxyLogin;
  }



  /**
   * @return  string representation of object
   */
  public String toString() {
    char ENTER = '\n';
    String header = "===================== Connection =======================";
    StringBuffer buffer = new StringBuffer(header);
    buffer.append(ENTER);
    buffer.append("type = ");
    buffer.append(CONNECTION_NAMES[m_connectionType]);
    buffer.append(ENTER);
    buffer.append("hostName = ");
    buffer.append(m_hostName);
    buffer.append(ENTER);
    buffer.append("hostUrl = ");
    buffer.append(m_hostUrl);
    buffer.append(ENTER);
    buffer.append("serverPort = ");
    buffer.append(m_serverPort);
    buffer.append(ENTER);
    buffer.append("proxyServer = ");
    buffer.append(m_proxyServer);
    buffer.append(ENTER);
    buffer.append("proxyPort = ");
    buffer.append(m_proxyPort);
    buffer.append(ENTER);
    buffer.append("proxyLogin = ");
    buffer.append(m_proxyLogin);
    buffer.append(ENTER);
    buffer.append("proxyPassword = ");
    buffer.append(m_proxyPassword == null ? null : "********");
    buffer.append(ENTER);
    buffer.append("serverProtocol = ");
    buffer.append(m_serverProtocol);
    // Only CONNECTION_TYPE_HTTP prints useOurOwnConnection. An HTTP_POLLING info omits the line
    // even though it carries the flag.
    if (m_connectionType == CONNECTION_TYPE_HTTP) {
      buffer.append(ENTER);
      buffer.append("useOurOwnConnection = ");
      buffer.append(m_useOurOwnConnection);
    }
    buffer.append(ENTER);
    buffer.append(header);
    return buffer.toString();
  }



  ConnectionInfo( int connType, int serverPort, String proxyServer, int proxyPort,
      String proxyLogin, String proxyPsswd ) 
  {
    m_connectionType = connType;
    m_serverPort = serverPort;
    m_proxyServer = proxyServer;
    m_proxyPort = proxyPort;
    m_proxyLogin = proxyLogin;
    m_proxyPassword = proxyPsswd;
    // This constructor always records a connection that is not our own.
    m_useOurOwnConnection = false;
  }


  ConnectionInfo( int connType, int serverPort, String proxyServer, int proxyPort,
      String proxyLogin, String proxyPsswd, boolean useOurOwnConnection ) {
    m_connectionType = connType;
    m_serverPort = serverPort;
    m_proxyServer = proxyServer;
    m_proxyPort = proxyPort;
    m_proxyLogin = proxyLogin;
    m_proxyPassword = proxyPsswd;
    m_useOurOwnConnection = useOurOwnConnection;
  }


  ConnectionInfo( int connType, int serverPort, String proxyServer, int proxyPort,
      String proxyLogin, String proxyPsswd, boolean useOurOwnConnection, String hostName,
      URL hostUrl, String serverProtocol )
  {
    m_connectionType = connType;
    m_serverPort = serverPort;
    m_proxyServer = proxyServer;
    m_proxyPort = proxyPort;
    m_proxyLogin = proxyLogin;
    m_proxyPassword = proxyPsswd;
    m_useOurOwnConnection = useOurOwnConnection;
    m_hostName = hostName;
    m_serverProtocol = serverProtocol;
    m_hostUrl = hostUrl;
  }


  ConnectionInfo( int connType, int serverPort, String proxyServer, int proxyPort,
      String proxyLogin, String proxyPsswd, boolean useOurOwnConnection, String hostName,
      URL hostUrl ) {
    // Without an explicit protocol the stored protocol is "TCP". A non-null hostUrl still
    // overrides it in getServerProtocol().
    this(connType, serverPort, proxyServer, proxyPort, proxyLogin, proxyPsswd, 
        useOurOwnConnection, hostName, hostUrl, TCP_CONNECTION);
  }


  /**
   * Returns the proxy server authentication password. 
   *
   * @return the proxy server authentication password
   */
  public String getProxyPassword() {
    return m_proxyPassword;
  }


  /**
   * Returns port number used to access the server through a proxy.
   *
   * @return proxy port number
   */
  public int getProxyPort() {
    return m_proxyPort;
  }


  /**
   * Returns host name of the proxy server used to access the Sametime server.
   * This value can be one of the following:
   * <ul>
   * <li>null</li>
   * <li>The DNS name associated with the proxy server IP address</li> 
   * <li>The string representation of the proxy server IP address</li>
   * </ul>
   *
   * @return proxy server name
   */
  public String getProxyServer() {
    return m_proxyServer;
  }


  /**
   * Returns protocol used by the aplication to access the Sametime server.
   * If a host URL is set, this is the URL's protocol.
   *
   * @return server protocol
   */
  public String getServerProtocol() {
    // A URL's protocol wins over the stored one. For example, an https URL reports "https" while
    // m_serverProtocol stays "TCP".
    String proto = null;
    if (m_hostUrl == null) {
      proto = m_serverProtocol;
    }
    else {
      proto = m_hostUrl.getProtocol();
    }
    return proto;
  }


  /**
   * Returns the port number used to access the destination Sametime server.
   *
   * @return server port number
   */
  public int getServerPort() {
    return m_serverPort;
  }


  /**
   * Returns connection type used to connect to the server.
   *
   * @return connection type
   */
  public int getConnectionType() {
    return m_connectionType;
  }


}
