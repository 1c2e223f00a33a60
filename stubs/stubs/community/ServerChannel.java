/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. A channel as the server routes it.
 */
package stubs.community;

import com.pelrara.sametime.community.kernel.enc.EncData;
import com.pelrara.sametime.community.kernel.enc.EncMngr;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.util.NdrInputStream;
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
    /** The creator's encryption request (EncData bytes), then, once a built-in accepts, its agreed EncData. */
    byte[] m_encRequest;
    EncData m_enc;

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

    /** Accepts the channel for a built-in service, with the encryption the creator asked for. */
    public void accept(byte[] acceptData) {
        synchronized (m_server) {
            if (m_open || m_service == null)
                return;
            try {
                m_enc = new EncData(EncLevel.ENC_LEVEL_NONE);
                m_enc.load(new NdrInputStream(m_encRequest));
                m_enc.setCreatorId(m_creator.getUserInstance().getLoginId().getId());
                m_enc.setAcceptorId(m_server.getServerInstance().getLoginId().getId());
                if (EncMngr.localizeRequest(EncLevel.ENC_LEVEL_DONT_CARE, m_enc) != 0) {
                    close(STError.ST_ENCRYPTION_NO_METHOD);
                    return;
                }
                m_open = true;
                NdrOutputStream out = new NdrOutputStream();
                out.writeInt(m_svc);
                out.writeInt(m_prType);
                out.writeInt(m_prVer);
                out.writeBytes(acceptData);
                out.writeBoolean(true);
                m_server.getServerInstance().dump(out, true);
                m_enc.dump(out);
                out.writeByte(m_priority);
                m_creator.m_conn.send(6, 0, m_creatorId, out.toByteArray());
            } catch (IOException e) {
                // a byte array stream does not fail
            }
        }
    }

    /** Sends a message to the creator, from a built-in service; encrypted on an encrypted channel. */
    public void send(short msgType, byte[] data) {
        synchronized (m_server) {
            try {
                boolean enc = m_enc != null && m_enc.isEncrypted();
                NdrOutputStream out = new NdrOutputStream();
                out.writeShort(msgType);
                out.writeBytes(enc ? EncMngr.encrypt(data == null ? new byte[0] : data, m_enc) : data);
                m_creator.m_conn.send(4, enc ? 0x4000 : 0, m_creatorId, out.toByteArray());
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
