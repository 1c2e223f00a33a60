/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. The token service.
 */
package stubs.community;

import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;

/**
 * Gives a logged-in user a login token (request 0, reply 1: int rc, UTF token, UTF login
 * name), then closes the channel, as the client asks again only on a new channel. A server
 * application gets the token of any user of the data file (request 2: UTF user id; reply 1 as
 * above, the user id echoed) on a channel it closes itself.
 */
public class TokenService implements Service {

    private CommunityServer m_server;

    public TokenService(CommunityServer server) {
        m_server = server;
    }

    public void channelCreated(ServerChannel ch, byte[] createData) {
        ch.accept(null);
    }

    public void messageReceived(ServerChannel ch, short msgType, byte[] data) {
        if (msgType != 0 && msgType != 2)
            return;
        String id = ch.getCreator().getUserId().getId();
        try {
            NdrOutputStream out = new NdrOutputStream();
            if (msgType == 2) { // a server application asks for a user's token; the channel stays
                id = new NdrInputStream(data).readUTF();
                boolean allowed = ch.getCreator().isServerApp() && m_server.findUser(id) != null;
                out.writeInt(allowed ? 0 : STError.ST_UNAUTHORIZED);
                out.writeUTF(allowed ? m_server.makeToken(id) : "");
                out.writeUTF(id);
                ch.send((short) 1, out.toByteArray());
                return;
            }
            out.writeInt(0);
            out.writeUTF(m_server.makeToken(id));
            out.writeUTF(id);
            ch.send((short) 1, out.toByteArray());
        } catch (IOException e) {
            // a byte array stream does not fail
        }
        ch.close(0);
    }

    public void channelClosed(ServerChannel ch, int reason) {
    }
}
