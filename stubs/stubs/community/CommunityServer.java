/*
 * Stand-in for the community server: a small replacement used by the tests and the example,
 * not the real server. It listens on loopback only, reads its users from a plain data file and
 * keeps everything else in memory.
 */
package stubs.community;

import com.pelrara.sametime.community.kernel.enc.EncMngr;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;
import com.pelrara.sametime.core.util.enc.RC2Cipher;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The stand-in community server: the community kernel. It takes handshakes and logins (password,
 * token, anonymous, server application), relays channels between logged-in users and to server
 * applications, delivers one-time and multicast messages, and keeps each user's status and
 * privacy list.
 * <p>
 * Data file: one record a line, <code>#</code> starts a comment, unknown record kinds are kept
 * for later use (see {@link #getRecords}):
 * <pre>user &lt;id&gt; &lt;password&gt; &lt;community&gt; &lt;name...&gt;</pre>
 */
public class CommunityServer {

    public static final String SERVER_ID = "standin";
    private static final short MAJOR = 30, MINOR = 25;

    private int m_port;
    private File m_dataFile;
    private ServerSocket m_listener;
    private Thread m_acceptThread;
    private HttpTransport m_http;

    /** Records of the data file, each a String[] of its words (the kind first). */
    private Vector m_records = new Vector();
    /** User records: String[] {id, password, community, name}. */
    private Vector m_users = new Vector();
    private Vector m_communities = new Vector();

    private Vector m_conns = new Vector();
    /** Logged-in logins, oldest first. */
    private Vector m_logins = new Vector();
    /** Lower-case user id -> Privacy; kept across logins. */
    private Hashtable m_privacy = new Hashtable();
    /** Integer service type -> Vector of server-app logins that announced it. */
    private Hashtable m_services = new Hashtable();
    /** Integer service type -> built-in Service. */
    private Hashtable m_builtIns = new Hashtable();
    /** Integer service type -> Vector of logins that sensed it while it was down. */
    private Hashtable m_sensers = new Hashtable();
    /** Lower-case user id -> the last login token made for the user. */
    private Hashtable m_tokens = new Hashtable();
    private SecureRandom m_random = new SecureRandom();

    private int m_nextChId = 0x10000000;
    private int m_loginCount = 0;
    private int m_guestCount = 0;
    private STServer m_serverInfo = new STServer(new STId(SERVER_ID, ""), SERVER_ID, "stand-in community server");
    private STUserInstance m_serverInstance;

    /** A user's privacy: the list as the user last set it, and who asks to see the user. */
    static class Privacy {
        short m_mode = 1;
        boolean m_excluding = true;
        Vector m_people = new Vector();           // STUser
        Hashtable m_requestors = new Hashtable(); // lower-case user id -> STUser
    }

    /**
     * @param port     the port to listen on, 0 for any free port
     * @param dataFile the data file with the users
     */
    public CommunityServer(int port, File dataFile) {
        m_port = port;
        m_dataFile = dataFile;
    }

    /** Reads the data file, binds the loopback address and accepts connections on a thread. */
    public void start() throws IOException {
        readData();
        addBuiltIns();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        m_serverInstance = new STUserInstance(new STLoginId(SERVER_ID, ""), STUserInstance.LT_SERVER_APP,
                new STId(SERVER_ID, ""), SERVER_ID, "", null, m_serverInfo);
        m_listener = new ServerSocket(m_port, 50, loopback);
        m_port = m_listener.getLocalPort();
        m_acceptThread = new Thread("stand-in community server") {
            public void run() {
                acceptLoop();
            }
        };
        m_acceptThread.setDaemon(true);
        m_acceptThread.start();
    }

    public int getPort() {
        return m_port;
    }

    /** Starts the HTTP transports (polling, hybrid polling, tunnel) on a port, 0 for any; returns it. */
    public int startHttp(int port) throws IOException {
        m_http = new HttpTransport(this);
        return m_http.start(port);
    }

    /** Closes the listener and every connection. */
    public void stop() {
        if (m_http != null)
            m_http.stop();
        try {
            if (m_listener != null)
                m_listener.close();
        } catch (IOException e) {
            // already closed
        }
        dropConnections();
    }

    /** Closes every client socket, as a lost connection would. */
    public void dropConnections() {
        Vector conns;
        synchronized (this) {
            conns = (Vector) m_conns.clone();
        }
        for (int i = 0; i < conns.size(); i++)
            ((ClientConnection) conns.elementAt(i)).close();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("community.port", 1533).intValue();
        File data = new File(System.getProperty("community.data", "stubs/community.txt"));
        CommunityServer server = new CommunityServer(port, data);
        server.start();
        int httpPort = server.startHttp(Integer.getInteger("community.httpPort", 8082).intValue());
        System.out.println("Stand-in community server listening on "
                + InetAddress.getLoopbackAddress().getHostAddress() + " port " + server.getPort()
                + ", HTTP port " + httpPort + " (data file " + data + ")");
        server.m_acceptThread.join();
    }

    private void acceptLoop() {
        while (true) {
            try {
                addConnection(m_listener.accept());
            } catch (IOException e) {
                if (m_listener.isClosed())
                    return;
            }
        }
    }

    /** Serves one client socket (a TCP one, or an HTTP session's) on its own thread. */
    void addConnection(Socket s) throws IOException {
        ClientConnection c = new ClientConnection(this, s);
        synchronized (this) {
            m_conns.addElement(c);
        }
        Thread t = new Thread(c, "stand-in community connection " + s.getPort());
        t.setDaemon(true);
        t.start();
    }

    private void readData() throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(m_dataFile), "UTF-8"));
        try {
            String line;
            while ((line = r.readLine()) != null) {
                int hash = line.indexOf('#');
                if (hash >= 0)
                    line = line.substring(0, hash);
                line = line.trim();
                if (line.length() == 0)
                    continue;
                String[] words = line.split("\\s+");
                m_records.addElement(words);
                if (words[0].equals("user") && words.length >= 4) {
                    String[] w = line.split("\\s+", 5);
                    String name = w.length > 4 ? w[4] : w[1];
                    m_users.addElement(new String[] { w[1], w[2], w[3], name });
                    if (!m_communities.contains(w[3]))
                        m_communities.addElement(w[3]);
                }
            }
        } finally {
            r.close();
        }
    }

    // ------------------------------------------------------------------ lookups, for services too

    /** The data file's records of one kind, each a String[] of its words (the kind first). */
    public Vector getRecords(String kind) {
        Vector v = new Vector();
        for (int i = 0; i < m_records.size(); i++) {
            String[] words = (String[]) m_records.elementAt(i);
            if (words[0].equals(kind))
                v.addElement(words);
        }
        return v;
    }

    /** The member ids of a group record (group <id> <member ids comma-separated> <name...>), null for none. */
    public String[] groupMembers(String groupId) {
        Vector groups = getRecords("group");
        for (int i = 0; i < groups.size(); i++) {
            String[] g = (String[]) groups.elementAt(i);
            if (g.length > 2 && g[1].equalsIgnoreCase(groupId))
                return g[2].split(",");
        }
        return null;
    }

    /** The user record {id, password, community, name} whose id, else name, matches (any case). */
    public String[] findUser(String idOrName) {
        for (int i = 0; i < m_users.size(); i++) {
            String[] u = (String[]) m_users.elementAt(i);
            if (u[0].equalsIgnoreCase(idOrName))
                return u;
        }
        for (int i = 0; i < m_users.size(); i++) {
            String[] u = (String[]) m_users.elementAt(i);
            if (u[3].equalsIgnoreCase(idOrName))
                return u;
        }
        return null;
    }

    /** The key of a user: the lower-case id of its record, else the lower-case id as given. */
    String key(String idOrName) {
        String[] u = findUser(idOrName);
        return (u != null ? u[0] : idOrName).toLowerCase();
    }

    /** The logged-in logins of a user. */
    public synchronized Vector loginsOf(String idOrName) {
        String k = key(idOrName);
        Vector v = new Vector();
        for (int i = 0; i < m_logins.size(); i++) {
            Login l = (Login) m_logins.elementAt(i);
            if (l.getUserId().getId().toLowerCase().equals(k))
                v.addElement(l);
        }
        return v;
    }

    /** The logged-in login whose login id this is, if any. */
    private Vector loginsByLoginId(String loginId) {
        Vector v = new Vector();
        for (int i = 0; i < m_logins.size(); i++)
            if (((Login) m_logins.elementAt(i)).m_inst.getLoginId().getId().equals(loginId))
                v.addElement(m_logins.elementAt(i));
        return v;
    }

    /** Every logged-in login, oldest first. */
    public synchronized Vector getLogins() {
        return (Vector) m_logins.clone();
    }

    /** The instance the server shows for built-in services. */
    public STUserInstance getServerInstance() {
        return m_serverInstance;
    }

    /** Registers a built-in service; clients that sensed it are told. */
    public synchronized void addService(int svc, Service service) {
        m_builtIns.put(new Integer(svc), service);
        answerSensers(svc);
    }

    /** The services the stand-in runs itself, one line each. */
    private void addBuiltIns() {
        addService(SvcTypes.ST_SVC_TYPE_PLACE, new PlacesService(this));
        addService(SvcTypes.ST_SVC_TYPE_CONF, new ConferenceService(this));
        addService(SvcTypes.ST_SVC_TYPE_COMMUNITY_EVENTS, new CommunityEventsService(this));
        addService(SvcTypes.ST_SVC_TYPE_LOCATE_USER, new LocateService(this));
        addService(SvcTypes.ST_SVC_TYPE_WIO, new WioService(this));
        addService(SvcTypes.ST_SVC_TYPE_ATTRIBUTES, new StorageService(this));
        addService(SvcTypes.ST_SVC_TYPE_PUSH_OBJECT, ((WioService) getService(SvcTypes.ST_SVC_TYPE_WIO)).pushObjects());
        addService(SvcTypes.ST_SVC_TYPE_GET_TOKEN, new TokenService(this));
        addService(SvcTypes.ST_SVC_TYPE_RESOLVE, new LookupService(this));
        addService(SvcTypes.ST_SVC_TYPE_GROUP_CONTENT, new LookupService(this));
        addService(SvcTypes.ST_SVC_TYPE_DIRECTORY, new DirectoryService(this));
    }

    /** The built-in service of a type, null for none. */
    public synchronized Service getService(int svc) {
        return (Service) m_builtIns.get(new Integer(svc));
    }

    /** Makes a new random login token for a user and keeps it for login by token. */
    public synchronized String makeToken(String userId) {
        String token = new BigInteger(128, m_random).toString(16);
        m_tokens.put(key(userId), token);
        return token;
    }

    /** The built-in services, for the login, logout and status hooks. */
    private synchronized Service[] builtIns() {
        Service[] s = new Service[m_builtIns.size()];
        int i = 0;
        for (Enumeration e = m_builtIns.elements(); e.hasMoreElements();)
            s[i++] = (Service) e.nextElement();
        return s;
    }

    private boolean isServiceUp(int svc) {
        Vector apps = (Vector) m_services.get(new Integer(svc));
        return (apps != null && apps.size() > 0) || m_builtIns.get(new Integer(svc)) != null;
    }

    private Privacy privacy(String userId) {
        String k = userId.toLowerCase();
        Privacy p = (Privacy) m_privacy.get(k);
        if (p == null) {
            p = new Privacy();
            m_privacy.put(k, p);
        }
        return p;
    }

    // ------------------------------------------------------------------ connection events

    synchronized void connectionClosed(ClientConnection c) {
        m_conns.removeElement(c);
        Enumeration e = ((Hashtable) c.m_logins.clone()).elements();
        while (e.hasMoreElements())
            endLogin((Login) e.nextElement());
    }

    synchronized void received(ClientConnection c, byte[] msg) {
        try {
            NdrInputStream in = new NdrInputStream(msg);
            short type = in.readShort();
            short options = in.readShort();
            int chId = in.readInt();
            if ((options & 1) != 0)
                in.skipBytes(in.readInt()); // attribute block
            Login l = (Login) c.m_logins.get(new Integer(chId));
            switch (type) {
            case 0: handshake(c, in); return;
            case 1: if (l != null && l.m_inst == null) login(l, in); return;
            case 3: destroy(c, chId, in); return;
            case 4: relay(c, chId, msg); return;
            case 5: multiSend(c, in); return;
            case 6: accept(c, chId, in); return;
            case 18: case 19: serviceUpDown(c, type == 18, in); return;
            case 22: return; // login continue: the server never redirects
            }
            if (l == null || l.m_inst == null)
                return; // the rest needs a logged-in master channel
            switch (type) {
            case 2: create(l, in); break;
            case 7: sendTo(l, in); break;
            case 8: sendToDenied(l, in); break;
            case 9: setStatus(l, in); break;
            case 10: setPrivacyMode(l, in); break;
            case 11: setPrivacyList(l, in); break;
            case 17: senseService(l, in.readInt()); break;
            case 25: adminMsg(l, in.readUTF()); break;
            case 26: queryCommunities(l); break;
            case 30: setUserName(l, in.readUTF()); break;
            case 34: multiCast(l, in); break;
            }
        } catch (IOException e) {
            System.err.println("stand-in community server: bad message ignored: " + e);
        }
    }

    // ------------------------------------------------------------------ handshake and login

    private void handshake(ClientConnection c, NdrInputStream in) throws IOException {
        in.readShort(); // major
        in.readShort(); // minor
        int master = in.readInt();
        in.readInt();
        in.readShort(); // login type; the Login message repeats it
        in.readFully(new byte[4]); // client address
        in.readBoolean();
        in.readShort();
        if (in.readBoolean()) { // quick relogin: not offered, ignored
            in.readUTF();
            in.readBytes();
        }
        in.readBytes(); // location
        STUserStatus status = new STUserStatus(STUserStatus.ST_USER_STATUS_ACTIVE, 0, "");
        if (in.available() > 0 && in.readBoolean()) {
            in.readBoolean(); // force
            status = new STUserStatus(in);
        }
        Login old = (Login) c.m_logins.get(new Integer(master));
        if (old != null)
            endLogin(old);
        Login l = new Login(c, master, status);
        c.m_logins.put(new Integer(master), l);

        NdrOutputStream out = new NdrOutputStream();
        out.writeShort(MAJOR);
        out.writeShort(MINOR);
        out.writeInetAddress(c.getAddress());
        l.send(0x8000, out.toByteArray());
    }

    private void login(Login l, NdrInputStream in) throws IOException {
        short loginType = in.readShort();
        String name = in.readUTF();
        l.m_triedId = name;
        if ((loginType & STUserInstance.LT_SERVER_APP_MASK) != 0) {
            int[] svcs = new int[in.readInt()];
            for (int i = 0; i < svcs.length; i++)
                svcs[i] = in.readInt();
            loggedIn(l, loginType, name, name, "");
            for (int i = 0; i < svcs.length; i++)
                serviceUp(l, svcs[i]);
            return;
        }
        byte[] auth = in.readBytes();
        short authType = in.readShort();
        String community = in.available() > 0 ? in.readUTF() : "";

        if (authType == 3 || (loginType & STUserInstance.LT_ANON_MASK) != 0) {
            String id = name.length() > 0 ? name : "guest-" + (++m_guestCount);
            if (findUser(id) != null)
                refuseLogin(l, STError.ST_CONNECT_GUEST_NAME_FORBIDDEN);
            else if (loginsOf(id).size() > 0)
                refuseLogin(l, STError.ST_CONNECT_GUEST_NAME_OCCUPIED);
            else
                loggedIn(l, loginType, id, id, community);
            return;
        }
        String password = null;
        if (authType == 0) {
            password = new NdrInputStream(auth).readUTF();
        } else if (authType == 2) { // RC2/40: key, encrypted password
            NdrInputStream a = new NdrInputStream(auth);
            byte[] key = a.readBytes();
            byte[] enc = a.readBytes();
            RC2Cipher rc2 = new RC2Cipher();
            rc2.init(1, key);
            byte[] plain = rc2.doFinal(enc);
            if (plain.length >= 2)
                password = new NdrInputStream(plain).readUTF();
        } else if (authType == 1 || authType == 5) { // only the plain token form is checked
            String[] u = findUser(name);
            String token = authType == 1 ? new NdrInputStream(auth).readUTF() : null;
            if (u == null || token == null || !token.equals(m_tokens.get(u[0].toLowerCase()))) {
                refuseLogin(l, STError.ST_TOKEN_INVALID);
                return;
            }
            loggedIn(l, loginType, u[0], u[3], u[2]);
            return;
        }
        String[] u = findUser(name);
        if (u == null || password == null || !u[1].equals(password)
                || (community.length() > 0 && !community.equalsIgnoreCase(u[2]))) {
            refuseLogin(l, STError.ST_CONNECT_BAD_LOGIN);
            return;
        }
        loggedIn(l, loginType, u[0], u[3], u[2]);
    }

    private void refuseLogin(Login l, int reason) throws IOException {
        l.m_conn.m_logins.remove(new Integer(l.m_master));
        l.m_ended = true;
        l.send(3, destroyBody(reason, null));
        Service[] s = builtIns();
        for (int i = 0; i < s.length; i++)
            s[i].loginFailed(l.m_triedId, reason);
    }

    private void loggedIn(Login l, short loginType, String id, String name, String community) throws IOException {
        String loginId = SERVER_ID + "-" + Integer.toHexString(++m_loginCount);
        l.m_inst = new STUserInstance(new STLoginId(loginId, community), loginType, new STId(id, community),
                name, "", l.m_conn.getAddress(), m_serverInfo);
        m_logins.addElement(l);
        Privacy p = privacy(id);

        NdrOutputStream out = new NdrOutputStream();
        l.m_inst.dump(out, true);
        out.writeShort(p.m_mode);
        writePeople(out, p);
        l.m_status.dump(out);
        // layer two: no cluster, no quick-login token (cache time 0), then the requestors
        out.writeUTF("");
        out.writeBytes(new byte[0]);
        out.writeInt(0);
        writeUsers(out, p.m_requestors.elements(), p.m_requestors.size());
        l.send(0x8001, out.toByteArray());
        Service[] s = builtIns();
        for (int i = 0; i < s.length; i++)
            s[i].loggedIn(l);
    }

    /** Ends a login: its channels are closed towards their other ends, its services go down. */
    private void endLogin(Login l) {
        if (l.m_ended)
            return;
        l.m_ended = true;
        l.m_conn.m_logins.remove(new Integer(l.m_master));
        m_logins.removeElement(l);
        Vector chs = (Vector) l.m_channels.clone();
        for (int i = 0; i < chs.size(); i++) {
            ServerChannel ch = (ServerChannel) chs.elementAt(i);
            closeChannel(ch, ch.m_creator == l, STError.ST_PARTY_LEFT, null);
        }
        for (Enumeration e = m_services.elements(); e.hasMoreElements();)
            ((Vector) e.nextElement()).removeElement(l);
        for (Enumeration e = m_sensers.elements(); e.hasMoreElements();)
            ((Vector) e.nextElement()).removeElement(l);
        if (l.m_inst != null) {
            Service[] s = builtIns();
            for (int i = 0; i < s.length; i++)
                s[i].loggedOut(l);
        }
    }

    // ------------------------------------------------------------------ channels

    private void create(Login l, NdrInputStream in) throws IOException {
        in.readInt();
        int chId = in.readInt();
        STId target = new STId(in);
        int svc = in.readInt();
        int prType = in.readInt();
        int prVer = in.readInt();
        int options = in.readInt();
        byte[] createData = in.readBytes();
        in.readBoolean();
        byte[] enc = readEncData(in);
        byte priority = 7;
        if (in.available() > 0) {
            in.readInt();
            in.readBoolean();
            in.readBytes();
            priority = in.readByte();
        }
        ServerChannel ch = new ServerChannel(this, l, chId, svc, prType, prVer, priority);
        Login peer = null;
        if (target.getId().length() > 0 && !target.getId().equals(SERVER_ID)) {
            peer = pickLogin(target.getId());
            if (peer == null) {
                l.m_conn.send(3, 0, chId, destroyBody(STError.ST_USER_NOT_FOUND, null));
                return;
            }
        } else {
            Vector apps = (Vector) m_services.get(new Integer(svc));
            if (apps != null && apps.size() > 0)
                peer = (Login) apps.firstElement();
            else
                ch.m_service = (Service) m_builtIns.get(new Integer(svc));
            if (peer == null && ch.m_service == null) {
                l.m_conn.send(3, 0, chId, destroyBody(STError.ST_SERVICE_NONAVAIL, null));
                return;
            }
        }
        l.m_conn.m_channels.put(new Integer(chId), ch);
        l.m_channels.addElement(ch);
        if (peer == null) {
            ch.m_encRequest = enc;
            ch.m_service.channelCreated(ch, createData);
            return;
        }
        ch.m_acceptor = peer;
        ch.m_acceptorId = m_nextChId++;
        peer.m_conn.m_channels.put(new Integer(ch.m_acceptorId), ch);
        peer.m_channels.addElement(ch);

        peer.send(2, createBody(ch, target, options, createData, l.m_inst, enc));
    }

    /** The CreateChannel message that offers a channel to its acceptor. */
    private static byte[] createBody(ServerChannel ch, STId target, int options, byte[] createData,
            STUserInstance creator, byte[] enc) throws IOException {
        NdrOutputStream out = new NdrOutputStream();
        out.writeInt(0);
        out.writeInt(ch.m_acceptor != null ? ch.m_acceptorId : ch.m_creatorId);
        target.dump(out);
        out.writeInt(ch.m_svc);
        out.writeInt(ch.m_prType);
        out.writeInt(ch.m_prVer);
        out.writeInt(options);
        out.writeBytes(createData);
        out.writeBoolean(true);
        creator.dump(out, true);
        out.write(enc);
        out.writeInt(0);
        out.writeBoolean(false);
        out.writeBytes(new byte[0]);
        out.writeByte(ch.m_priority);
        return out.toByteArray();
    }

    /**
     * Offers a channel from a built-in service to a login, without encryption. The login's end is
     * the channel's creator end, so send, close and channelClosed work as on a channel the login
     * created; it is open once the login accepts.
     */
    public synchronized ServerChannel openChannel(Service service, Login to, int svc, int prType, int prVer,
            byte[] createData) throws IOException {
        ServerChannel ch = new ServerChannel(this, to, m_nextChId++, svc, prType, prVer, (byte) 7);
        ch.m_service = service;
        to.m_conn.m_channels.put(new Integer(ch.m_creatorId), ch);
        to.m_channels.addElement(ch);
        to.send(2, createBody(ch, to.getUserId(), 0, createData, m_serverInstance, new byte[2]));
        return ch;
    }

    /** The login a channel to this user goes to: the latest user login, else the latest login. */
    private Login pickLogin(String idOrName) {
        Vector v = loginsOf(idOrName);
        if (v.isEmpty()) // a channel may also be opened to one login by its login id
            v = loginsByLoginId(idOrName);
        for (int i = v.size() - 1; i >= 0; i--)
            if (!((Login) v.elementAt(i)).isServerApp())
                return (Login) v.elementAt(i);
        return v.size() > 0 ? (Login) v.lastElement() : null;
    }

    /** Reads EncData (i16 level, a blob unless the level is none) and returns its bytes unread. */
    private static byte[] readEncData(NdrInputStream in) throws IOException {
        NdrOutputStream out = new NdrOutputStream();
        if (in.available() == 0) {
            out.writeShort(0);
            return out.toByteArray();
        }
        short level = in.readShort();
        out.writeShort(level);
        if ((level & 0x7FFF) != 0)
            out.writeBytes(in.readBytes());
        return out.toByteArray();
    }

    private void accept(ClientConnection c, int chId, NdrInputStream in) throws IOException {
        ServerChannel ch = (ServerChannel) c.m_channels.get(new Integer(chId));
        if (ch != null && ch.m_service != null && ch.isCreatorEnd(c, chId))
            ch.m_open = true; // a channel a built-in service offered
        if (ch == null || ch.m_open || ch.m_acceptor == null || ch.m_acceptor.m_conn != c || ch.m_acceptorId != chId)
            return;
        int svc = in.readInt();
        int prType = in.readInt();
        int prVer = in.readInt();
        byte[] acceptData = in.readBytes();
        in.readBoolean();
        byte[] enc = readEncData(in);
        byte priority = in.available() > 0 ? in.readByte() : ch.m_priority;
        ch.m_open = true;

        NdrOutputStream out = new NdrOutputStream();
        out.writeInt(svc);
        out.writeInt(prType);
        out.writeInt(prVer);
        out.writeBytes(acceptData);
        out.writeBoolean(true);
        ch.m_acceptor.m_inst.dump(out, true);
        out.write(enc);
        out.writeByte(priority);
        ch.m_creator.m_conn.send(6, 0, ch.m_creatorId, out.toByteArray());
    }

    /** SendOnChannel: to the other end, options word and body unchanged. */
    private void relay(ClientConnection c, int chId, byte[] msg) throws IOException {
        ServerChannel ch = (ServerChannel) c.m_channels.get(new Integer(chId));
        if (ch == null)
            return;
        if (ch.isCreatorEnd(c, chId)) {
            if (ch.m_service != null) {
                NdrInputStream in = new NdrInputStream(msg);
                in.skipBytes(8);
                short type = in.readShort();
                byte[] data = in.readBytes();
                if ((msg[2] & 0x40) != 0 && ch.m_enc != null)
                    data = EncMngr.decrypt(data, ch.m_enc); // encrypted
                ch.m_service.messageReceived(ch, type, data);
            } else if (ch.m_acceptor != null) {
                ch.m_acceptor.m_conn.forward(msg, ch.m_acceptorId);
            }
        } else {
            ch.m_creator.m_conn.forward(msg, ch.m_creatorId);
        }
    }

    /** MultiSendOnChannels: one message per receiving connection, listing its channel ids. */
    private void multiSend(ClientConnection c, NdrInputStream in) throws IOException {
        int[] ids = new int[in.readInt()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = in.readInt();
        byte[] rest = new byte[in.available()]; // i16 msgType, bytes data
        in.readFully(rest);
        Hashtable byConn = new Hashtable(); // ClientConnection -> Vector of Integer
        for (int i = 0; i < ids.length; i++) {
            ServerChannel ch = (ServerChannel) c.m_channels.get(new Integer(ids[i]));
            if (ch == null)
                continue;
            ClientConnection to;
            int toId;
            if (ch.isCreatorEnd(c, ids[i])) {
                if (ch.m_service != null) {
                    NdrInputStream r = new NdrInputStream(rest);
                    ch.m_service.messageReceived(ch, r.readShort(), r.readBytes());
                    continue;
                }
                if (ch.m_acceptor == null)
                    continue;
                to = ch.m_acceptor.m_conn;
                toId = ch.m_acceptorId;
            } else {
                to = ch.m_creator.m_conn;
                toId = ch.m_creatorId;
            }
            Vector v = (Vector) byConn.get(to);
            if (v == null)
                byConn.put(to, v = new Vector());
            v.addElement(new Integer(toId));
        }
        for (Enumeration e = byConn.keys(); e.hasMoreElements();) {
            ClientConnection to = (ClientConnection) e.nextElement();
            Vector v = (Vector) byConn.get(to);
            NdrOutputStream out = new NdrOutputStream();
            out.writeInt(v.size());
            for (int i = 0; i < v.size(); i++)
                out.writeInt(((Integer) v.elementAt(i)).intValue());
            out.write(rest);
            to.send(5, 0, 0, out.toByteArray());
        }
    }

    private void destroy(ClientConnection c, int chId, NdrInputStream in) throws IOException {
        int reason = in.readInt();
        byte[] data = in.available() >= 4 ? in.readBytes() : null;
        ServerChannel ch = (ServerChannel) c.m_channels.get(new Integer(chId));
        if (ch != null) {
            closeChannel(ch, ch.isCreatorEnd(c, chId), reason, data);
            return;
        }
        Login l = (Login) c.m_logins.get(new Integer(chId));
        if (l != null)
            endLogin(l); // logout
    }

    /** Removes a channel and tells the end that did not close it. */
    void closeChannel(ServerChannel ch, boolean byCreator, int reason, byte[] data) {
        if (!ch.m_creator.m_channels.removeElement(ch))
            return; // already closed
        ch.m_creator.m_conn.m_channels.remove(new Integer(ch.m_creatorId));
        if (ch.m_acceptor != null) {
            ch.m_acceptor.m_channels.removeElement(ch);
            ch.m_acceptor.m_conn.m_channels.remove(new Integer(ch.m_acceptorId));
        }
        ch.m_open = false;
        if (!byCreator) {
            if (!ch.m_creator.m_ended)
                ch.m_creator.m_conn.send(3, 0, ch.m_creatorId, destroyBody(reason, data));
        } else if (ch.m_service != null) {
            ch.m_service.channelClosed(ch, reason);
        } else if (ch.m_acceptor != null && !ch.m_acceptor.m_ended) {
            ch.m_acceptor.m_conn.send(3, 0, ch.m_acceptorId, destroyBody(reason, data));
        }
    }

    private static byte[] destroyBody(int reason, byte[] data) {
        try {
            NdrOutputStream out = new NdrOutputStream();
            out.writeInt(reason);
            out.writeBytes(data);
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    // ------------------------------------------------------------------ messages without channels

    private void sendTo(Login l, NdrInputStream in) throws IOException {
        int reqId = in.readInt();
        STId target = new STId(in);
        int svc = in.readInt();
        int prType = in.readInt();
        int prVer = in.readInt();
        short msgType = in.readShort();
        byte[] data = in.readBytes();
        Vector to = loginsOf(target.getId());
        NdrOutputStream out = new NdrOutputStream();
        out.writeInt(reqId);
        if (to.size() == 0) {
            target.dump(out);
            out.writeInt(STError.ST_USER_NOT_FOUND);
            l.send(8, out.toByteArray());
            return;
        }
        l.getUserId().dump(out);
        out.writeInt(svc);
        out.writeInt(prType);
        out.writeInt(prVer);
        out.writeShort(msgType);
        out.writeBytes(data);
        for (int i = 0; i < to.size(); i++)
            ((Login) to.elementAt(i)).send(7, out.toByteArray());
    }

    /** A receiver denied a one-time message: every login of its sender is told, by the denier's id. */
    private void sendToDenied(Login l, NdrInputStream in) throws IOException {
        int reqId = in.readInt();
        STId sender = new STId(in);
        int reason = in.readInt();
        NdrOutputStream out = new NdrOutputStream();
        out.writeInt(reqId);
        l.getUserId().dump(out);
        out.writeInt(reason);
        Vector to = loginsOf(sender.getId());
        for (int i = 0; i < to.size(); i++)
            ((Login) to.elementAt(i)).send(8, out.toByteArray());
    }

    private void setStatus(Login l, NdrInputStream in) throws IOException {
        l.m_status = new STUserStatus(in);
        NdrOutputStream out = new NdrOutputStream();
        l.m_status.dump(out);
        l.send(9, out.toByteArray());
        Service[] s = builtIns();
        for (int i = 0; i < s.length; i++)
            s[i].statusChanged(l);
    }

    private void setUserName(Login l, String name) throws IOException {
        NdrOutputStream out = new NdrOutputStream();
        if (!l.isAnonymous()) {
            out.writeInt(STError.ST_UNAUTHORIZED); // only anonymous users choose their name
            l.send(31, out.toByteArray());
            return;
        }
        l.m_inst.setName(name);
        out.writeUTF(name);
        l.send(30, out.toByteArray());
    }

    private void senseService(Login l, int svc) throws IOException {
        if (isServiceUp(svc)) {
            NdrOutputStream out = new NdrOutputStream();
            out.writeInt(svc);
            l.send(17, out.toByteArray());
            return;
        }
        Vector v = (Vector) m_sensers.get(new Integer(svc));
        if (v == null)
            m_sensers.put(new Integer(svc), v = new Vector());
        if (!v.contains(l))
            v.addElement(l);
    }

    private void answerSensers(int svc) {
        Vector v = (Vector) m_sensers.remove(new Integer(svc));
        for (int i = 0; v != null && i < v.size(); i++) {
            try {
                senseService((Login) v.elementAt(i), svc);
            } catch (IOException e) {
                // a byte array stream does not fail
            }
        }
    }

    private void serviceUpDown(ClientConnection c, boolean up, NdrInputStream in) throws IOException {
        Login app = null;
        for (Enumeration e = c.m_logins.elements(); e.hasMoreElements();) {
            Login l = (Login) e.nextElement();
            if (l.m_inst != null && l.isServerApp())
                app = l;
        }
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            int svc = in.readInt();
            if (app == null)
                continue;
            if (up) {
                serviceUp(app, svc);
            } else {
                Vector v = (Vector) m_services.get(new Integer(svc));
                if (v != null && v.removeElement(app))
                    serviceChanged(app, svc, false);
            }
        }
    }

    private void serviceUp(Login app, int svc) {
        Vector v = (Vector) m_services.get(new Integer(svc));
        if (v == null)
            m_services.put(new Integer(svc), v = new Vector());
        if (!v.contains(app)) {
            v.addElement(app);
            serviceChanged(app, svc, true);
        }
        answerSensers(svc);
    }

    private void serviceChanged(Login app, int svc, boolean up) {
        Service[] s = builtIns();
        for (int i = 0; i < s.length; i++)
            s[i].serviceChanged(app, svc, up);
    }

    /** Tells the built-in services that a user's stored attributes changed. */
    public synchronized void storageChanged(String userId) {
        Service[] s = builtIns();
        for (int i = 0; i < s.length; i++)
            s[i].storageChanged(userId);
    }

    /** From a server application: to every connection with a logged-in user, once. */
    private void adminMsg(Login l, String text) throws IOException {
        if (!l.isServerApp())
            return;
        NdrOutputStream out = new NdrOutputStream();
        out.writeUTF(text);
        Vector done = new Vector();
        for (int i = 0; i < m_logins.size(); i++) {
            Login to = (Login) m_logins.elementAt(i);
            if (!to.isServerApp() && !done.contains(to.m_conn)) {
                done.addElement(to.m_conn);
                to.send(25, out.toByteArray());
            }
        }
    }

    private void queryCommunities(Login l) throws IOException {
        NdrOutputStream out = new NdrOutputStream();
        out.writeInt(m_communities.size());
        for (int i = 0; i < m_communities.size(); i++)
            out.writeUTF((String) m_communities.elementAt(i));
        l.send(26, out.toByteArray());
    }

    /** Targets "@L loginId", "@U userId" and "@G groupId"; each receiving login gets the message once. */
    private void multiCast(Login l, NdrInputStream in) throws IOException {
        if (in.readBoolean())
            return; // the single-recipient form is the client's own, never sent
        short msgType = in.readShort();
        byte[] data = in.readBytes();
        Vector to = new Vector();
        for (int n = in.readInt(); n > 0; n--) {
            String t = in.readUTF();
            Vector found = new Vector();
            if (t.startsWith("@U ")) {
                found = loginsOf(t.substring(3));
            } else if (t.startsWith("@L ")) {
                found = loginsByLoginId(t.substring(3));
            } else if (t.startsWith("@G ")) {
                String[] members = groupMembers(t.substring(3));
                for (int j = 0; members != null && j < members.length; j++)
                    found.addAll(loginsOf(members[j]));
            }
            for (int i = 0; i < found.size(); i++)
                if (!to.contains(found.elementAt(i)))
                    to.addElement(found.elementAt(i));
        }
        for (int i = 0; i < to.size(); i++) {
            Login r = (Login) to.elementAt(i);
            NdrOutputStream out = new NdrOutputStream();
            out.writeBoolean(true);
            l.m_inst.dump(out, true);
            out.writeShort(msgType);
            out.writeBytes(data);
            out.writeInt(1);
            out.writeUTF("@C " + Integer.toHexString(r.m_master));
            r.m_conn.send(34, 0, 0, out.toByteArray());
        }
    }

    // ------------------------------------------------------------------ privacy

    private void setPrivacyMode(Login l, NdrInputStream in) throws IOException {
        Privacy p = privacy(l.getUserId().getId());
        p.m_mode = in.readShort();
        NdrOutputStream out = new NdrOutputStream();
        out.writeShort(p.m_mode);
        Vector to = loginsOf(l.getUserId().getId());
        for (int i = 0; i < to.size(); i++)
            ((Login) to.elementAt(i)).send(10, out.toByteArray());
    }

    /**
     * The list a client sends: excluding flag and people, then optionally two more sections.
     * Targets (the first) are users whose permission is asked, or, when they are already
     * requestors of the sender, whose request is accepted. Removals (the second) are requestors
     * declined, or requests the sender takes back. One section alone counts as targets.
     */
    private void setPrivacyList(Login l, NdrInputStream in) throws IOException {
        String me = l.getUserId().getId().toLowerCase();
        Privacy p = privacy(me);
        p.m_excluding = in.readBoolean();
        p.m_people = readUsers(in);
        Service[] s = builtIns();
        for (int i = 0; i < s.length; i++)
            s[i].privacyChanged(l, p);
        Vector targets = in.available() > 0 ? readUsers(in) : new Vector();
        Vector removals = in.available() > 0 ? readUsers(in) : new Vector();
        Vector changed = new Vector();
        changed.addElement(me);
        STUser self = new STUser(l.getUserId(), l.m_inst.getName(), "");
        for (int i = 0; i < targets.size(); i++) {
            String k = key(((STUser) targets.elementAt(i)).getId().getId());
            if (k.equals(me))
                continue;
            if (p.m_requestors.remove(k) != null)
                continue; // accepted
            privacy(k).m_requestors.put(me, self);
            if (!changed.contains(k))
                changed.addElement(k);
        }
        for (int i = 0; i < removals.size(); i++) {
            String k = key(((STUser) removals.elementAt(i)).getId().getId());
            p.m_requestors.remove(k); // declined
            if (privacy(k).m_requestors.remove(me) != null && !changed.contains(k))
                changed.addElement(k); // request taken back
        }
        for (int i = 0; i < changed.size(); i++) {
            String k = (String) changed.elementAt(i);
            Privacy q = privacy(k);
            NdrOutputStream out = new NdrOutputStream();
            writePeople(out, q);
            writeUsers(out, q.m_requestors.elements(), q.m_requestors.size());
            Vector to = loginsOf(k);
            for (int j = 0; j < to.size(); j++)
                ((Login) to.elementAt(j)).send(11, out.toByteArray());
        }
    }

    private static Vector readUsers(NdrInputStream in) throws IOException {
        Vector v = new Vector();
        for (int n = in.readInt(); n > 0; n--) {
            boolean hasNick = in.readBoolean();
            STId id = new STId(in);
            v.addElement(new STUser(id, hasNick ? in.readUTF() : "", ""));
        }
        return v;
    }

    static void writePeople(NdrOutputStream out, Privacy p) throws IOException {
        out.writeBoolean(p.m_excluding);
        writeUsers(out, p.m_people.elements(), p.m_people.size());
    }

    private static void writeUsers(NdrOutputStream out, Enumeration users, int n) throws IOException {
        out.writeInt(n);
        while (users.hasMoreElements()) {
            STUser u = (STUser) users.nextElement();
            out.writeBoolean(true);
            u.getId().dump(out);
            out.writeUTF(u.getName() == null ? "" : u.getName());
        }
    }
}
