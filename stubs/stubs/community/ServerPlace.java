/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. One place of the built-in places service.
 */
package stubs.community;

import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A place by name: its password, its members (the place itself as member 0, the stage and the
 * other sections, the users in them, the activities), each member's attributes and the users
 * that subscribed to each member.
 */
public class ServerPlace {

    public static final int STAGE = 1;
    /** Member classes as the wire names them. */
    public static final short PLACE = 1, SECTION = 2, USER = 3, ACTIVITY = 4;

    String m_name;
    String m_displayName;
    String m_password;
    int m_type;
    short m_publishMode;
    String m_org = "";
    /** Made by a server application: it outlives its last user. */
    boolean m_persistent;
    private int m_nextId = 10;
    /** Integer member id -> Member, the place itself included. */
    Hashtable m_members = new Hashtable();

    /** A member: its class, its fields for the wire, its attributes and its subscribers. */
    public static class Member {
        int m_id;
        short m_class;
        int m_type;              // section type, activity type
        int m_section;           // a user's section
        byte[] m_info;           // an activity's data
        int m_owner;             // who added an activity
        ServerChannel m_channel; // a user's channel
        boolean m_toStage;       // a user's wish when entering
        Hashtable m_attrs = new Hashtable();    // Integer key -> byte[] value
        Vector m_subscribers = new Vector();    // ServerChannel

        Member(int id, short cls) {
            m_id = id;
            m_class = cls;
        }
    }

    ServerPlace(String name, String displayName, int type, String password, short publishMode, int sections) {
        m_name = name;
        m_displayName = displayName;
        m_type = type;
        m_password = password;
        m_publishMode = publishMode;
        add(new Member(0, PLACE));
        for (int i = STAGE; i <= sections; i++)
            add(new Member(i, SECTION));
    }

    Member add(Member m) {
        m_members.put(new Integer(m.m_id), m);
        return m;
    }

    Member newMember(short cls) {
        return add(new Member(m_nextId++, cls));
    }

    Member get(int id) {
        return (Member) m_members.get(new Integer(id));
    }

    Member userOf(ServerChannel ch) {
        for (Enumeration e = m_members.elements(); e.hasMoreElements();) {
            Member m = (Member) e.nextElement();
            if (m.m_channel == ch)
                return m;
        }
        return null;
    }

    /** Members of one class, in one section when section is not 0. */
    Vector members(short cls, int section) {
        Vector v = new Vector();
        for (Enumeration e = m_members.elements(); e.hasMoreElements();) {
            Member m = (Member) e.nextElement();
            if (m.m_class == cls && (section == 0 || m.m_section == section))
                v.addElement(m);
        }
        return v;
    }

    /** The member record: id, class, then the class's fields, in a mark. */
    void writeMember(NdrOutputStream out, Member m, Member reader) throws IOException {
        out.startMark();
        out.writeInt(m.m_id);
        out.writeShort(m.m_class);
        switch (m.m_class) {
        case PLACE:
            out.writeUTF(m_name);
            out.writeBoolean(reader != null && reader.m_toStage);
            out.writeBoolean(m_publishMode != 0);
            out.writeInt(m_type);
            out.writeUTF(m_displayName);
            break;
        case SECTION:
            out.writeInt(m.m_type);
            break;
        case USER:
            Login l = m.m_channel.getCreator();
            l.getUserId().dump(out);
            out.writeUTF(l.getUserInstance().getLoginId().getId());
            out.writeUTF(l.getUserInstance().getName());
            out.writeShort(l.getUserInstance().getLoginType());
            out.writeInt(0);
            out.writeInt(m.m_section);
            break;
        case ACTIVITY:
            out.writeInt(m.m_type);
            out.writeBytes(m.m_info);
            out.writeInt(m.m_owner);
            out.writeBoolean(false);
            break;
        }
        out.dumpMarks();
    }

    /** A places directory record: the added form carries the organization and the hidden flags. */
    void writeInfo(NdrOutputStream out, boolean added) throws IOException {
        out.startMark();
        out.writeUTF(m_name);
        out.writeInt(m_type);
        if (added)
            out.writeUTF(m_org);
        out.writeBoolean(false); // full: sections have no capacity here
        out.writeBoolean(false);
        if (added) {
            out.writeBoolean(false); // hidden: every place is listed
            out.writeBoolean(false);
        }
        out.writeInt(members(USER, 0).size());
        out.writeInt(members(USER, STAGE).size());
        out.dumpMarks();
    }

    /**
     * A snapshot of one member for a subscriber: for the place, its own record first, then the
     * sections and activities; for a section, its users; then the member's attributes.
     */
    byte[] snapshot(Member m, int cookie, Member reader) throws IOException {
        Vector members = new Vector();
        if (m.m_class == PLACE) {
            members.addElement(m);
            members.addAll(members(SECTION, 0));
            members.addAll(members(ACTIVITY, 0));
        } else if (m.m_class == SECTION) {
            members.addAll(members(USER, m.m_id));
        }
        NdrOutputStream out = new NdrOutputStream();
        out.writeShort(0);
        out.startMark();
        out.writeInt(m.m_id);
        out.writeInt(cookie);
        out.dumpMarks();
        out.startMark();
        out.writeInt(members.size());
        out.writeInt(m.m_attrs.size());
        out.dumpMarks();
        out.startMark();
        for (int i = 0; i < members.size(); i++)
            writeMember(out, (Member) members.elementAt(i), reader);
        out.dumpMarks();
        out.startMark();
        for (Enumeration e = m.m_attrs.keys(); e.hasMoreElements();) {
            Integer key = (Integer) e.nextElement();
            new STExtendedAttribute(key.intValue(), (byte[]) m.m_attrs.get(key)).dump(out);
        }
        out.dumpMarks();
        return out.toByteArray();
    }
}
