/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. The HTTP transports: polling, hybrid polling and the proxied tunnel.
 */
package stubs.community;

import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.core.util.enc.DiffieHellman;
import com.pelrara.sametime.core.util.enc.RC2Cipher;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Answers the HTTP transports on loopback. Each client becomes an HttpSession that a
 * ClientConnection serves like a socket; the requests carry its frames in and the replies carry
 * the frames it wrote out.
 * <ul>
 * <li>Polling, <code>/CommunityCBR/CC.35.&lt;id&gt;/</code>, and hybrid polling (the same with 39
 * and BEEP-like sub-frames): a Diffie-Hellman key exchange on the first request; each reply
 * gives a new request id, which the next request returns encrypted with RC2 under that key.
 * A hybrid request without frames is held until there is something to send.</li>
 * <li>The tunnel, <code>/communityCBR/</code>: a GET whose reply streams the frames, and a POST
 * for each send.</li>
 * </ul>
 */
class HttpTransport implements HttpHandler {

    private static final int HYBRID = 0x39;
    /** The poll interval told to polling clients, and how long a hybrid poll is held. */
    private static final int POLL_MS = 200, HOLD_MS = 5000;

    private CommunityServer m_server;
    private HttpServer m_http;
    /** Session id -> HttpSession. */
    private Hashtable m_sessions = new Hashtable();
    private int m_count;
    private SecureRandom m_random = new SecureRandom();

    HttpTransport(CommunityServer server) {
        m_server = server;
    }

    /** Listens on loopback; returns the port. */
    int start(int port) throws IOException {
        m_http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        m_http.createContext("/", this);
        m_http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in community HTTP");
                t.setDaemon(true);
                return t;
            }
        }));
        m_http.start();
        return m_http.getAddress().getPort();
    }

    void stop() {
        m_http.stop(0);
    }

    public void handle(HttpExchange x) throws IOException {
        try {
            NdrInputStream in = new NdrInputStream(x.getRequestBody().readAllBytes());
            String path = x.getRequestURI().getPath();
            InetAddress from = x.getRemoteAddress().getAddress();
            byte[] reply = null;
            if (path.startsWith("/CommunityCBR/CC.")) {
                String[] p = path.substring(17).split("[./]", -1);
                reply = poll(Integer.parseInt(p[0], 16) == HYBRID, p[1], in, from);
            } else if (path.equals("/communityCBR/") && x.getRequestMethod().equals("GET")) {
                tunnel(x, newSession(from));
                return;
            } else if (path.equals("/communityCBR/")) {
                reply = tunnelSend(in);
            }
            if (reply == null) {
                x.sendResponseHeaders(404, -1);
            } else {
                x.sendResponseHeaders(200, reply.length);
                x.getResponseBody().write(reply);
            }
        } catch (Exception e) {
            System.err.println("stand-in community server: bad HTTP request: " + e);
            x.sendResponseHeaders(400, -1);
        } finally {
            x.close();
        }
    }

    private synchronized String newId(HttpSession s) {
        String id = String.valueOf(++m_count);
        m_sessions.put(id, s);
        return id;
    }

    private HttpSession newSession(InetAddress from) throws IOException {
        HttpSession s = new HttpSession(from);
        m_server.addConnection(s);
        return s;
    }

    /** A polling request; null when its session or request id is unknown. */
    private byte[] poll(boolean hybrid, String id, NdrInputStream in, InetAddress from) throws Exception {
        NdrOutputStream out = new NdrOutputStream();
        HttpSession s;
        byte[] reqId = null;
        if (id.length() == 0) {
            in.readInt(); // no master channel
            in.readInt(); // no request id
            DiffieHellman dh = new DiffieHellman(DiffieHellman.Default_Modulus, DiffieHellman.Default_Base);
            byte[] priv = dh.generatePrivateKey(m_random);
            s = newSession(from);
            s.m_key = rc2Key(dh.generateAgreedValue(priv, in.readBytes()));
            id = newId(s);
            out.writeInt(Integer.parseInt(id)); // master channel id
            out.writeUTF(id);
            out.writeBytes(dh.generatePublicKey(priv));
        } else {
            s = (HttpSession) m_sessions.get(id);
            if (s == null || in.readInt() != Integer.parseInt(id))
                return null;
            reqId = in.readBytes();
            if (!Arrays.equals(reqId, s.m_expected) && !Arrays.equals(reqId, s.m_expectedBefore))
                return null;
        }
        int request = s.newRequest();
        boolean start = false, frames = !hybrid;
        if (!hybrid) {
            byte[] rest = new byte[in.available()];
            in.readFully(rest);
            s.feed(rest, 0, rest.length);
        }
        while (hybrid && in.available() > 0) { // channel, 'M', length, payload
            int ch = in.readInt();
            in.readByte();
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            if (ch != 0)
                s.feed(payload, 0, payload.length);
            else if (payload[0] == 'S')
                start = true;
            else if (payload[0] == 'C')
                s.close();
            frames |= ch != 0;
        }
        if (!frames && !start)
            s.awaitOutput(HOLD_MS, request);
        byte[] data;
        synchronized (s) {
            if (s.isClosed())
                return null;
            if (!s.isLatest(request))
                return new byte[0]; // a newer request came: the client gave up on this one
            if (reqId == null || Arrays.equals(reqId, s.m_expected)) {
                s.m_expectedBefore = s.m_expected;
                s.m_lastId = new byte[8];
                m_random.nextBytes(s.m_lastId);
                RC2Cipher rc2 = new RC2Cipher();
                rc2.init(0, s.m_key);
                s.m_expected = rc2.doFinal(s.m_lastId);
                s.m_lastData = s.take();
            } else { // the last reply was lost: send it again with what came since
                NdrOutputStream again = new NdrOutputStream();
                again.write(s.m_lastData);
                again.write(s.take());
                s.m_lastData = again.toByteArray();
            }
            out.writeBytes(s.m_lastId);
            data = s.m_lastData;
        }
        if (!hybrid) {
            out.writeByte(1); // one control: the poll interval
            out.writeByte(1);
            out.writeInt(POLL_MS);
            out.write(data);
            return out.toByteArray();
        }
        out.writeByte(0); // no headers
        if (start) { // the virtual connection is open
            out.writeInt(0);
            out.writeByte('M');
            out.writeInt(5);
            out.writeByte('O');
            out.writeInt(1);
        }
        if (data.length > 0) {
            out.writeInt(1);
            out.writeByte('M');
            out.writeBytes(data);
        }
        return out.toByteArray();
    }

    /** The RC2/128 key from an agreed value: its last 16 bytes, zeros in front when shorter. */
    private static byte[] rc2Key(byte[] agreed) {
        byte[] key = new byte[16];
        int n = Math.min(16, agreed.length);
        System.arraycopy(agreed, agreed.length - n, key, 16 - n, n);
        return key;
    }

    /** The tunnel's GET: the session's master id, then its frames as they come. */
    private void tunnel(HttpExchange x, HttpSession s) throws Exception {
        byte[] master = newId(s).getBytes();
        NdrOutputStream head = new NdrOutputStream();
        head.writeByte(0);
        head.writeShort(master.length);
        head.write(master);
        head.writeInt(0);
        head.writeShort(0);
        x.sendResponseHeaders(200, 0);
        OutputStream os = x.getResponseBody();
        os.write(head.toByteArray());
        int request = s.newRequest();
        try {
            while (!s.isClosed()) {
                os.flush();
                s.awaitOutput(0, request);
                os.write(s.take());
            }
        } catch (IOException e) {
            s.close(); // the client is gone
        }
    }

    /** The tunnel's POST: 0xFF, the master id, frames. The reply names the master id again. */
    private byte[] tunnelSend(NdrInputStream in) throws IOException {
        in.readByte();
        byte[] master = new byte[in.readShort()];
        in.readFully(master);
        HttpSession s = (HttpSession) m_sessions.get(new String(master));
        if (s == null || s.isClosed())
            return null;
        byte[] rest = new byte[in.available()];
        in.readFully(rest);
        s.feed(rest, 0, rest.length);
        NdrOutputStream out = new NdrOutputStream();
        out.writeByte(0);
        out.writeShort(master.length);
        out.write(master);
        return out.toByteArray();
    }
}
