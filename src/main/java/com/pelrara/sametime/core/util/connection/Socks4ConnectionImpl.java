package com.pelrara.sametime.core.util.connection;

import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.net.InetAddress;

/*
 * Implementation of a SOCKS 4 connection.
 */
class Socks4ConnectionImpl extends DirectSocketConnection
{
    /**
     * States run in order: not connected, then handshake sent, then connected after the proxy
     * grants the request.
     */
    private static final int    STATE_NOT_CONNECTED  = 0;
    private static final int    STATE_HANDSHAKE      = 1;
    private static final int    STATE_CONNECTED      = 2;

    private static final int LENGTH_HANDSHAKE_RESPONSE  = 8;
    private int                 m_state = STATE_NOT_CONNECTED;
    private String              m_proxyServer;
    private int                 m_proxyPort;
    private String              m_userId;
    private short               m_resolveOption;
    private InetAddress         m_hostAddress;
    
/**
     * Constructor for SOCKS Version 4
     *
     * @param host  Real host this connection is taken to
     * @param port  Real Port this connection is taken to
     *
     * @param proxyServer   SOCKS v4 Proxy Server
     * @param proxyPort     Proxy Port
     * @param userId    User Id used for establishing connection with Proxy
     *          Server.
     * @param idleTimeout   Timeout duration (in milliseconds) after which the
     *              connection is closed.
     * @param resolveOption Where the host name is resolved.
     * @param hostAddress   Locally resolved host address, or null.
     */
    public Socks4ConnectionImpl(String host, int port, String proxyServer, int proxyPort,
                                String userId, long idleTimeout, short resolveOption,
                                InetAddress hostAddress)
    {
        super(host, port, idleTimeout);
        m_proxyServer = proxyServer;
        m_proxyPort = proxyPort;
        // A null user id becomes empty, so the request still carries its terminating zero byte.
        m_userId = (userId == null? "": userId);
        m_resolveOption = resolveOption;
        m_hostAddress = hostAddress;
        // Only the single proxy address is dialed.
        setTryAllIps(false);
    }

     /*
     * Implement Socks V4 specific handling
     * @params response of the DataInputStream
     */
    void onReceive(byte [] response)
    {
        if (m_state == STATE_CONNECTED)
        {
            super.onReceive(response);
            return;
        }
        else
        {
            // We are still expecting the proxy's handshake reply.
            Debug.stAssert(response.length == LENGTH_HANDSHAKE_RESPONSE);

            // In the 8-byte SOCKS4 reply, byte 1 equal to 0x5a means the request was granted.
            if(response[1] != 0x5a)
            {
                // We are in deep trouble. The SOCKS Proxy servers doesn't
                // seem to respect out request.
                Debug.println("Proxy error occured");
                close(STError.ST_CONNECT_PROXY_ERROR);
            }
            // From here on data is application data, read starting with one byte.
            setBytesToReceive(1);
            m_state = STATE_CONNECTED;
        }
    }

    public String getUserId()
    {
        return m_userId;
    }

    protected void initializeConnection(String connectedIp, ConnectionInitializer initProxy)
                           throws IOException
    {
        // Just save the original values.
        // We need to start with initial state, and at the end to set the above fields back.
        String trueHost = getHost();
        // The host is cleared and the port swapped so the superclass dials the proxy server and
        // proxy port. Both are restored afterwards, so getHost and getPort name the real target.
        setHost(null);
        int truePort = getPort();

        // We initially need to connect to the proxy port
        // (SOCKS uses only one port for communication)
        setPort(m_proxyPort);

        // Lets try to create a communication with the proxy server.
        // Now get the socket.
        setBytesToReceive(LENGTH_HANDSHAKE_RESPONSE);

        super.initializeConnection(m_proxyServer, initProxy);

        setHost((trueHost == null)? connectedIp : trueHost);
        setPort(truePort);
        m_state = STATE_HANDSHAKE;
        // Resolve option 0 requires a locally resolved address. Without one, no request is sent.
        if (m_hostAddress == null && m_resolveOption == 0)
        {
            Debug.println(3, "Socks4 Connection Failed to resolve name locally "
                          + "Terminating connection.");
            close(STError.ST_CONNECT_HOST_UNREACHABLE);
            return;
        }
        sendHndShakeMsg(connectedIp, m_hostAddress, truePort, m_userId);
        return;
    }

    protected void sendHndShakeMsg(String host, InetAddress hostAddress, int port, String userId)
                                        throws IOException
    {
        NdrOutputStream reqest = new NdrOutputStream();
        // SOCKS4 request: version 4, command 1 (connect), two-byte port, four address bytes, user
        // id, then zero.
        reqest.writeByte((byte)0x4);
        reqest.writeByte((byte)1);
        reqest.writeShort(port);
        if (hostAddress != null)
        {
            // if name was resolved locally, then pass the actual IP address.
            reqest.write(hostAddress.getAddress());
            Debug.println(5,
                          "Socks4Connection. host name resolved locally." + hostAddress);
        }
        else
        {
            // Name was not resolved locally then pass 0.0.0.x to server and sends host
            // string later.
            reqest.writeByte(0);
            reqest.writeByte(0);
            reqest.writeByte(0);
            reqest.writeByte(1);
            Debug.println(5, "Socks4Connection: host name resolved on server.");
        }
        reqest.writeBytes(userId);
        reqest.writeByte(0);
        if (hostAddress == null)
        {
            // Pass host string and 0
            reqest.write(host.getBytes()); // Convert the string to byte array.
            reqest.writeByte(0);
        }
        m_sender.send(reqest.toByteArray());
    }

    public int getProxyPort()
    {
        return m_proxyPort;
    }

    public String getProxyServer()
    {
        return m_proxyServer;
    }

    protected boolean isReadyForInitialSend()
    {
        // Application sends wait until the proxy has granted the request.
        if (m_state != STATE_CONNECTED) { return false; }
        return true;
    }
}
