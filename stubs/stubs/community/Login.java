/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. One login (one master channel of a client connection).
 */
package stubs.community;

import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.types.STUserStatus;

import java.util.Vector;

/**
 * A login on a connection, known by the master channel id of its handshake. It is pending
 * until its Login message is accepted; then it has a user instance.
 */
public class Login {

    ClientConnection m_conn;
    int m_master;
    STUserInstance m_inst;
    STUserStatus m_status;
    boolean m_ended;
    /** The id or name the login gave, for the failed-login hook. */
    String m_triedId;

    /** The channels this login is an end of. */
    Vector m_channels = new Vector();

    Login(ClientConnection conn, int master, STUserStatus status) {
        m_conn = conn;
        m_master = master;
        m_status = status;
    }

    public STUserInstance getUserInstance() { return m_inst; }

    public STUserStatus getStatus() { return m_status; }

    public int getMasterId() { return m_master; }

    public STId getUserId() { return m_inst.getId(); }

    public boolean isServerApp() { return (m_inst.getLoginType() & STUserInstance.LT_SERVER_APP_MASK) != 0; }

    public boolean isAnonymous() { return m_inst.isAnon(); }

    /** Sends a message on this login's master channel. */
    void send(int type, byte[] body) {
        m_conn.send(type, 0, m_master, body);
    }

    public String toString() {
        return "Login{" + (m_inst == null ? "pending" : m_inst.getLoginId().getId() + " " + m_inst.getId())
                + " master " + m_master + "}";
    }
}
