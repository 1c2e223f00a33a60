/*
 * Holds the settings for a connection through a SOCKS version 5 proxy, including login and
 * password, in SocksConnection; getConnectionImpl passes all of them, with the locally resolved
 * target address, to a Socks5ConnectionImpl that runs the proxy negotiation.
 */
package com.pelrara.sametime.core.util.connection;

import java.net.InetAddress;

public class Socks5Connection extends SocksConnection
{
    protected Connection getConnectionImpl(InetAddress hostAddress)
    {
        return new Socks5ConnectionImpl(getHost(), getRemotePort(), getProxyServer(),
                                        getProxyPort(), getUserId(), getProxyPassword(),
                                        getTimeout(), getResolveOption(), hostAddress);
    };

    public Socks5Connection(int port, String proxyServer, int proxyPort,
                            String userId, String password, long timeout)
    {
        // Unlike the SOCKS 4 short form, the resolve option defaults to 2 rather than 0, so a
        // missing local address does not close the connection; the host name is sent to the proxy
        // instead.
        this(null, port, proxyServer, proxyPort, userId, password,
             timeout, (short) 2);
    }

    public Socks5Connection(String host, int port, String proxyServer, int proxyPort,
                            String userId, String password, long timeout, short  resolveOption)
    {
        super(host, port, proxyServer, proxyPort, userId, password, timeout, resolveOption);
    }

    public Socks5Connection(int port, String proxyServer, int proxyPort,
                            String userId, String password,
                            long timeout, short  resolveOption)
    {
        this(null, port, proxyServer, proxyPort, userId, password, timeout, resolveOption);
    }

   /**
    * Returns connection information
    *
    */
  public ConnectionInfo getConnectionInfo()
  {
    // Reports the target together with every proxy setting, password included.
    return new ConnectionInfo(5, getRemotePort(), getProxyServer(),
                                       getProxyPort(), getUserId(), getProxyPassword(),
                                       false, getHost(), null);
  }

}
