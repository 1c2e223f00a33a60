/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. A channel as the server routes it.
 */
package stubs.community;

import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;

/**
 * A channel between its creator (a login) and its acceptor: another login, or a service built
 * into the server. Each login end has its own channel id: the creator's is the one its client
 * chose, the acceptor's is picked by the server.
 */
public class ServerChannel {

    CommunityServer m_server;
    Login m_creator;
    int m_creatorId;
    Login m_acceptor;
    int m_acceptorId;
    Service m_service;
    int m_svc, m_prType, m_prVer;
    byte m_priority;
    boolean m_open;

    ServerChannel(CommunityServer server, Login creator, int creatorId, int svc, int prType, int prVer, byte priority) {
        m_server = server;
        m_creator = creator;
        m_creatorId = creatorId;
        m_svc = svc;
        m_prType = prType;
        m_prVer = prVer;
        m_priority = priority;
    }

    public Login getCreator() { return m_creator; }

    public int getServiceType() { return m_svc; }

    public int getProtocolType() { return m_prType; }

    public int getProtocolVersion() { return m_prVer; }

    public boolean isOpen() { return m_open; }

    /** Whether (conn, chId) is the creator's end of this channel. */
    boolean isCreatorEnd(ClientConnection conn, int chId) {
        return m_creator.m_conn == conn && m_creatorId == chId;
    }

    /** Accepts the channel for a built-in service; no encryption. */
    public void accept(byte[] acceptData) {
        synchronized (m_server) {
            if (m_open || m_service == null)
                return;
            m_open = true;
            try {
                NdrOutputStream out = new NdrOutputStream();
                out.writeInt(m_svc);
                out.writeInt(m_prType);
                out.writeInt(m_prVer);
                out.writeBytes(acceptData);
                out.writeBoolean(true);
                m_server.getServerInstance().dump(out, true);
                out.writeShort(0); // EncData: no encryption
                out.writeByte(m_priority);
                m_creator.m_conn.send(6, 0, m_creatorId, out.toByteArray());
            } catch (IOException e) {
                // a byte array stream does not fail
            }
        }
    }

    /** Sends a message to the creator, from a built-in service. */
    public void send(short msgType, byte[] data) {
        synchronized (m_server) {
            try {
                NdrOutputStream out = new NdrOutputStream();
                out.writeShort(msgType);
                out.writeBytes(data);
                m_creator.m_conn.send(4, 0, m_creatorId, out.toByteArray());
            } catch (IOException e) {
                // a byte array stream does not fail
            }
        }
    }

    /** Closes the channel from a built-in service; the creator is told. */
    public void close(int reason) {
        synchronized (m_server) {
            m_server.closeChannel(this, false, reason, null);
        }
    }
}
