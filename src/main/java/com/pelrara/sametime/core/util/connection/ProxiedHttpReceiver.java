/*
 * Opens the receiving HTTP stream through STHttpURLConnection so that the request can go via a
 * proxy. initialize requests the communityCBR path, reads the reply's leading fields to extract
 * the master id, and leaves m_inStream positioned just after them.
 */
package com.pelrara.sametime.core.util.connection;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

class ProxiedHttpReceiver extends HttpReceiver
{
    private String m_proxyHost = null;
    private int m_proxyPort = 0;

    protected void initialize() throws IOException
    {
        URL url = null;
        
        // Without a base URL it uses http with the configured host and port. Otherwise the path is
        // appended to the base URL's string form.
        if ( m_hostUrl == null )
            url = new URL("http", m_host, m_port, "/communityCBR/");
        else
        {
            StringBuffer buf = new StringBuffer( m_hostUrl.toString() );
            buf.append( "/communityCBR/" );
            url = new URL( buf.toString() );
        }

        // The proxy host and port decide whether STHttpURLConnection connects to the proxy or
        // directly to the URL's host.
        URLConnection conn = new STHttpURLConnection( url, m_proxyHost, m_proxyPort, m_initializer );

        conn.setAllowUserInteraction(true);
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Pragma", "No-Cache");
        conn.setRequestProperty("Content-Type", "Application/Octet-Stream");

        // STHttpURLConnection.getInputStream sends the request with an empty body, so it goes out
        // as a GET, and throws unless the status is 200.
        m_inStream = safeGetInputStream( conn );
        DataInputStream stream = new DataInputStream( m_inStream );

        // skip the header fields around the master id
        stream.readByte();
        
        // Layout: 1 skipped byte, a 2-byte id length, the id, then 4 and 2 skipped bytes. A
        // negative length makes the array allocation throw.
        short mastIdLen = stream.readShort();
        m_masterId = new byte[mastIdLen];

        stream.readFully( m_masterId );
        stream.readInt();
        stream.readShort();
    }
    
    protected ProxiedHttpReceiver( String host, int port, URL hostUrl, Connection aConnection, String proxyHost, int proxyPort) throws IOException
    {
        super( host, port, hostUrl, aConnection );
        
        this.m_proxyHost = proxyHost;
        this.m_proxyPort = proxyPort;
    }
}
