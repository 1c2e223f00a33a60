package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;

import java.io.IOException;
import java.net.URL;

/**
 * Represents an HTTP connection to the Sametime server. It can be to
 * a community or data server.
 */
public class HttpConnection extends Connection {

  private int m_httpPort;
  private URL m_hostUrl = null;
  /**
   * false selects the polling transport. Only the proxy constructors set it to true.
   */
  private boolean m_useOurOwnConnection = false;
  private String m_proxyHost = null;
  private int m_proxyPort;
  static final String COMMUNITY_RESOURCE_NAME = "/communityCBR/";

  /**
   * Constructs an HttpConnection with the specifed hostUrl and timeout.
   * @param hostUrl      Uniform Resource Locator
   * @param timeout      Connection timeout in milliseconds
   */
  public HttpConnection(URL hostUrl, long timeout) {
    super(timeout);
    m_hostUrl = hostUrl;
    // URL constructors leave m_httpPort at 0. getConnectionInfo() then derives the port from the
    // URL.
    m_useOurOwnConnection = false;
  }

  /**
   * Returns the URL of an HTTP host.
   *
   * @return URL of the HTTP host
   * @see ConnectionInfo#getHostUrl()
   */
  public URL getHostUrl() {
    return m_hostUrl;
  }

  /**
   * Constructs an HttpConnection with the specified host, hostPort,
   * and timeout
   * @param host      HTTP host
   * @param httpPort  HTTP port
   * @param timeout   Connection timeout in milliseconds
   */
  public HttpConnection(String host, int httpPort, long timeout) {
    super(timeout);
    setHost(host);
    m_httpPort = httpPort;
    m_useOurOwnConnection = false;
  }


  /**
   * Constructs an HttpConnection with the specified port and timeout.
   * @param httpPort      HTTP port to connect through.  E.g. "80"
   * @param timeout      Connection timeout in milliseconds
   */
  public HttpConnection(int httpPort, long timeout) {
    // A null host is filled later from the host passed to initializeConnection().
    this(null, httpPort, timeout);
  }

  /**
   * Constructs an HttpConnection with the specified host, port,
   * timeout, proxy host, and proxy port.
   * @param host       HTTP host
   * @param httpPort   HTTP port
   * @param timeout    Connection timeout in milliseconds
   * @param proxyHost  Host name of proxy server
   * @param proxyPort  TCP port of proxy server
   */
  public HttpConnection(String host, int httpPort, long timeout, String proxyHost, int proxyPort) {
    super(timeout);
    setHost(host);
    m_httpPort = httpPort;
    m_useOurOwnConnection = true;
    m_proxyHost = proxyHost;
    m_proxyPort = proxyPort;
  }

  /**
   * Constructs an HttpConnection with the specified port,
   * timeout, proxy host, and proxy port.
   * @param httpPort   HTTP port
   * @param timeout    Connection timeout in milliseconds
   * @param proxyHost  Host name of proxy server
   * @param proxyPort  TCP port of proxy server
   */
  public HttpConnection(int httpPort, long timeout, String proxyHost, int proxyPort) {
    this(null, httpPort, timeout, proxyHost, proxyPort);
  }

  /**
   * Constructs an HttpConnection with the specifed hostUrl, timeout, proxyHost and proxyPort
   * @param hostUrl    URL of HTTP host
   * @param timeout    Connection timeout in milliseconds
   * @param proxyHost  Host name of proxy server
   * @param proxyPort  TCP port of proxy server
   */
  public HttpConnection(URL hostUrl, long timeout, String proxyHost, int proxyPort) {
    super(timeout);
    m_useOurOwnConnection = true;
    m_hostUrl = hostUrl;
    m_proxyHost = proxyHost;
    m_proxyPort = proxyPort;
  }

  /**
   * Returns HTTP port of the server used to access the Sametime server.
   *
   * @return HTTP port
   */
  public int getHttpPort() {
    return m_httpPort;
  }

  /**
   * Connects to the community or data server.
   */
  protected void initializeConnection(String host, ConnectionInitializer initializer)
      throws IOException 
  {
    // A host given at construction wins over the host argument.
    if (getHost() == null) {
      setHost(host);
    }
    // Either a host or a URL is required.
    Debug.stAssert(getHost() != null || m_hostUrl != null);

    // Our own connection uses the proxied receiver and sender. Otherwise the polling pair is used.
    if (m_useOurOwnConnection) {
      initializeSTURLConnection(getHost(), initializer);
    }
    else {
      initializePoolingConnection(getHost(), initializer);
    }
  }

  /**
   * Returns HTTP port of the proxy server used to access the Sametime server.
   *
   * @return HTTP port of proxy server
   */
  public int getProxyPort() {
    return m_proxyPort;
  }

  /**
   * Returns information about connection.
   *
   * @return connection information
   */
  public ConnectionInfo getConnectionInfo() {
    String host = getHost();
    // Falls back to the URL's host when no host name was set.
    if (host == null && getHostUrl() != null) {
      host = getHostUrl().getHost();
    }
    int port = getHttpPort();
    if (port == 0 && getHostUrl() != null) {
      port = getHostUrl().getPort();
      if (port == -1) {
        String protocol = getHostUrl().getProtocol();
        if (protocol.equalsIgnoreCase("http")) {
          port = 80;
        }
        else if (protocol.equalsIgnoreCase("https")) {
          port = 443;
        }
      }
    }
    ConnectionInfo info;
    if ( isOurOwnConnection() ) {
      // Proxy login and password are always null here.
      info = new ConnectionInfo( ConnectionInfo.CONNECTION_TYPE_HTTP, port, getProxyServer(),
          getProxyPort(), null, null, isOurOwnConnection(), host, getHostUrl() );
    }
    else {
      // A polling info always carries no proxy values.
      info = new ConnectionInfo( ConnectionInfo.CONNECTION_TYPE_HTTP_POLLING, port, null, 0, null, null,
          isOurOwnConnection(), host, getHostUrl() );
    }
    return info;
  }

  /**
   * Returns true if you are using your own HTTP connection or false if using
   * an HTTP polling connection.
   *
   * @return true if you are using your own HTTP tunnelling connection, else false
   */
  public boolean isOurOwnConnection() {
    return m_useOurOwnConnection;
  }

  /**
   * Returns HTTP proxy server
   *
   * @return HTTP proxy server
   */
  public String getProxyServer() {
    return m_proxyHost;
  }

  private void initializePoolingConnection(String host, ConnectionInitializer initializer)
      throws IOException {
    try {
      PollingSender sndr = new PollingSender(host, m_httpPort, m_hostUrl);
      m_sender = sndr;
      m_receiver = new PollingReceiver(sndr, this);
      m_sender.startSender();
      m_receiver.startReceiver();
    }
    catch (IOException exp) {
      Debug.println("Can't create sender: " + exp);
      // If the sender constructor throws, m_receiver may still be null, so only a receiver that
      // exists is stopped.
      if (m_receiver != null) {
        m_receiver.stopReceiver();
      }
      throw exp;
    }
  }

  private void initializeSTURLConnection( String host, 
                                          ConnectionInitializer initializer )
      throws IOException 
  {
    ProxiedHttpReceiver rcvr = new ProxiedHttpReceiver(host, m_httpPort, m_hostUrl, this, 
                                                       m_proxyHost, m_proxyPort); 
    ProxiedHttpSender sndr = new ProxiedHttpSender(host, m_httpPort, m_hostUrl, 
                                                   null, m_proxyHost, m_proxyPort); 
    
    // The initializer is attached only while startReceiver() runs.
    rcvr.setInitializer(initializer);
    rcvr.startReceiver();
    rcvr.setInitializer(null);
    // The sender needs the master id from the receiver's handshake before it starts, because every
    // send writes it into the header.
    byte[] masterId = rcvr.getMasterId();
    try {
      sndr.setMasterId(masterId);
      sndr.startSender();
    }
    catch (IOException exp) {
      // On sender failure the receiver is stopped. m_receiver and m_sender are set only after both
      // have started.
      rcvr.stopReceiver();
      throw exp;
    }
    m_receiver = rcvr;
    m_sender = sndr;
  }


}
