/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. The locate service of server applications (online directory).
 */
package stubs.community;

import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Locates users (the server a logged-in user is on; an offline user of the data file has an
 * empty server id) and the users of the data file's groups, and alerts once when a watched user
 * logs in.
 * Requests: 1 locate user (int reqId, STId), 2 locate group (int reqId, STId), 3 alert (STId).
 * Replies to 1 and 2: int reqId, int rc, int n, n located users; to 3, when the user is online:
 * one located user. A located user: STId user, STId server, boolean online.
 */
class LocateService implements Service {

    private CommunityServer m_server;
    /** Lower-case user key -> Vector of Object[] {ServerChannel, STId as asked}. */
    private Hashtable m_alerts = new Hashtable();

    LocateService(CommunityServer server) {
        m_server = server;
    }

    public void channelCreated(ServerChannel ch, byte[] createData) {
        ch.accept(null);
    }

    public void messageReceived(ServerChannel ch, short msgType, byte[] data) {
        try {
            NdrInputStream in = new NdrInputStream(data);
            if (msgType == 3) {
                STId user = new STId(in);
                if (m_server.loginsOf(user.getId()).size() > 0) {
                    ch.send(msgType, located(new NdrOutputStream(), user).toByteArray());
                    return;
                }
                String k = m_server.key(user.getId());
                Vector v = (Vector) m_alerts.get(k);
                if (v == null)
                    m_alerts.put(k, v = new Vector());
                v.addElement(new Object[] { ch, user });
                return;
            }
            int reqId = in.readInt();
            STId id = new STId(in);
            Vector users = new Vector();
            if (msgType == 2) {
                addMembers(id.getId(), users);
            } else {
                users.addElement(findUser(id.getId()));
            }
            NdrOutputStream out = new NdrOutputStream();
            out.writeInt(reqId);
            if (users.size() == 0 || users.contains(null)) {
                out.writeInt(STError.ST_USER_NOT_FOUND);
                out.writeInt(0);
            } else {
                out.writeInt(0);
                out.writeInt(users.size());
                for (int i = 0; i < users.size(); i++)
                    located(out, (STId) users.elementAt(i));
            }
            ch.send(msgType, out.toByteArray());
        } catch (IOException e) {
            System.err.println("stand-in locate service: bad request ignored: " + e);
        }
    }

    /** Adds the users of a group record (group id members,... name), nested groups expanded; false for no group. */
    private boolean addMembers(String groupId, Vector users) {
        String[] members = m_server.groupMembers(groupId);
        if (members == null)
            return false;
        for (int j = 0; j < members.length; j++) {
            STId user = findUser(members[j]);
            if (user != null)
                users.addElement(user);
            else if (!addMembers(members[j], users))
                users.addElement(null);
        }
        return true;
    }

    /** The id of a user of the data file, else of a logged-in login (a guest), else null. */
    private STId findUser(String idOrName) {
        String[] u = m_server.findUser(idOrName);
        if (u != null)
            return new STId(u[0], u[2]);
        Vector v = m_server.loginsOf(idOrName);
        return v.size() > 0 ? ((Login) v.firstElement()).getUserId() : null;
    }

    private NdrOutputStream located(NdrOutputStream out, STId user) throws IOException {
        boolean online = m_server.loginsOf(user.getId()).size() > 0;
        user.dump(out);
        (online ? m_server.getServerInstance().getId() : new STId("", "")).dump(out);
        out.writeBoolean(online);
        return out;
    }

    public void channelClosed(ServerChannel ch, int reason) {
        for (Enumeration e = m_alerts.elements(); e.hasMoreElements();) {
            Vector v = (Vector) e.nextElement();
            for (int i = v.size() - 1; i >= 0; i--)
                if (((Object[]) v.elementAt(i))[0] == ch)
                    v.removeElementAt(i);
        }
    }

    public void loggedIn(Login l) {
        Vector v = (Vector) m_alerts.remove(m_server.key(l.getUserId().getId()));
        for (int i = 0; v != null && i < v.size(); i++) {
            Object[] alert = (Object[]) v.elementAt(i);
            try {
                ((ServerChannel) alert[0]).send((short) 3, located(new NdrOutputStream(), (STId) alert[1]).toByteArray());
            } catch (IOException e) {
                // a byte array stream does not fail
            }
        }
    }
}
