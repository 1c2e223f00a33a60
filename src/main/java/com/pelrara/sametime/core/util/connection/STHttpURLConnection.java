/*
 * A small HTTP/1.0 client over a raw socket that can go through a proxy. connect opens the socket
 * to the proxy or to the URL's host. send writes the request line, the headers and an optional
 * body, then parses the status line and response headers into the same table that held the request
 * headers. m_outputFlushed lets only the first send take effect. Errors inside send are logged
 * rather than thrown, so callers such as getInputStream check m_responseCode.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.util.Debug;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

class STHttpURLConnection extends HttpURLConnection
{
    private Socket m_connection = null;
    private STHttpURLOutput m_outputBuffer = null;
    private DataInputStream m_inputStream = null;

    /**
     * Request headers are stored under their given case, and response headers under lowercase
     * keys. Because getHeaderField lowercases its key, it finds response headers.
     */
    private Hashtable m_headers = null;
    private String m_proxyHost = null;
    private int m_proxyPort = 0;
    
    private ConnectionInitializer m_initializer = null;

    /**
     * -1 means no status line has been parsed since the last send began.
     */
    private int m_responseCode = -1;
    /**
     * Once true, later send calls return at once, so a request goes out at most once per
     * connection.
     */
    private boolean m_outputFlushed = false;
    
    /**
     * Hashtable rejects a null key or value with NullPointerException.
     */
    public void setRequestProperty(String key, String val)
    {
      m_headers.put(key, val);
    }

    /**
     * Retries once after a SecurityException. Any other failure propagates.
     */
    protected Socket safeGetSocket( String host, int port ) throws IOException
    {
        try
        {
            return new Socket( host, port );
        }
        catch( SecurityException e )
        {
            // retry once after a security exception
            Debug.println( 4, "Failed to create a socket. Trying to get privilage" );
            return new Socket( host, port );
        }
    }

    /**
     * Connects if needed, then sends the request with an empty body, which makes it a GET. The
     * returned stream is the socket's input, positioned after the response headers. If a request
     * was already sent, the earlier status is the one checked.
     */
    public synchronized InputStream getInputStream()
       throws IOException
    {
       if (!getDoInput())
           throw new IOException("input not requested");
       if (!connected)
           connect();
       send(new byte[1], 0);
       if (m_responseCode != 200)
           throw new IOException("Invalid HTTP Response = " + m_responseCode);
       return m_inputStream;
    }

    public STHttpURLConnection(URL url, String proxyHost, int proxyPort, ConnectionInitializer initializer)
    {
      super(url);

      this.m_proxyHost = proxyHost;
      this.m_proxyPort = proxyPort;
      this.m_outputBuffer = new STHttpURLOutput(this);
      this.m_headers = new Hashtable();
      this.m_initializer = initializer;
    }

    /**
     * True only when a proxy host is set and differs from the URL's host or port. A proxy equal to
     * the target connects directly, without an absolute request URL.
     */
    public boolean usingProxy()
    {
        if( m_proxyHost != null &&
            (!m_proxyHost.equals( this.url.getHost() ) || m_proxyPort != this.url.getPort()) )
        {
            return true;
        }
        
        return false;
    }

    public int getResponseCode() throws IOException
    {
      return this.m_responseCode;
    }

    /**
     * Returns null if connect left the connection unconnected.
     */
    public synchronized OutputStream getOutputStream()
       throws IOException
    {
      if(!getDoOutput())
         throw new IOException("output not requested");
      if(!this.connected)
         connect();
      if(this.connected)
         return this.m_outputBuffer;
      return null;
    }

    public void disconnect()
    {
        Debug.println(4, this.toString() + ".disconnect()");

        try
        {
            if(!connected)
                return;

            m_connection.close();
        }
        catch(Exception exception)
        {
            Debug.printException(3, null, exception);
        }
    }

    public void setRequestMethod(String method)
    {
      this.method = method;
    }

    public String getHeaderField(String key)
    {
      // The key is lowercased to match how response headers are stored.
      return (String)this.m_headers.get(key.toLowerCase());
    }

    public String getHeaderField(int key)
    {
      return null;
    }

    public String getHeaderFieldKey(int key)
    {
      return null;
    }

    public void send(byte[] src, int length)
    {
        Debug.println(5, this.toString() + ".send()");

        if(m_outputFlushed)
            return;
        // Reset so that a failure before a status line is parsed leaves -1, which getInputStream
        // rejects.
        m_responseCode = -1;

        try
        {
            if( !m_headers.containsKey( "Host" ) )
                setRequestProperty( "Host", url.getHost() );

            // A length of 0 or less, or output disabled, gives a GET with no body. Otherwise the
            // request is a POST with Content-Length. getInputStream passes 0, so it always sends a
            // GET.
            if( !getDoOutput() || length <= 0 )
            {
                setRequestMethod( "GET" ); 
            }
            else
            {
                setRequestMethod( "POST" ); 
                setRequestProperty( "Content-Length", "" + length );
            }

            if( !m_headers.containsKey( "Content-Type" ) )
                setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );

            java.io.PrintStream out = new PrintStream( m_connection.getOutputStream() );

            // Through a proxy the request line carries the absolute URL. Directly it carries only
            // the path and query.
            out.print( this.getRequestMethod() + " " + (usingProxy() ? url.toExternalForm() : url.getFile()) + " HTTP/1.0\r\n" );

            if ( m_headers.size() > 0 )
            {
                Enumeration e = m_headers.keys();

                while ( e.hasMoreElements() )
                {
                    String key = (String)e.nextElement();

                    // Headers are written in Hashtable enumeration order, not in the order they
                    // were set.
                    out.print( key + ": " + m_headers.get( key ) + "\r\n" );
                }
            }

            out.print( "\r\n" );

            if ( this.getDoOutput() && length > 0 )
                out.write( src, 0, length );

            out.flush();
            // Set before the response is read, so a failure while parsing still prevents a second
            // send.
            m_outputFlushed = true;

            // readLine returns null at end of stream. The resulting NullPointerException is caught
            // below and only logged.
            String httpResponse = m_inputStream.readLine();
            
            if(httpResponse.length() > 0)
            {
                java.util.StringTokenizer st = new java.util.StringTokenizer(httpResponse);
                st.nextElement(); // discard the HTTP version

                // For "HTTP/1.0 200 OK" the second token gives 200. A non-200 code throws after
                // being stored, so getInputStream reports it.
                m_responseCode = Integer.parseInt( (String)(st.nextElement()) );
                if(m_responseCode != 200)
                    throw new IOException("Invalid HTTP Response = "+ m_responseCode );

                // Only the first word of the reason phrase is kept.
                String responseMessage = (String)(st.nextElement());
                this.responseMessage = responseMessage;
                String serverResponse;
                // Stops at the blank line that ends the headers, leaving the stream at the start
                // of the body.
                while((serverResponse = m_inputStream.readLine()) != null)
                {
                    if(serverResponse.length() == 0)
                        break;

                    int colon = serverResponse.indexOf(":");
                    if(colon != -1)
                    {
                        String key =  serverResponse.substring(0, colon).trim();

                        String value = "";
                        if(colon < serverResponse.length())
                        {
                            // "Content-Length: 12" is stored as key "content-length" with value
                            // "12".
                            value = serverResponse.substring(colon + 1).trim();
                        }
                        this.m_headers.put(key.toLowerCase(), value);
                    }
                }
            }
        }
        catch( Exception e )
        {
            Debug.printException( 3, null, e );
        }
    }


    public synchronized void connect()
     throws IOException
    {
        String connectHost = usingProxy() ? m_proxyHost : url.getHost();
        // url.getPort() is -1 when the URL has no explicit port. The Socket constructor rejects
        // that, and the failure ends as "Couldn't connect".
        int connectPort = usingProxy() ? m_proxyPort : url.getPort();

        try
        {
            Debug.println(4, this.toString() + ".connect(): " + connectHost +
                          ":" + connectPort );

            this.m_connection = safeGetSocket( connectHost, connectPort );
            if(this.m_connection != null)
            {
                m_inputStream  = new DataInputStream(m_connection.getInputStream());

                connected = (m_connection != null);
            }
            else
            {
                connected = false;
            }
        }
        catch (Exception exception)
        {
            // IOExceptions are rethrown unchanged. Any other exception is logged and replaced by a
            // generic IOException.
            if (exception instanceof IOException)
            {
                throw (IOException)exception;
            }

            Debug.printException(3, null, exception);
            throw new IOException("Couldn't connect");
        }
    }
}
