/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. The built-in conference service.
 */
package stubs.community;

import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The conference service. A channel created to it makes a conference with its creator as the
 * first member. An invitation opens a channel from the service to the invitee, who joins by
 * sending Enter on it or declines by closing it. Text and data go to every member; a member
 * whose channel closes has left, and the last one out ends the conference.
 */
public class ConferenceService implements Service {

    static final int SVC = 0x80000010, PROTOCOL = 16, VERSION = 2;
    static final short SNAPSHOT = 0, INVITE = 1, ENTER = 2, LEAVE = 3, SAY = 4, WHISPER = 6;

    /** A conference: its ConfInfo as the creator wrote it, and its members. */
    static class Conference {
        byte[] m_info;
        short m_nextKey = 1;
        Hashtable m_members = new Hashtable(); // ServerChannel -> Short member key
    }

    private CommunityServer m_server;
    /** ServerChannel (member or invitee) -> Conference. */
    private Hashtable m_confs = new Hashtable();
    /** Invitation channel, until its invitee joins -> the inviter's channel. */
    private Hashtable m_invites = new Hashtable();

    public ConferenceService(CommunityServer server) {
        m_server = server;
    }

    public void channelCreated(ServerChannel ch, byte[] createData) {
        try {
            NdrInputStream in = new NdrInputStream(createData);
            NdrOutputStream info = new NdrOutputStream();
            info.writeUTF(in.readUTF());
            info.writeUTF(in.readUTF());
            info.writeBoolean(in.readBoolean());
            info.writeBoolean(in.readBoolean());
            info.writeUTF(in.readUTF());
            Conference c = new Conference();
            c.m_info = info.toByteArray();
            m_confs.put(ch, c);
            ch.accept(new byte[0]);
            join(c, ch);
        } catch (IOException e) {
            ch.close(0);
        }
    }

    public void messageReceived(ServerChannel ch, short msgType, byte[] data) {
        Conference c = (Conference) m_confs.get(ch);
        if (c == null)
            return;
        try {
            if (msgType == ENTER && m_invites.remove(ch) != null) {
                join(c, ch);
            } else if (msgType == INVITE && c.m_members.containsKey(ch)) {
                invite(c, ch, new NdrInputStream(data));
            } else if (msgType == SAY && c.m_members.containsKey(ch)) {
                NdrOutputStream out = new NdrOutputStream();
                out.writeShort(((Short) c.m_members.get(ch)).shortValue());
                out.writeBytes(data);
                sendAll(c, SAY, out.toByteArray());
            }
        } catch (IOException e) {
            System.err.println("stand-in conference service: bad message ignored: " + e);
        }
    }

    public void channelClosed(ServerChannel ch, int reason) {
        Conference c = (Conference) m_confs.remove(ch);
        if (c == null)
            return;
        try {
            ServerChannel inviter = (ServerChannel) m_invites.remove(ch);
            if (inviter != null) { // declined
                if (c.m_members.containsKey(inviter))
                    declined(inviter, ch.getCreator().getUserInstance(), true, reason);
                return;
            }
            NdrOutputStream out = new NdrOutputStream();
            Short key = (Short) c.m_members.remove(ch);
            out.writeShort(key.shortValue());
            sendAll(c, LEAVE, out.toByteArray());
        } catch (IOException e) {
            // a byte array stream does not fail
        }
    }

    /** Adds a member: it gets the snapshot, the others its Enter. */
    private void join(Conference c, ServerChannel ch) throws IOException {
        short key = c.m_nextKey++;
        NdrOutputStream enter = new NdrOutputStream();
        enter.writeShort(key);
        ch.getCreator().getUserInstance().dump(enter, true);
        sendAll(c, ENTER, enter.toByteArray());
        c.m_members.put(ch, new Short(key));
        NdrOutputStream out = new NdrOutputStream();
        out.write(c.m_info);
        out.writeShort(0);
        out.writeInt(c.m_members.size());
        for (Enumeration e = c.m_members.keys(); e.hasMoreElements();) {
            ServerChannel m = (ServerChannel) e.nextElement();
            out.writeShort(((Short) c.m_members.get(m)).shortValue());
            m.getCreator().getUserInstance().dump(out, true);
        }
        ch.send(SNAPSHOT, out.toByteArray());
    }

    /** Invite: user id, login id, community, options, text, name; offered to a login of the invitee. */
    private void invite(Conference c, ServerChannel from, NdrInputStream in) throws IOException {
        String userId = in.readUTF();
        String loginId = in.readUTF();
        String community = in.readUTF();
        int options = in.readInt();
        String text = in.readUTF();
        Login to = null;
        Vector logins = m_server.loginsOf(userId);
        for (int i = 0; i < logins.size(); i++) {
            Login l = (Login) logins.elementAt(i);
            if (!l.isServerApp() && (to == null || l.getUserInstance().getLoginId().getId().equals(loginId)))
                to = l;
        }
        if (to == null) { // no login: declined as not found
            declined(from, new STUserInstance(new STLoginId(loginId, community), (short) 0, new STId(userId, community),
                "", "", null, null), false, STError.ST_USER_NOT_FOUND);
            return;
        }
        NdrOutputStream out = new NdrOutputStream();
        out.writeInt(0);
        out.write(c.m_info);
        from.getCreator().getUserInstance().dump(out, true);
        out.writeInt(options);
        out.writeUTF(text);
        ServerChannel ch = m_server.openChannel(this, to, SVC, PROTOCOL, VERSION, out.toByteArray());
        m_confs.put(ch, c);
        m_invites.put(ch, from);
    }

    /** The declined-invitation whisper to the inviter: the invitee and the reason. */
    private void declined(ServerChannel inviter, STUserInstance invitee, boolean full, int reason) throws IOException {
        NdrOutputStream out = new NdrOutputStream();
        out.writeInt(0);
        out.writeInt(0);
        invitee.dump(out, full);
        out.writeInt(reason);
        inviter.send(WHISPER, out.toByteArray());
    }

    private void sendAll(Conference c, short msgType, byte[] data) {
        for (Enumeration e = c.m_members.keys(); e.hasMoreElements();)
            ((ServerChannel) e.nextElement()).send(msgType, data);
    }
}
