/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. The built-in places service.
 */
package stubs.community;

import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The places service: one channel per user in a place (create data: name, display name, type).
 * Entering creates the place (mode 0) or joins it by name and password; the user gets a member
 * id and a section (the stage if asked). Members are subscribed to (snapshot, then member
 * events); attributes are kept per member; text and data go to a user, a section or the place;
 * activities are added to the place, and a server application that serves an activity's type is
 * offered a channel to join the place as that activity. A closed channel leaves the place; the
 * last one out ends it, but for a persistent place. Server applications create and destroy
 * persistent places on the admin channel (protocol 34); the directory channel (protocol 35) lists
 * the places and their user counts.
 */
public class PlacesService implements Service {

    /** Sections of a new place: the stage and two more. */
    static final int SECTIONS = 3;
    /** Protocols of the admin and the places directory channels. */
    static final int ADMIN = 34, DIRECTORY = 35;

    private CommunityServer m_server;
    /** Place name -> ServerPlace. */
    private Hashtable m_places = new Hashtable();
    /** ServerChannel -> Object[] {name, display name, Integer type}, until it enters. */
    private Hashtable m_pending = new Hashtable();
    /** ServerChannel -> ServerPlace it entered. */
    private Hashtable m_entered = new Hashtable();
    /** Directory channels. */
    private Vector m_directory = new Vector();
    /** Integer service type -> Login of the server application that serves it. */
    private Hashtable m_providers = new Hashtable();
    /** The last meeting id given to a place. */
    private int m_meetingIds;

    public PlacesService(CommunityServer server) {
        m_server = server;
    }

    public void channelCreated(ServerChannel ch, byte[] createData) {
        if (ch.getProtocolType() == ADMIN || ch.getProtocolType() == DIRECTORY) {
            ch.accept(new byte[0]);
            if (ch.getProtocolType() == DIRECTORY) {
                m_directory.addElement(ch);
                directory(ch, 1, null);
            }
            return;
        }
        try {
            NdrInputStream in = new NdrInputStream(createData);
            m_pending.put(ch, new Object[] { in.readUTF(), in.readUTF(), new Integer(in.readInt()) });
            ch.accept(new byte[0]);
        } catch (IOException e) {
            ch.close(STError.ST_INVALID_DATA);
        }
    }

    public void messageReceived(ServerChannel ch, short msgType, byte[] data) {
        try {
            NdrInputStream in = new NdrInputStream(data);
            if (ch.getProtocolType() == ADMIN) {
                admin(ch, msgType, in);
                return;
            }
            if (msgType == 0 && m_pending.containsKey(ch)) {
                enter(ch, in);
                return;
            }
            ServerPlace p = (ServerPlace) m_entered.get(ch);
            if (p != null)
                request(p, p.userOf(ch), msgType, in);
        } catch (IOException e) {
            System.err.println("stand-in places service: bad message ignored: " + e);
        }
    }

    public void channelClosed(ServerChannel ch, int reason) {
        m_directory.removeElement(ch);
        m_pending.remove(ch);
        ServerPlace p = (ServerPlace) m_entered.remove(ch);
        if (p == null)
            return;
        ServerPlace.Member me = p.userOf(ch);
        p.m_members.remove(new Integer(me.m_id));
        for (Enumeration e = p.m_members.elements(); e.hasMoreElements();)
            ((ServerPlace.Member) e.nextElement()).m_subscribers.removeElement(ch);
        try {
            ServerPlace.Member section = p.get(me.m_section);
            event(p, section, 1, intBytes(me.m_id));
            NdrOutputStream out = new NdrOutputStream();
            out.writeShort(3);
            out.writeInt(me.m_id);
            for (int i = 0; i < me.m_subscribers.size(); i++)
                if (!section.m_subscribers.contains(me.m_subscribers.elementAt(i)))
                    ((ServerChannel) me.m_subscribers.elementAt(i)).send((short) 20, out.toByteArray());
        } catch (IOException e) {
            // a byte array stream does not fail
        }
        if (p.members(ServerPlace.USER, 0).isEmpty() && !p.m_persistent)
            end(p);
        else
            directory(null, 3, p);
    }

    public void serviceChanged(Login app, int svc, boolean up) {
        if (up)
            m_providers.put(new Integer(svc), app);
        else if (m_providers.get(new Integer(svc)) == app)
            m_providers.remove(new Integer(svc));
    }

    public void loggedOut(Login l) {
        m_providers.values().removeIf(app -> app == l);
    }

    /** Admin requests: 1 creates a persistent place, 2 destroys a place; replies name, error, type, org. */
    private void admin(ServerChannel ch, short msgType, NdrInputStream in) throws IOException {
        String name = in.readUTF();
        ServerPlace p = (ServerPlace) m_places.get(name);
        int err = 0, type;
        String org;
        if (msgType == 1) {
            String displayName = in.readUTF(), password = in.readUTF();
            type = in.readInt();
            in.readShort(); // encryption level
            in.readShort();
            org = in.readUTF();
            if (p != null) {
                err = STError.ST_ERROR_PLC_ALREADY_EXISTS;
            } else {
                p = new ServerPlace(name, displayName, type, password, (short) 1, SECTIONS);
                p.m_org = org;
                p.m_persistent = true;
                m_places.put(name, p);
                directory(null, 1, p);
            }
        } else if (msgType == 2) {
            type = in.readInt();
            org = in.readUTF();
            if (p == null || p.m_type != type)
                err = STError.ST_ERROR_PLC_NOT_EXIST;
            else
                end(p);
        } else {
            return;
        }
        NdrOutputStream out = new NdrOutputStream();
        out.writeUTF(name);
        out.writeInt(err);
        out.writeInt(type);
        out.writeUTF(org);
        ch.send(msgType, out.toByteArray());
    }

    /** Ends a place: the channels of its users and activities close, the directory drops it. */
    private void end(ServerPlace p) {
        m_places.remove(p.m_name);
        for (Enumeration e = p.m_members.elements(); e.hasMoreElements();) {
            ServerChannel ch = ((ServerPlace.Member) e.nextElement()).m_channel;
            if (ch != null && m_entered.remove(ch) != null)
                ch.close(STError.ST_ERROR_PLC_DELETED);
        }
        directory(null, 2, p);
    }

    /**
     * A directory message to one channel, or to all when to is null: 1 adds the place (every
     * place when p is null), 2 removes it, 3 updates its counts.
     */
    private void directory(ServerChannel to, int msgType, ServerPlace p) {
        try {
            Vector places = new Vector(m_places.values());
            if (p != null)
                places = one(p);
            NdrOutputStream out = new NdrOutputStream();
            if (msgType == 2) {
                out.writeUTF(p.m_name);
                out.writeInt(p.m_type);
            } else {
                out.writeInt(places.size());
                for (int i = 0; i < places.size(); i++)
                    ((ServerPlace) places.elementAt(i)).writeInfo(out, msgType == 1);
            }
            Vector chs = to == null ? m_directory : one(to);
            for (int i = 0; i < chs.size(); i++)
                ((ServerChannel) chs.elementAt(i)).send((short) msgType, out.toByteArray());
        } catch (IOException e) {
            // a byte array stream does not fail
        }
    }

    /**
     * Offers the server application serving an activity's type a channel (protocol 0) with the
     * place name, the activity's member id, its data, the place type and the organization; the
     * application then speaks as that member.
     */
    private void offer(ServerPlace p, ServerPlace.Member act) throws IOException {
        Login app = (Login) m_providers.get(new Integer(act.m_type));
        if (app == null)
            return;
        NdrOutputStream out = new NdrOutputStream();
        out.writeUTF(p.m_name);
        out.writeInt(act.m_id);
        out.writeBytes(act.m_info);
        out.writeInt(p.m_type);
        out.writeUTF(p.m_org);
        act.m_channel = m_server.openChannel(this, app, act.m_type, 0, 0, out.toByteArray());
        m_entered.put(act.m_channel, p);
    }

    /** Enter: password, to stage, publish mode, creation mode (0 creates the place). */
    private void enter(ServerChannel ch, NdrInputStream in) throws IOException {
        Object[] req = (Object[]) m_pending.remove(ch);
        String password = in.readUTF();
        boolean toStage = in.readBoolean();
        short publishMode = in.readShort();
        short creationMode = in.readShort();
        ServerPlace p = (ServerPlace) m_places.get(req[0]);
        boolean created = p == null;
        if (p == null && creationMode != 0) {
            ch.close(STError.ST_ERROR_PLC_NOT_EXIST);
            return;
        }
        if (p == null) {
            p = new ServerPlace((String) req[0], (String) req[1], ((Integer) req[2]).intValue(), password,
                    publishMode, SECTIONS);
            m_places.put(p.m_name, p);
        } else if (!p.m_password.equals(password)) {
            ch.close(STError.ST_ERROR_PLC_INVALID_PASSWORD);
            return;
        }
        ServerPlace.Member me = p.newMember(ServerPlace.USER);
        me.m_channel = ch;
        me.m_toStage = toStage;
        me.m_section = toStage ? ServerPlace.STAGE : ServerPlace.STAGE + 1;
        m_entered.put(ch, p);
        reply(ch, 0, me.m_id, me.m_section);
        event(p, p.get(me.m_section), 0, record(p, me));
        directory(null, created ? 1 : 3, p);
    }

    private void request(ServerPlace p, ServerPlace.Member me, short msgType, NdrInputStream in) throws IOException {
        NdrOutputStream out = new NdrOutputStream();
        int id = msgType == 20 || msgType == 30 ? 0 : in.readInt();
        ServerPlace.Member m = p.get(id);
        switch (msgType) {
        case 1: // change section
            if (m == null || m.m_class != ServerPlace.SECTION) {
                reply(me.m_channel, 1, STError.ST_ERROR_PLC_SECTION_NOT_EXIST, id);
                return;
            }
            reply(me.m_channel, 1, 0, id);
            event(p, p.get(me.m_section), 1, intBytes(me.m_id));
            me.m_section = id;
            event(p, m, 0, record(p, me));
            directory(null, 3, p);
            return;
        case 2: // properties of a member
            out.startMark();
            out.writeInt(id);
            out.writeInt(m == null ? STError.ST_ERROR_PLC_MEMBER_NOT_EXIST : 0);
            out.dumpMarks();
            if (m != null)
                p.writeMember(out, m, me);
            me.m_channel.send((short) 2, out.toByteArray());
            return;
        case 3: // text or data to a member, a section or the place
            send(p, me, m, id, in.readBytes());
            return;
        case 10: // set attribute
            STAttribute a = new STAttribute(in);
            if (m == null) {
                reply(me.m_channel, 10, id, STError.ST_ERROR_PLC_MEMBER_NOT_EXIST, a.getKey());
                return;
            }
            m.m_attrs.put(new Integer(a.getKey()), a.getValue());
            new STExtendedAttribute(a.getKey(), a.getValue()).dump(out);
            out.writeInt(me.m_id);
            event(p, m, 4, out.toByteArray());
            return;
        case 11: // remove attribute
            int key = in.readInt();
            if (m == null || m.m_attrs.remove(new Integer(key)) == null) {
                reply(me.m_channel, 11, id, STError.ST_ERROR_PLC_ATTR_NOT_EXIST, key);
                return;
            }
            out.writeInt(key);
            out.writeInt(me.m_id);
            event(p, m, 3, out.toByteArray());
            return;
        case 12: // get attribute
            key = in.readInt();
            byte[] value = m == null ? null : (byte[]) m.m_attrs.get(new Integer(key));
            out.writeInt(id);
            out.writeInt(value == null ? STError.ST_ERROR_PLC_ATTR_NOT_EXIST : 0);
            out.writeInt(key);
            if (value != null)
                out.writeBytes(value);
            me.m_channel.send((short) 12, out.toByteArray());
            return;
        case 20: // subscribe, unsubscribe
            short op = in.readShort();
            id = in.readInt();
            m = p.get(id);
            if (op == 3 && m != null) {
                m.m_subscribers.removeElement(me.m_channel);
            } else if (op == 2) {
                in.readBoolean();
                int cookie = in.readInt();
                if (m == null) {
                    out.writeShort(2);
                    out.writeInt(id);
                    out.writeInt(cookie);
                    out.writeInt(STError.ST_ERROR_PLC_MEMBER_NOT_EXIST);
                    me.m_channel.send((short) 20, out.toByteArray());
                    return;
                }
                if (!m.m_subscribers.contains(me.m_channel))
                    m.m_subscribers.addElement(me.m_channel);
                me.m_channel.send((short) 20, p.snapshot(m, cookie, me));
            }
            return;
        case 30: // add an activity
            ServerPlace.Member act = p.newMember(ServerPlace.ACTIVITY);
            act.m_type = in.readInt();
            act.m_info = in.readBytes();
            act.m_owner = me.m_id;
            event(p, p.get(0), 0, record(p, act));
            // The meeting server's part: a place that gets its first activity gets a meeting
            // id, place attribute 9010 (an int), which meeting invitations wait for.
            if (p.get(0).m_attrs.get(new Integer(9010)) == null) {
                byte[] meetingId = intBytes(++m_meetingIds);
                p.get(0).m_attrs.put(new Integer(9010), meetingId);
                new STExtendedAttribute(9010, meetingId).dump(out);
                out.writeInt(me.m_id);
                event(p, p.get(0), 4, out.toByteArray());
            }
            offer(p, act);
            return;
        }
    }

    /** Message 4 to everyone the target stands for: the place, a section, or a user and the sender. */
    private void send(ServerPlace p, ServerPlace.Member from, ServerPlace.Member to, int id, byte[] payload)
            throws IOException {
        Vector users = new Vector();
        if (to != null && to.m_class == ServerPlace.PLACE)
            users = p.members(ServerPlace.USER, 0);
        else if (to != null && to.m_class == ServerPlace.SECTION)
            users = p.members(ServerPlace.USER, id);
        else if (to != null && (to.m_class == ServerPlace.USER || to.m_channel != null)) {
            users.addElement(to);
            if (to != from)
                users.addElement(from);
        }
        if (users.isEmpty()) {
            reply(from.m_channel, 3, id, STError.ST_ERROR_PLC_MEMBER_NOT_EXIST);
            return;
        }
        NdrOutputStream out = new NdrOutputStream();
        out.writeInt(from.m_id);
        out.writeInt(id);
        out.writeBytes(payload);
        for (int i = 0; i < users.size(); i++)
            ((ServerPlace.Member) users.elementAt(i)).m_channel.send((short) 4, out.toByteArray());
    }

    /** A member event (20/1) from the originator to its subscribers: add 0, remove 1, attribute removed 3, changed 4. */
    private void event(ServerPlace p, ServerPlace.Member origin, int evType, byte[] rest) throws IOException {
        NdrOutputStream out = new NdrOutputStream();
        out.writeShort(1);
        out.writeShort(evType);
        out.writeInt(origin.m_id);
        out.write(rest);
        for (int i = 0; i < origin.m_subscribers.size(); i++)
            ((ServerChannel) origin.m_subscribers.elementAt(i)).send((short) 20, out.toByteArray());
    }

    private static byte[] record(ServerPlace p, ServerPlace.Member m) throws IOException {
        NdrOutputStream out = new NdrOutputStream();
        p.writeMember(out, m, null);
        return out.toByteArray();
    }

    private static Vector one(Object o) {
        Vector v = new Vector();
        v.addElement(o);
        return v;
    }

    private static byte[] intBytes(int i) throws IOException {
        NdrOutputStream out = new NdrOutputStream();
        out.writeInt(i);
        return out.toByteArray();
    }

    private static void reply(ServerChannel ch, int msgType, int... ints) throws IOException {
        NdrOutputStream out = new NdrOutputStream();
        for (int i = 0; i < ints.length; i++)
            out.writeInt(ints[i]);
        ch.send((short) msgType, out.toByteArray());
    }
}
