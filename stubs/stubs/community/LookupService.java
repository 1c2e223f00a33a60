/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. Name resolving and group content.
 */
package stubs.community;

import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Vector;

/**
 * Resolves names against the users and groups of the data file (message 2), and gives the
 * members of a group (message 4). Registered for the resolve and the group content services.
 * <p>
 * A name matches an entry by its id or whole name, or else by one word of its name (any case);
 * an exhaustive lookup takes both kinds of match at once.
 */
public class LookupService implements Service {

    private CommunityServer m_server;

    public LookupService(CommunityServer server) {
        m_server = server;
    }

    /** The users and groups of the data file, each {kind ("user"/"group"), id, name, members}. */
    static Vector entries(CommunityServer server) {
        Vector v = new Vector();
        Vector users = server.getRecords("user");
        for (int i = 0; i < users.size(); i++)
            v.addElement(entry((String[]) users.elementAt(i), 4, ""));
        Vector groups = server.getRecords("group");
        for (int i = 0; i < groups.size(); i++) {
            String[] w = (String[]) groups.elementAt(i);
            v.addElement(entry(w, 3, w[2]));
        }
        return v;
    }

    private static String[] entry(String[] words, int nameAt, String members) {
        StringBuffer name = new StringBuffer();
        for (int i = nameAt; i < words.length; i++)
            name.append(i > nameAt ? " " : "").append(words[i]);
        return new String[] { words[0], words[1], name.length() > 0 ? name.toString() : words[1], members };
    }

    /** An entry as the group content and directory replies carry it: short type (0 user, 1 group), id, name, then two strings for a user (the first, its nickname, is the name again: the directory list shows it) or one for a group. */
    static void writeEntry(NdrOutputStream out, String[] e) throws IOException {
        boolean user = e[0].equals("user");
        out.writeShort(user ? 0 : 1);
        out.writeUTF(e[1]);
        out.writeUTF(e[2]);
        out.writeUTF(user ? e[2] : "");
        if (user)
            out.writeUTF("");
    }

    public void channelCreated(ServerChannel ch, byte[] createData) {
        ch.accept(null);
    }

    public void channelClosed(ServerChannel ch, int reason) {
    }

    public void messageReceived(ServerChannel ch, short msgType, byte[] data) {
        try {
            if (msgType == 2)
                resolve(ch, new NdrInputStream(data));
            else if (msgType == 4)
                groupContent(ch, new NdrInputStream(data));
        } catch (IOException e) {
            System.err.println("stand-in community server: bad lookup request ignored: " + e);
        }
    }

    /** mark{int id; bool onlyUnique, exhaustive, users, groups; int n; UTF x n} -> mark{int id; int 0; int n; n x mark{int status; UTF name; int m; m x {UTF id; UTF name; UTF short name; int type (1 user, 2 group)}}}. */
    private void resolve(ServerChannel ch, NdrInputStream in) throws IOException {
        in.loadMark();
        int id = in.readInt();
        boolean onlyUnique = in.readBoolean();
        boolean exhaustive = in.readBoolean();
        boolean users = in.readBoolean();
        boolean groups = in.readBoolean();
        String[] names = new String[in.readInt()];
        for (int i = 0; i < names.length; i++)
            names[i] = in.readUTF();
        Vector entries = entries(m_server);
        NdrOutputStream out = new NdrOutputStream();
        out.startMark();
        out.writeInt(id);
        out.writeInt(0);
        out.writeInt(names.length);
        for (int i = 0; i < names.length; i++) {
            Vector exact = new Vector(), byWord = new Vector();
            for (int j = 0; j < entries.size(); j++) {
                String[] e = (String[]) entries.elementAt(j);
                if (!(e[0].equals("user") ? users : groups))
                    continue;
                if (e[1].equalsIgnoreCase(names[i]) || e[2].equalsIgnoreCase(names[i]))
                    exact.addElement(e);
                else if ((" " + e[2].toLowerCase() + " ").indexOf(" " + names[i].toLowerCase() + " ") >= 0)
                    byWord.addElement(e);
            }
            Vector matches = exact;
            if (exhaustive || exact.size() == 0)
                matches.addAll(byWord);
            out.startMark();
            out.writeInt(matches.size() == 0 ? STError.ST_ERROR_VPRESOLVE_NO_MATCHES
                    : onlyUnique && matches.size() > 1 ? STError.ST_ERROR_VPRESOLVE_NOT_UNIQUE : 0);
            out.writeUTF(names[i]);
            out.writeInt(matches.size());
            for (int j = 0; j < matches.size(); j++) {
                String[] e = (String[]) matches.elementAt(j);
                out.writeUTF(e[1]);
                out.writeUTF(e[2]);
                out.writeUTF(e[2].split(" ")[0]);
                out.writeInt(e[0].equals("user") ? 1 : 2);
            }
            out.dumpMarks();
        }
        out.dumpMarks();
        ch.send((short) 2, out.toByteArray());
    }

    /** int reqId; UTF group id; UTF group name -> int reqId; int rc; [UTF name; int n; n entries]. */
    private void groupContent(ServerChannel ch, NdrInputStream in) throws IOException {
        int reqId = in.readInt();
        String groupId = in.readUTF();
        Vector entries = entries(m_server);
        String[] group = null;
        for (int i = 0; i < entries.size(); i++) {
            String[] e = (String[]) entries.elementAt(i);
            if (e[0].equals("group") && e[1].equalsIgnoreCase(groupId))
                group = e;
        }
        NdrOutputStream out = new NdrOutputStream();
        out.writeInt(reqId);
        if (group == null) {
            out.writeInt(STError.ST_ERROR_DIR_GROUP_NOT_FOUND);
            ch.send((short) 4, out.toByteArray());
            return;
        }
        out.writeInt(0);
        out.writeUTF(group[2]);
        Vector members = new Vector();
        String[] ids = group[3].split(",");
        for (int i = 0; i < entries.size(); i++) {
            String[] e = (String[]) entries.elementAt(i);
            for (int j = 0; j < ids.length; j++)
                if (e[1].equalsIgnoreCase(ids[j]))
                    members.addElement(e);
        }
        out.writeInt(members.size());
        for (int i = 0; i < members.size(); i++)
            writeEntry(out, (String[]) members.elementAt(i));
        ch.send((short) 4, out.toByteArray());
    }
}
