/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. The token service.
 */
package stubs.community;

import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;

/**
 * Gives a logged-in user a login token (request 0, reply 1: int rc, UTF token, UTF login
 * name), then closes the channel, as the client asks again only on a new channel.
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
        if (msgType != 0)
            return;
        String id = ch.getCreator().getUserId().getId();
        try {
            NdrOutputStream out = new NdrOutputStream();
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
