/*
 * Connects to a target through a SOCKS version 5 proxy by stepping a state machine on fixed-length
 * proxy replies. initializeConnection opens the socket to the proxy and sends the method offer;
 * onReceive routes each reply by m_state to onInitialHShk, onAuthenticate or onConnect, which
 * advance the state, send any next request and set the next reply length. A rejected reply or
 * failed follow-up send closes the connection with a proxy error; only in STATE_CONNECTED do
 * replies reach the base class and isReadyForInitialSend return true.
 */
package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

class Socks5ConnectionImpl extends DirectSocketConnection
{
    /**
     * States advance from NOT_CONNECTED to HANDSHAKE, optionally AUTHENTICATE, then CONNECT and
     * CONNECTED.
     */
    private static final int    STATE_NOT_CONNECTED  = 0;
    private static final int    STATE_HANDSHAKE      = 1;
    private static final int    STATE_AUTHENTICATE   = 2;
    private static final int    STATE_CONNECT        = 3;
    private static final int    STATE_CONNECTED      = 4;
    private static final int LENGTH_HANDSHAKE_RESPONSE  = 2;

    private static final int LENGTH_AUTHENTICATION_RESPONSE  = 2;

    /**
     * Ten bytes is a connect reply with an IPv4 bound address: four header bytes, four address
     * bytes and two port bytes.
     */
    private static final int LENGTH_CONNECT_RESPONSE    = 10;


    private int                 m_state = STATE_NOT_CONNECTED;
    private Socket              m_socket;
    private String              m_proxyServer;
    private String              m_proxyLogin;
    private String              m_proxyPassword;
    private int                 m_proxyPort;
    private InetAddress         m_hostAdd;
    private short               m_resolveOption;

    public String getProxyLogin()
    {
        return m_proxyLogin;
    }

    public Socks5ConnectionImpl(String host, int port, String proxyServer, int proxyPort, 
                                String proxyLogin, String proxyPassword,
                                long idleTimeout, short resolveOption, InetAddress hostAdd)
    {
        super(host, port, idleTimeout);
        m_proxyServer = proxyServer;
        m_proxyPort = proxyPort;
        m_proxyLogin = (proxyLogin == null? "": proxyLogin);
        m_proxyPassword = (proxyPassword == null? "": proxyPassword);
        m_resolveOption = resolveOption;
        m_hostAdd = hostAdd;
        // With trying all IPs off, SocketConnection.getSocket opens a single Socket by the proxy's
        // name instead of looping over each resolved address.
        setTryAllIps(false);
    }

    public String getProxyPassword()
    {
        return m_proxyPassword;
    }

    /**
     * Resolves the spcified host name to an IP and returns it as an InetAddress
     * @return InetAddress or null
     */
    protected InetAddress getIp(String connectedIp, ConnectionInitializer initProxy)
    {
        InetAddress result = null;
        try
        {
            result = safeGetByName(connectedIp, initProxy);
        }
        catch (IOException ioe)
        {
        }
        return result;
    }

    void onReceive(byte [] response)
    {
        if (m_state == STATE_CONNECTED)
        {
            super.onReceive(response);
            return;
        }
        else
        {
            boolean bStatus = false;
            switch (m_state)
            {
                case STATE_HANDSHAKE :
                    bStatus = onInitialHShk(response);
                    break;
                case STATE_AUTHENTICATE:
                    bStatus = onAuthenticate(response);
                    break;
                case STATE_CONNECT :
                    bStatus = onConnect(response);
                    break;
                default :
                    // we shoulld never come here
                    Debug.stAssert(false);
            }
            // A false result covers a rejected reply, a failed follow-up send and an unexpected
            // state.
            if (!bStatus)
            {
               close(STError.ST_CONNECT_PROXY_ERROR);
            }
        }

    }

    protected void initializeConnection(String connectedIp, ConnectionInitializer initProxy)
                           throws IOException
    {
        // The host is cleared and the port set to the proxy port so the inherited setup, which
        // fills an empty host from connectedIp, connects to m_proxyServer; the 2-byte reply length
        // is set first and kept until the receiver exists.
        String hostBackup = getHost();
        setHost(null);
        int portBackup = getPort();
        setPort(m_proxyPort);
        setBytesToReceive(LENGTH_HANDSHAKE_RESPONSE);
        // Connect to the proxy server first.
        super.initializeConnection(m_proxyServer, initProxy);

        // Restored so later requests name the real target: getPort feeds the connect request and
        // getHost falls back to the caller's connectedIp.
        setPort(portBackup);
        setHost((hostBackup == null? connectedIp : hostBackup));

        // With no locally resolved address and resolve option 0 the proxy is never asked; the
        // connection closes as host unreachable and the handshake is skipped.
        if ((m_hostAdd == null) && (m_resolveOption == 0))
        {
            Debug.println(3, "Socks5 Connection Failed to resolve name locally"
                + " Terminating connection.");
            close(STError.ST_CONNECT_HOST_UNREACHABLE);
            return;
        }

        // The state is set before sending so the 2-byte reply, whenever it arrives, is routed to
        // onInitialHShk.
        m_state = STATE_HANDSHAKE;
        sendHndShakeMsg();
        return;
    }

    boolean onInitialHShk(byte [] response)
    {
        // Lenth of the handshake response should be two.
        Debug.stAssert(response.length == 2);
        try
        {
            // The reply is version and chosen method: {5, 0} goes straight to the connect request,
            // {5, 2} to login, and any other version or method fails.
            if(response[0] != 5)
            {
                return false;
            }
            if (response[1] == (byte)0)
            {
                // We don't need authentication
                m_state = STATE_CONNECT;
                // Connection request based on the resolve option.
                sendConnectRequest();
            }
            else if (response[1] == (byte)0x02)
            {
                // password/username authentication is neeeded.
                m_state = STATE_AUTHENTICATE;
                sendAuthRequest();
            }
            else
            {
                return false;
            }
        }
        catch (IOException ioe)
        {
            return false;
        }
        return true;
    }

    protected void sendHndShakeMsg() throws IOException
    {
        // Hand-shake request to server.
        NdrOutputStream request = new NdrOutputStream();

        request.writeByte((byte)5); // Version 5
        request.writeByte((byte)2); // Number of authentication methods
        request.writeByte((byte)0); // First authentication no user/pass authentication.
        request.writeByte((byte)2); // Second, with user/pass authentication.

        m_sender.send(request.toByteArray());
    }

    public int getProxyPort()
    {
        return m_proxyPort;
    }

    boolean onConnect(byte [] respBuf)
    {
        Debug.stAssert(respBuf.length == LENGTH_CONNECT_RESPONSE);

        // Requires version 5, success code 0, reserved 0 and address type 1; any other bound
        // address type is rejected, which keeps the fixed 10-byte length valid.
        if(respBuf[0] != 5 || respBuf[1] != (byte)0x00
           || respBuf[2] != (byte)0x00 || respBuf[3] != (byte)0x01)
        {
            return false;
        }
        m_state = STATE_CONNECTED;
        // we no longer need this data, but we want to wait for
        // the first message.
        setBytesToReceive(1);
        return true;
    }

    protected void sendAuthRequest() throws IOException
    {
        // Set before sending so the receiver already expects the 2-byte status reply.
        setBytesToReceive(LENGTH_AUTHENTICATION_RESPONSE);

        NdrOutputStream reqBuf = new NdrOutputStream();
        byte [] tempLogin = m_proxyLogin.getBytes();
        byte [] tempPass = m_proxyPassword.getBytes();
        // Sub-negotiation version 1, then length-prefixed login and password; login "ab" and
        // password "xyz" give 1, 2, a, b, 3, x, y, z, eight bytes.
        reqBuf.writeByte((byte)1);
        reqBuf.writeByte((byte)tempLogin.length);
        reqBuf.write( tempLogin );
        reqBuf.writeByte((byte)tempPass.length);
        reqBuf.write( tempPass);
        m_sender.send(reqBuf.toByteArray());
    }

    protected void sendConnectRequest() throws IOException
    {
        setBytesToReceive(LENGTH_CONNECT_RESPONSE);
        NdrOutputStream reqBuf = new NdrOutputStream();
        // Version 5, command 1 for connect and reserved 0, followed by the address type and
        // target.
        reqBuf.writeByte((byte)0x5);
        reqBuf.writeByte((byte)0x1);
        reqBuf.writeByte((byte)0x0);
        if (m_hostAdd != null)
        {
            byte[] tempAddrBytes = m_hostAdd.getAddress();
            // A 16-byte address is sent as type 4 (IPv6), anything else as type 1 (IPv4).
            reqBuf.writeByte((byte)(tempAddrBytes.length == 16 ? 0x4 : 0x1));
            reqBuf.write(tempAddrBytes);
            Debug.println(5,
                "Socks5Connection. host name resolved locally." + m_hostAdd);
        }
        else
        {
            // Send the host name to be resolved on the server.
            reqBuf.writeByte((byte)0x3);
            // Type 3 sends the host name with a one-byte length, so "abc" becomes 3, 3, a, b, c.
            byte[] tempHostBytes = getHost().getBytes();
            reqBuf.writeByte((byte)tempHostBytes.length );
            reqBuf.write(tempHostBytes);
            Debug.println(5,
                "Socks5Connection: host name resolved on server.");
        }
        // getPort is the real target port restored in initializeConnection, not the proxy port.
        reqBuf.writeShort(getPort() );
        m_sender.send(reqBuf.toByteArray());
    }

    public String getProxyServer()
    {
        return m_proxyServer;
    }

    boolean onAuthenticate(byte [] respBuf)
    {
        Debug.stAssert(respBuf.length == LENGTH_AUTHENTICATION_RESPONSE);
        // The status reply must be version 1 and status 0; otherwise onReceive closes the
        // connection.
        if(respBuf[0] != 1 || respBuf[1] != 0)
        {
            return false;
        }
        // Moves to CONNECT before sending so the 10-byte reply is routed to onConnect.
        m_state = STATE_CONNECT;
        try
        {
            sendConnectRequest();
        }
        catch (IOException ioe)
        {
            return false;
        }
        return true;
    }

    protected boolean isReadyForInitialSend()
    {
        // Callers see no readiness to send until the proxy has confirmed the connect.
        if (m_state != STATE_CONNECTED) { return false; }
        return true;
    }

}
