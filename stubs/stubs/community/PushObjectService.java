/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. The push-object service of general awareness.
 */
package stubs.community;

import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;

/**
 * Sets (0x8002) or removes (0x8001) an attribute of any object, answers 0x8003 with success, and
 * has the awareness service tell the object's watchers. An empty owner id stands for the
 * sender's own user.
 */
public class PushObjectService implements Service {

    private CommunityServer m_server;

    public PushObjectService(CommunityServer server) {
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
            in.loadMark();
            int reqId = in.readInt();
            STId owner = new STId(in);
            if (owner.getId().length() == 0)
                owner = ch.getCreator().getUserId();
            WioService wio = (WioService) m_server.getService(17);
            boolean done = wio != null && (type == (short) 0x8002 || type == (short) 0x8001);
            if (done && type == (short) 0x8002) {
                STAttribute a = new STAttribute(in);
                wio.push(owner, new STExtendedAttribute(a.getKey(), a.getValue()), a.getKey());
            } else if (done) {
                wio.push(owner, null, in.readInt());
            }
            NdrOutputStream out = new NdrOutputStream();
            out.startMark();
            out.writeInt(reqId);
            out.writeBoolean(done);
            out.dumpMarks();
            ch.send((short) 0x8003, out.toByteArray());
        } catch (IOException e) {
            System.err.println("stand-in push object: bad message ignored: " + e);
        }
    }
}
