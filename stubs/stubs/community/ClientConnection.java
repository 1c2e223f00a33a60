/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. One client connection: frame reading, keepalives, frame writing.
 */
package stubs.community;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;

/**
 * A socket to one client. Frames are an i32 length and a message; a single byte with bit 7
 * set at a frame boundary is a keepalive. Every frame read is handed to the server.
 */
class ClientConnection implements Runnable {

    private CommunityServer m_server;
    private Socket m_socket;
    private DataOutputStream m_out;

    /** Integer master channel id -> Login (pending until its login is accepted). */
    Hashtable m_logins = new Hashtable();

    /** Integer channel id, as this client knows it -> ServerChannel. */
    Hashtable m_channels = new Hashtable();

    ClientConnection(CommunityServer server, Socket socket) throws IOException {
        m_server = server;
        m_socket = socket;
        m_socket.setTcpNoDelay(true);
        m_out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    /** The client's address as four bytes (the wire has room for IPv4 only). */
    InetAddress getAddress() {
        InetAddress a = m_socket.getInetAddress();
        if (a instanceof Inet4Address)
            return a;
        try {
            return InetAddress.getByAddress(new byte[4]);
        } catch (IOException e) {
            return null;
        }
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(m_socket.getInputStream()));
            while (true) {
                int first = in.read();
                if (first < 0)
                    break;
                if ((first & 0x80) != 0)
                    continue; // keepalive
                int len = (first << 24) | (in.readUnsignedByte() << 16)
                        | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
                byte[] msg = new byte[len];
                in.readFully(msg);
                if (len >= 8)
                    m_server.received(this, msg);
            }
        } catch (IOException e) {
            // the connection is gone
        } finally {
            close();
            m_server.connectionClosed(this);
        }
    }

    /** Sends one message: header (type, options, channel id) and body. */
    void send(int type, int options, int chId, byte[] body) {
        try {
            synchronized (m_out) {
                m_out.writeInt(8 + body.length);
                m_out.writeShort(type);
                m_out.writeShort(options);
                m_out.writeInt(chId);
                m_out.write(body);
                m_out.flush();
            }
        } catch (IOException e) {
            close();
        }
    }

    /** Sends a received message on, under another channel id; type, options and body unchanged. */
    void forward(byte[] msg, int chId) {
        byte[] copy = msg.clone();
        copy[4] = (byte) (chId >>> 24);
        copy[5] = (byte) (chId >>> 16);
        copy[6] = (byte) (chId >>> 8);
        copy[7] = (byte) chId;
        try {
            synchronized (m_out) {
                m_out.writeInt(copy.length);
                m_out.write(copy);
                m_out.flush();
            }
        } catch (IOException e) {
            close();
        }
    }

    /** Closes the socket; the reading thread then reports the connection as closed. */
    void close() {
        try {
            m_socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
