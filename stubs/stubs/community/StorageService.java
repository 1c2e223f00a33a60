/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. The storage service: per-user attributes kept in memory.
 */
package stubs.community;

import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Storage of the channel's own user: 6 sets attributes (reply rc 0), 4 gets them (rc 0, or 17
 * when some keys were never stored, with the stored ones). A set is told to the user's other
 * logins by a one-time change notice. A server application's channel (protocol 38) names the
 * user after the request id. {@link #store} and {@link #query} serve any user id.
 */
public class StorageService implements Service {

    static final int PARTIAL = 17;
    static final int OTM_STORAGE = 0x80000026;
    static final short OTM_CHANGED = (short) 0x8003;

    private CommunityServer m_server;
    /** Lower-case user id -> Hashtable of Integer key -> STAttribute. */
    private Hashtable m_stores = new Hashtable();

    public StorageService(CommunityServer server) {
        m_server = server;
    }

    public void channelCreated(ServerChannel ch, byte[] createData) {
        ch.accept(null);
    }

    public void channelClosed(ServerChannel ch, int reason) {
    }

    public void messageReceived(ServerChannel ch, short type, byte[] data) {
        try {
            NdrInputStream in = new NdrInputStream(data);
            int reqId = in.readInt();
            Login l = ch.getCreator();
            // server applications (protocol 38) name the user
            String user = ch.getProtocolType() == SvcTypes.ST_PROT_TYPE_ATTRIBUTES_SA ? new STId(in).getId() : l.getUserId().getId();
            NdrOutputStream out = new NdrOutputStream();
            out.writeInt(reqId);
            Vector v = new Vector();
            if (type == 6) {
                for (int n = in.readInt(); n > 0; n--)
                    v.addElement(new STAttribute(in));
                store(user, v, l);
                out.writeInt(0);
                ch.send((short) 7, out.toByteArray());
            } else if (type == 4) {
                int[] keys = new int[in.readInt()];
                for (int i = 0; i < keys.length; i++)
                    keys[i] = in.readInt();
                v = query(user, keys);
                out.writeInt(v.size() < keys.length ? PARTIAL : 0);
                out.writeInt(v.size());
                for (int i = 0; i < v.size(); i++)
                    ((STAttribute) v.elementAt(i)).dump(out, true);
                ch.send((short) 5, out.toByteArray());
            }
        } catch (IOException e) {
            System.err.println("stand-in storage: bad message ignored: " + e);
        }
    }

    private Hashtable storeOf(String userId) {
        Hashtable h = (Hashtable) m_stores.get(m_server.key(userId));
        if (h == null)
            m_stores.put(m_server.key(userId), h = new Hashtable());
        return h;
    }

    /** The stored attributes of a user among these keys. */
    public synchronized Vector query(String userId, int[] keys) {
        Vector v = new Vector();
        for (int i = 0; i < keys.length; i++)
            if (storeOf(userId).get(new Integer(keys[i])) != null)
                v.addElement(storeOf(userId).get(new Integer(keys[i])));
        return v;
    }

    /** Stores attributes of a user; its logins but the one given hear the change notice. */
    public synchronized void store(String userId, Vector attrs, Login from) throws IOException {
        NdrOutputStream notice = new NdrOutputStream();
        notice.writeInt(attrs.size());
        for (int i = 0; i < attrs.size(); i++) {
            STAttribute a = (STAttribute) attrs.elementAt(i);
            storeOf(userId).put(new Integer(a.getKey()), a);
            notice.writeInt(a.getKey());
        }
        NdrOutputStream out = new NdrOutputStream();
        out.writeInt(0);
        new STId(CommunityServer.SERVER_ID, "").dump(out);
        out.writeInt(OTM_STORAGE);
        out.writeInt(0);
        out.writeInt(0);
        out.writeShort(OTM_CHANGED);
        out.writeBytes(notice.toByteArray());
        m_server.storageChanged(userId);
        Vector to = m_server.loginsOf(userId);
        for (int i = 0; i < to.size(); i++)
            if (to.elementAt(i) != from)
                ((Login) to.elementAt(i)).send(7, out.toByteArray());
    }
}
