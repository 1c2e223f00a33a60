/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. Directory browsing.
 */
package stubs.community;

import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The directories of the data file (<code>directory &lt;id&gt; &lt;name...&gt;</code>), each
 * listing every user and group sorted by name. An open directory is a cursor: the window of
 * entries last returned, moved a chunk forward or back, or to the first name not below a prefix.
 * The message type is the request: 0 list, 1 open, 2 close, 3 get entries.
 */
public class DirectoryService implements Service {

    private static final short CHUNK = 10;
    private CommunityServer m_server;
    private int m_nextHandle = 1;
    /** Integer handle -> Cursor. */
    private Hashtable m_open = new Hashtable();

    static class Cursor {
        ServerChannel m_channel;
        Vector m_entries;
        int m_first, m_end;
    }

    public DirectoryService(CommunityServer server) {
        m_server = server;
    }

    public void channelCreated(ServerChannel ch, byte[] createData) {
        ch.accept(null);
    }

    public void channelClosed(ServerChannel ch, int reason) {
        Vector handles = new Vector(m_open.keySet());
        for (int i = 0; i < handles.size(); i++)
            if (((Cursor) m_open.get(handles.elementAt(i))).m_channel == ch)
                m_open.remove(handles.elementAt(i));
    }

    public void messageReceived(ServerChannel ch, short msgType, byte[] data) {
        try {
            NdrInputStream in = new NdrInputStream(data);
            NdrOutputStream out = new NdrOutputStream();
            out.writeInt(in.readInt()); // request id
            switch (msgType) {
            case 0: listDirectories(out); break;
            case 1: open(ch, in, out); break;
            case 2: m_open.remove(new Integer(in.readInt())); return;
            case 3: getEntries(in, out); break;
            default: return;
            }
            ch.send(msgType, out.toByteArray());
        } catch (IOException e) {
            System.err.println("stand-in community server: bad directory request ignored: " + e);
        }
    }

    /** Directory: UTF port, server, file (the id), title. */
    private void listDirectories(NdrOutputStream out) throws IOException {
        Vector dirs = m_server.getRecords("directory");
        out.writeInt(0);
        out.writeInt(dirs.size());
        for (int i = 0; i < dirs.size(); i++) {
            String[] w = (String[]) dirs.elementAt(i);
            out.writeUTF("");
            out.writeUTF(CommunityServer.SERVER_ID);
            out.writeUTF(w[1]);
            out.writeUTF(String.join(" ", Arrays.asList(w).subList(2, w.length)));
        }
    }

    /** -> int rc; [int handle; int entry count; short chunk size]. */
    private void open(ServerChannel ch, NdrInputStream in, NdrOutputStream out) throws IOException {
        in.readUTF();
        in.readUTF();
        String file = in.readUTF();
        Vector dirs = m_server.getRecords("directory");
        for (int i = 0; i < dirs.size(); i++) {
            if (((String[]) dirs.elementAt(i))[1].equals(file)) {
                Cursor c = new Cursor();
                c.m_channel = ch;
                c.m_entries = LookupService.entries(m_server);
                Collections.sort(c.m_entries, (a, b) -> ((String[]) a)[2].compareToIgnoreCase(((String[]) b)[2]));
                m_open.put(new Integer(m_nextHandle), c);
                out.writeInt(0);
                out.writeInt(m_nextHandle++);
                out.writeInt(c.m_entries.size());
                out.writeShort(CHUNK);
                return;
            }
        }
        out.writeInt(STError.ST_ELEMENT_NOT_FOUND);
    }

    /** int handle; short chunk; int way (0 next, 1 previous, 8 start with) [UTF prefix] -> int rc; [int first index; int flags (2 at first, 4 at last); int n; n entries]. */
    private void getEntries(NdrInputStream in, NdrOutputStream out) throws IOException {
        Cursor c = (Cursor) m_open.get(new Integer(in.readInt()));
        int chunk = in.readShort();
        int way = in.readInt();
        if (c == null) {
            out.writeInt(STError.ST_ELEMENT_NOT_FOUND);
            return;
        }
        if (chunk <= 0)
            chunk = CHUNK;
        int size = c.m_entries.size();
        if (way == 1) {
            c.m_end = c.m_first;
            c.m_first = Math.max(0, c.m_end - chunk);
        } else {
            c.m_first = c.m_end;
            if (way == 8) {
                String prefix = in.readUTF();
                for (c.m_first = 0; c.m_first < size
                        && ((String[]) c.m_entries.elementAt(c.m_first))[2].compareToIgnoreCase(prefix) < 0; c.m_first++)
                    ;
            }
            c.m_end = Math.min(size, c.m_first + chunk);
        }
        out.writeInt(0);
        out.writeInt(c.m_first);
        out.writeInt((c.m_first == 0 ? 2 : 0) | (c.m_end == size ? 4 : 0));
        out.writeInt(c.m_end - c.m_first);
        for (int i = c.m_first; i < c.m_end; i++)
            LookupService.writeEntry(out, (String[]) c.m_entries.elementAt(i));
    }
}
