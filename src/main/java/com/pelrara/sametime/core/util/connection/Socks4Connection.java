/*
 * Holds the settings for a connection through a SOCKS version 4 proxy in SocksConnection, and
 * builds a Socks4ConnectionImpl from them that opens the proxy socket and performs the version 4
 * request. No password is passed on, since that request carries only a user id.
 */
package com.pelrara.sametime.core.util.connection;

import java.net.InetAddress;

public class Socks4Connection extends SocksConnection
{
    protected Connection getConnectionImpl(InetAddress hostAddress)
    {
        // hostAddress is the target resolved locally, or null; with resolve option 0 a null
        // address makes the implementation close as host unreachable instead of sending the
        // request.
        return new Socks4ConnectionImpl(getHost(),
                                        getRemotePort(),
                                        getProxyServer(),
                                        getProxyPort(),
                                        getUserId(),
                                        getTimeout(),
                                        getResolveOption(),
                                        hostAddress);
    };

    public Socks4Connection(int port, String proxyServer, int proxyPort,
                            String userId, long timeout)
    {
        // The short form uses resolve option 0, so the target must be resolvable locally.
        this(null, port, proxyServer, proxyPort, userId, timeout,
             (short) 0);
    }

    public Socks4Connection(String host, int port, String proxyServer, int proxyPort,
                            String userId, long timeout, short resolveOption)
    {

        super(host, port, proxyServer, proxyPort, userId, null, timeout, resolveOption);
    }

    public Socks4Connection(int port, String proxyServer, int proxyPort,
                            String userId, long timeout, short resolveOption)
    {
        this(null, port, proxyServer, proxyPort, userId, timeout, resolveOption);
    }

   /**
    * Returns connection information
    *
    */
  public ConnectionInfo getConnectionInfo()
  {
    // No password is reported, matching the null password handed to SocksConnection.
    return new ConnectionInfo(  4, getRemotePort(), getProxyServer(),
                                      getProxyPort(), getUserId(), null, false, getHost(), null);
  }

}
