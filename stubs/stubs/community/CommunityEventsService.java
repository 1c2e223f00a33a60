/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. The community events service of server applications.
 */
package stubs.community;

import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.core.util.NdrInputStream;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps each channel's subscriptions (100 subscribe, 101 unsubscribe: int n, n event numbers) and
 * sends each subscribed channel the community's events: int event number, int 0, then the body.
 */
class CommunityEventsService implements Service {

    static final int USER_LOGIN = 17, USER_LOGOUT = 18, USER_STATUS = 19, USER_PRIVACY_LIST = 21,
            USER_LOGIN_FAILED = 22, USER_UP = 23, USER_DOWN = 24, USER_DATA_CHANGE = 25,
            SERVICE_UP = 81, SERVICE_DOWN = 82, SC_LOGIN = 83, SC_LOGOUT = 84;

    private CommunityServer m_server;
    /** ServerChannel -> Vector of Integer event numbers. */
    private Hashtable m_subscriptions = new Hashtable();

    CommunityEventsService(CommunityServer server) {
        m_server = server;
    }

    public void channelCreated(ServerChannel ch, byte[] createData) {
        m_subscriptions.put(ch, new Vector());
        ch.accept(null);
    }

    public void messageReceived(ServerChannel ch, short msgType, byte[] data) {
        Vector subs = (Vector) m_subscriptions.get(ch);
        try {
            NdrInputStream in = new NdrInputStream(data);
            for (int n = in.readInt(); n > 0 && subs != null; n--) {
                Integer event = new Integer(in.readInt());
                subs.removeElement(event);
                if (msgType == SvcTypes.ST_MSG_TYPE_SUBSCRIBE)
                    subs.addElement(event);
            }
        } catch (IOException e) {
            System.err.println("stand-in community events: bad request ignored: " + e);
        }
    }

    public void channelClosed(ServerChannel ch, int reason) {
        m_subscriptions.remove(ch);
    }

    /** Sends an event to every channel subscribed to it; the body is written by the caller. */
    private void send(int event, NdrOutputStream body) {
        for (Enumeration e = m_subscriptions.keys(); e.hasMoreElements();) {
            ServerChannel ch = (ServerChannel) e.nextElement();
            if (!((Vector) m_subscriptions.get(ch)).contains(new Integer(event)))
                continue;
            try {
                NdrOutputStream out = new NdrOutputStream();
                out.writeInt(event);
                out.writeInt(0);
                out.write(body.toByteArray());
                ch.send((short) event, out.toByteArray());
            } catch (IOException e1) {
                // a byte array stream does not fail
            }
        }
    }

    private void loginEvent(Login l, boolean in) {
        try {
            NdrOutputStream out = new NdrOutputStream();
            l.getUserInstance().dump(out, true);
            if (l.isServerApp()) {
                out.writeUTF(l.getUserInstance().getName());
                out.writeInt(0); // version (login) or reason (logout): not kept by the stand-in
                send(in ? SC_LOGIN : SC_LOGOUT, out);
                return;
            }
            send(in ? USER_LOGIN : USER_LOGOUT, out);
            if (m_server.loginsOf(l.getUserId().getId()).size() == (in ? 1 : 0))
                send(in ? USER_UP : USER_DOWN, userName(l.getUserId()));
        } catch (IOException e) {
            // a byte array stream does not fail
        }
    }

    private static NdrOutputStream userName(STId user) throws IOException {
        NdrOutputStream out = new NdrOutputStream();
        out.writeUTF(user.getId());
        out.writeUTF(user.getCommunityName());
        return out;
    }

    public void loggedIn(Login l) {
        loginEvent(l, true);
    }

    public void loggedOut(Login l) {
        loginEvent(l, false);
    }

    public void statusChanged(Login l) {
        try {
            NdrOutputStream out = new NdrOutputStream();
            l.getStatus().dump(out);
            l.getUserId().dump(out);
            send(USER_STATUS, out);
        } catch (IOException e) {
            // a byte array stream does not fail
        }
    }

    /** The hook knows the name and reason only: login type 0, the loopback address, version 0. */
    public void loginFailed(String id, int reason) {
        try {
            NdrOutputStream out = new NdrOutputStream();
            out.writeUTF(id == null ? "" : id);
            out.writeShort(0);
            out.writeInetAddress(InetAddress.getLoopbackAddress());
            out.writeInt(reason);
            send(USER_LOGIN_FAILED, out);
        } catch (IOException e) {
            // a byte array stream does not fail
        }
    }
    public void serviceChanged(Login app, int svc, boolean up) {
        try {
            NdrOutputStream out = new NdrOutputStream();
            out.writeInt(1);
            out.writeInt(svc);
            app.getUserInstance().dump(out, true);
            send(up ? SERVICE_UP : SERVICE_DOWN, out);
        } catch (IOException e) {
            // a byte array stream does not fail
        }
    }

    public void privacyChanged(Login l, CommunityServer.Privacy p) {
        try {
            NdrOutputStream out = new NdrOutputStream();
            CommunityServer.writePeople(out, p);
            l.getUserId().dump(out);
            send(USER_PRIVACY_LIST, out);
        } catch (IOException e) {
            // a byte array stream does not fail
        }
    }

    public void storageChanged(String userId) {
        String[] u = m_server.findUser(userId);
        try {
            send(USER_DATA_CHANGE, userName(u != null ? new STId(u[0], u[2]) : new STId(userId, "")));
        } catch (IOException e) {
            // a byte array stream does not fail
        }
    }
}
