/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. The awareness (who is online) service.
 */
package stubs.community;

import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Awareness: each channel watches users, servers and the groups of the data file
 * (<code>group &lt;id&gt; &lt;member ids comma-separated&gt; &lt;name...&gt;</code>). Watchers get a
 * status record when they add a user and whenever it logs in, out or changes status. Attributes
 * (own ones set by a user, pushed ones set on any object through {@link #push}, and the server's
 * from <code>serverattr &lt;key&gt; [int &lt;n&gt; | text &lt;words...&gt;]</code> records) reach the
 * watchers whose filter holds their key. Content queries go to the owner and the answer back.
 * <p>
 * It also serves the push-object service of general awareness: 0x8002 sets and 0x8001 removes an
 * attribute of any object (an empty id stands for the sender's own user), answered by 0x8003
 * with success.
 */
public class WioService implements Service {

    static final int MAX_ATTRIBUTE_SIZE = 64;
    static final short GROUP = 3, USER = 2;

    private CommunityServer m_server;
    private Vector m_watchers = new Vector();
    /** Lower-case object id -> Hashtable of Integer key -> STExtendedAttribute. */
    private Hashtable m_pushed = new Hashtable();
    /** Owner channel, request id and key -> the requester's Watcher. */
    private Hashtable m_queries = new Hashtable();

    /** One awareness channel: its watches, its filter and its user's own attributes. */
    static class Watcher {
        ServerChannel m_ch;
        Hashtable m_objs = new Hashtable();   // lower-case id -> STId, users and servers
        Hashtable m_groups = new Hashtable(); // lower-case id -> STId
        int[] m_filter = new int[0];
        Hashtable m_own = new Hashtable();    // Integer key -> STExtendedAttribute

        boolean passes(int key) {
            for (int i = 0; i < m_filter.length; i++)
                if (m_filter[i] == key)
                    return true;
            return false;
        }
    }

    public WioService(CommunityServer server) {
        m_server = server;
        Vector v = server.getRecords("serverattr");
        for (int i = 0; i < v.size(); i++) {
            String[] w = (String[]) v.elementAt(i);
            int key = Integer.parseInt(w[1]);
            STExtendedAttribute a = new STExtendedAttribute(key);
            if (w.length > 3 && w[2].equals("int"))
                a = new STExtendedAttribute(key, Integer.parseInt(w[3]));
            else if (w.length > 3)
                a = new STExtendedAttribute(key, String.join(" ", java.util.Arrays.copyOfRange(w, 3, w.length)));
            pushed(CommunityServer.SERVER_ID).put(new Integer(key), a);
        }
    }

    private Hashtable pushed(String id) {
        Hashtable h = (Hashtable) m_pushed.get(id.toLowerCase());
        if (h == null)
            m_pushed.put(id.toLowerCase(), h = new Hashtable());
        return h;
    }

    /** Sets (attr not null) or removes a pushed attribute of an object and tells its watchers. */
    public void push(STId obj, STExtendedAttribute attr, int key) {
        if (attr != null)
            pushed(obj.getId()).put(new Integer(key), attr);
        else
            pushed(obj.getId()).remove(new Integer(key));
        fanOut(obj.getId(), attr, key);
    }

    public void channelCreated(ServerChannel ch, byte[] createData) {
        Watcher w = new Watcher();
        w.m_ch = ch;
        m_watchers.addElement(w);
        ch.accept(marked(new int[] { MAX_ATTRIBUTE_SIZE }));
    }

    public void channelClosed(ServerChannel ch, int reason) {
        m_watchers.removeElement(watcher(ch));
    }

    private Watcher watcher(ServerChannel ch) {
        for (int i = 0; i < m_watchers.size(); i++)
            if (((Watcher) m_watchers.elementAt(i)).m_ch == ch)
                return (Watcher) m_watchers.elementAt(i);
        return null;
    }

    public void messageReceived(ServerChannel ch, short type, byte[] data) {
        Watcher w = watcher(ch);
        try {
            NdrInputStream in = new NdrInputStream(data);
            if (type == 104 || type == 105) {
                for (int n = in.readInt(); n > 0; n--)
                    watch(w, type == 104, in.readShort(), new STId(in));
                return;
            }
            String me = ch.getCreator().getUserId().getId();
            if (type != 201)
                in.loadMark(); // a set attribute carries its own marks
            if (type == 201) {
                STExtendedAttribute a = new STExtendedAttribute(in);
                w.m_own.put(new Integer(a.getKey()), a);
                ch.send((short) 605, marked(new int[] { a.getKey() }));
                fanOut(me, a, a.getKey());
            } else if (type == 202) {
                int key = in.readInt();
                w.m_own.remove(new Integer(key));
                ch.send((short) 606, marked(new int[] { key }));
                fanOut(me, null, key);
            } else if (type == 203) {
                w.m_filter = new int[in.readInt()];
                for (int i = 0; i < w.m_filter.length; i++)
                    w.m_filter[i] = in.readInt();
                // the client drops its cached attributes on a filter change, so all that pass are sent again
                for (Enumeration o = w.m_objs.elements(); o.hasMoreElements();) {
                    STId id = (STId) o.nextElement();
                    for (Enumeration e = attributes(id.getId()).elements(); e.hasMoreElements();) {
                        STExtendedAttribute a = (STExtendedAttribute) e.nextElement();
                        if (w.passes(a.getKey()))
                            w.m_ch.send((short) 601, attrMsg(id, a, a.getKey()));
                    }
                }
            } else if (type == 204) {
                query(w, data, in.readShort(), new STId(in), in.readInt(), in.readInt());
            } else if (type == 608 || type == 609) {
                in.readInt();
                int reqId = in.readInt();
                in.readShort();
                new STId(in);
                Watcher to = (Watcher) m_queries.remove(w.m_ch + ":" + reqId + ":" + in.readInt());
                if (to != null && m_watchers.contains(to))
                    to.m_ch.send(type, data);
            }
        } catch (IOException e) {
            System.err.println("stand-in awareness: bad message ignored: " + e);
        }
    }

    /** The push-object service, a view of this one. */
    public Service pushObjects() {
        return new Service() {
            public void channelCreated(ServerChannel ch, byte[] createData) {
                ch.accept(null);
            }

            public void messageReceived(ServerChannel ch, short type, byte[] data) {
                try {
                    pushRequest(ch, type, data);
                } catch (IOException e) {
                    System.err.println("stand-in push object: bad message ignored: " + e);
                }
            }

            public void channelClosed(ServerChannel ch, int reason) {
            }
        };
    }

    private void pushRequest(ServerChannel ch, short type, byte[] data) throws IOException {
        NdrInputStream in = new NdrInputStream(data);
        in.loadMark();
        int reqId = in.readInt();
        STId owner = new STId(in);
        if (owner.getId().length() == 0)
            owner = ch.getCreator().getUserId();
        if (type == (short) 0x8002) {
            STAttribute a = new STAttribute(in);
            push(owner, new STExtendedAttribute(a.getKey(), a.getValue()), a.getKey());
        } else if (type == (short) 0x8001) {
            push(owner, null, in.readInt());
        }
        NdrOutputStream out = new NdrOutputStream();
        out.startMark();
        out.writeInt(reqId);
        out.writeBoolean(type == (short) 0x8002 || type == (short) 0x8001);
        out.dumpMarks();
        ch.send((short) 0x8003, out.toByteArray());
    }

    private void watch(Watcher w, boolean add, short type, STId id) throws IOException {
        Hashtable set = type == GROUP ? w.m_groups : w.m_objs;
        if (!add) {
            set.remove(id.getId().toLowerCase());
            return;
        }
        set.put(id.getId().toLowerCase(), id);
        if (type == GROUP) {
            String[] members = members(id.getId());
            for (int i = 0; i < members.length; i++)
                w.m_ch.send((short) 501, record(new STId(members[i], id.getCommunityName()), id.getId()));
            return;
        }
        if (type == USER)
            w.m_ch.send((short) 501, record(id, ""));
        Enumeration e = attributes(id.getId()).elements();
        while (e.hasMoreElements()) {
            STExtendedAttribute a = (STExtendedAttribute) e.nextElement();
            if (w.passes(a.getKey()))
                w.m_ch.send((short) 601, attrMsg(id, a, a.getKey()));
        }
    }

    /** The member ids of a group of the data file, none for an unknown group. */
    private String[] members(String group) {
        String[] members = m_server.groupMembers(group);
        return members != null ? members : new String[0];
    }

    /** Pushed attributes of the object and those its user's channels set. */
    private Hashtable attributes(String id) {
        Hashtable all = (Hashtable) pushed(id).clone();
        for (int i = 0; i < m_watchers.size(); i++) {
            Watcher o = (Watcher) m_watchers.elementAt(i);
            if (o.m_ch.getCreator().getUserId().getId().equalsIgnoreCase(id))
                all.putAll(o.m_own);
        }
        return all;
    }

    /** A content query: to the owner's channel that set the key, else answered from here. */
    private void query(Watcher w, byte[] data, short type, STId obj, int key, int reqId) throws IOException {
        for (int i = 0; i < m_watchers.size(); i++) {
            Watcher o = (Watcher) m_watchers.elementAt(i);
            if (o.m_ch.getCreator().getUserId().getId().equalsIgnoreCase(obj.getId())
                    && o.m_own.get(new Integer(key)) != null) {
                m_queries.put(o.m_ch + ":" + reqId + ":" + key, w);
                o.m_ch.send((short) 204, data);
                return;
            }
        }
        STExtendedAttribute a = (STExtendedAttribute) pushed(obj.getId()).get(new Integer(key));
        NdrOutputStream out = new NdrOutputStream();
        out.startMark();
        out.writeInt(a == null ? Integer.MIN_VALUE : 0);
        out.writeInt(reqId);
        out.writeShort(type);
        obj.dump(out);
        out.writeInt(key);
        if (a != null)
            a.dump(out, 0);
        out.dumpMarks();
        w.m_ch.send((short) (a == null ? 608 : 609), out.toByteArray());
    }

    /** Sends an attribute change (attr set) or removal to the watchers of the object. */
    private void fanOut(String id, STExtendedAttribute attr, int key) {
        for (int i = 0; i < m_watchers.size(); i++) {
            Watcher w = (Watcher) m_watchers.elementAt(i);
            STId watched = (STId) w.m_objs.get(id.toLowerCase());
            if (watched != null && w.passes(key))
                w.m_ch.send((short) (attr != null ? 601 : 602), attrMsg(watched, attr, key));
        }
    }

    private static byte[] attrMsg(STId id, STExtendedAttribute attr, int key) {
        try {
            NdrOutputStream out = new NdrOutputStream();
            out.startMark();
            out.writeShort(USER);
            id.dump(out);
            if (attr != null)
                attr.dump(out, MAX_ATTRIBUTE_SIZE);
            else
                out.writeInt(key);
            out.dumpMarks();
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private static byte[] marked(int[] ints) {
        try {
            NdrOutputStream out = new NdrOutputStream();
            out.startMark();
            for (int i = 0; i < ints.length; i++)
                out.writeInt(ints[i]);
            out.dumpMarks();
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /** A status record of a user as the id was watched; offline when no user login is left. */
    private byte[] record(STId user, String group) throws IOException {
        Vector v = m_server.loginsOf(user.getId());
        Login l = null;
        for (int i = 0; i < v.size(); i++)
            if (!((Login) v.elementAt(i)).isServerApp())
                l = (Login) v.elementAt(i);
        NdrOutputStream out = new NdrOutputStream();
        out.startMark();
        out.writeShort(USER);
        user.dump(out);
        out.writeUTF(group);
        out.writeByte(l == null ? 0 : 1);
        if (l != null) {
            out.writeUTF(l.getUserInstance().getLoginId().getId());
            l.getStatus().dump(out);
            out.writeUTF(l.getUserInstance().getName());
        }
        out.dumpMarks();
        return out.toByteArray();
    }

    /** Tells the user's watchers, direct and through groups, of its current status. */
    private void pushStatus(Login l) {
        if (l.isServerApp())
            return;
        String id = l.getUserId().getId();
        try {
            for (int i = 0; i < m_watchers.size(); i++) {
                Watcher w = (Watcher) m_watchers.elementAt(i);
                STId watched = (STId) w.m_objs.get(id.toLowerCase());
                if (watched != null)
                    w.m_ch.send((short) 501, record(watched, ""));
                for (Enumeration e = w.m_groups.elements(); e.hasMoreElements();) {
                    STId g = (STId) e.nextElement();
                    if (java.util.Arrays.asList(members(g.getId())).contains(id.toLowerCase()))
                        w.m_ch.send((short) 501, record(new STId(id, g.getCommunityName()), g.getId()));
                }
            }
        } catch (IOException e) {
            // a byte array stream does not fail
        }
    }

    public void loggedIn(Login l) {
        pushStatus(l);
    }

    public void loggedOut(Login l) {
        pushStatus(l);
    }

    public void statusChanged(Login l) {
        pushStatus(l);
    }
}
