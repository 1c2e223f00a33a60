/*
 * Differs from HttpSender only in how the URL connection is opened: the proxy host and port given
 * at construction are handed to an STHttpURLConnection.
 */
package com.pelrara.sametime.core.util.connection;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * HTTP sender that talks to the server through a proxy on its own connection.
 */
class ProxiedHttpSender extends HttpSender
{
    private String m_proxyHost = null;
    private int m_proxyPort = 0;

    protected URLConnection openUrlConnection(URL outUrl) throws IOException
    {
        URLConnection conn = new STHttpURLConnection( outUrl, m_proxyHost, m_proxyPort, null );

        conn.setAllowUserInteraction(true);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Pragma", "No-Cache");
        conn.setRequestProperty("Content-Type", "Application/Octet-Stream");
        return conn;
    }

    protected ProxiedHttpSender( String host, int port, URL hostUrl, byte[] masterId, String proxyHost, int proxyPort )
    {
        // The proxy fields are assigned only after the HttpSender constructor returns.
        super( host, port, hostUrl, masterId );

        this.m_proxyHost = proxyHost;
        this.m_proxyPort = proxyPort;
    }
}
