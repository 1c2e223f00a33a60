/*
 * Each test runs the same scenario over one connection type or a list of them. Bob logs in
 * normally and alice logs in over the given connections; they open a channel and send one message
 * each way, so a transport passes only if login and both directions of channel data work. Setup
 * starts the server's HTTP listener on a free port, and teardown stops clients and server before
 * the proxies. The SOCKS server runs in-process, while tinyproxy runs as an outside process and
 * its test is skipped where it is not installed. The fail-over test puts failing connections ahead
 * of one that works.
 */
package com.pelrara.sametime.core.util.connection;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.LoginAdapter;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.StandInTest;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STId;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ServerSocketFactory;

import org.bbottema.javasocksproxyserver.SocksServer;
import org.bbottema.javasocksproxyserver.auth.UsernamePasswordAuthenticator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Logins and channel messages over each transport: HTTP polling, hybrid polling, the HTTP tunnel
 * through tinyproxy, SOCKS 4 and 5; and the fail-over to the next connection of the list.
 */
class TransportsTest extends StandInTest
{
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    int httpPort;
    Process proxy;
    SocksServer socks;

    @BeforeEach
    void startHttp() throws Exception
    {
        // Port 0 lets the server pick a free port; the port actually bound is returned and used by
        // the HTTP connections.
        httpPort = server.startHttp(0);
    }

    /** Closes the clients and stops the server, then the proxies. */
    @AfterEach
    protected void stopAll() throws Exception
    {
        // The base class goes first so that clients close while their proxies still run.
        super.stopAll();
        if(proxy != null)
            proxy.destroy();
        if(socks != null)
            socks.stop();
    }

    /** Alice logs in over the connections and trades a channel message each way with Bob, on TCP. */
    void loginAndChannel(Connection... connections) throws Exception
    {
        CommunityClient bob = login("bob");
        CommunityClient alice = client();
        alice.base.setConnectivity(connections);
        // Waits longer than take: a dead polling connection gives up after five tries 3 s apart.
        CountDownLatch in = new CountDownLatch(1);
        alice.base.addLoginListener(new LoginAdapter() {
            public void loggedIn(LoginEvent event) { in.countDown(); }
        });
        alice.base.loginByPassword("localhost", "alice", "alice-pw");
        assertTrue(in.await(40, TimeUnit.SECONDS));

        // Bob's end accepts the unencrypted level that alice opens with.
        bob.acceptLevel = EncLevel.ENC_LEVEL_NONE;
        Channel channel = alice.openChannel(0x1000, EncLevel.ENC_LEVEL_NONE, "create".getBytes(), new STId("bob", "pelrara"));
        Channel bobEnd = ((ChannelEvent)bob.take("channelReceived")).getChannel();
        alice.take("channelOpened");
        channel.sendMsg((short)1, "to bob".getBytes(), false);
        assertArrayEquals("to bob".getBytes(), ((ChannelEvent)bob.take("channelMsgReceived")).getData());
        bobEnd.sendMsg((short)2, "to alice".getBytes(), false);
        assertArrayEquals("to alice".getBytes(), ((ChannelEvent)alice.take("channelMsgReceived")).getData());
    }

    static int freePort() throws IOException
    {
        // Binding port 0 lets the system choose a free loopback port; the socket closes on return,
        // so nothing listens there, which the fail-over test uses as a dead endpoint.
        try(ServerSocket s = new ServerSocket(0, 1, LOOPBACK))
        {
            return s.getLocalPort();
        }
    }

    /** A SOCKS 4 and 5 server on loopback; SOCKS 5 asks for user "alice", password "socks-pw". */
    int startSocks() throws IOException
    {
        ServerSocket listener = new ServerSocket(0, 50, LOOPBACK);
        // The factory hands back the socket bound above whatever port is asked for, so the port is
        // known before the SOCKS server starts.
        socks = new SocksServer(listener.getLocalPort()).setFactory(new ServerSocketFactory() {
            public ServerSocket createServerSocket(int port) { return listener; }
            public ServerSocket createServerSocket(int port, int backlog) { return listener; }
            public ServerSocket createServerSocket(int port, int backlog, InetAddress a) { return listener; }
        }).setAuthenticator(new UsernamePasswordAuthenticator(false) {
            // SOCKS 4 carries no password, so this check applies to the SOCKS 5 logins; "wrong" in
            // the fail-over list is refused here.
            public boolean validate(String user, String password) { return user.equals("alice") && password.equals("socks-pw"); }
        });
        socks.start();
        return listener.getLocalPort();
    }

    @Test
    void httpPolling() throws Exception
    {
        loginAndChannel(new HttpConnection(httpPort, 10000));
    }

    @Test
    void hybridPolling() throws Exception
    {
        loginAndChannel(new HybridPollingConnection("localhost", httpPort, 10000));
    }

    @Test
    void httpTunnelThroughProxy() throws Exception
    {
        File binary = new File("/usr/bin/tinyproxy");
        // Without the binary the test is skipped rather than failed.
        assumeTrue(binary.canExecute(), "tinyproxy is not installed");
        int port = freePort();
        File conf = Files.createTempFile("tinyproxy", ".conf").toFile();
        conf.deleteOnExit();
        try(FileWriter w = new FileWriter(conf))
        {
            w.write("Port " + port + "\nListen 127.0.0.1\nTimeout 600\nLogLevel Critical\n");
        }
        // tinyproxy's -d keeps it in the foreground, so this process handle is the proxy itself
        // and destroy in teardown stops it.
        proxy = new ProcessBuilder(binary.getPath(), "-d", "-c", conf.getPath())
            .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Polls for up to 10 s until the proxy accepts a connection, failing early if the process
        // has already exited.
        long end = System.currentTimeMillis() + 10000;
        while(true)
        {
            try(Socket s = new Socket(LOOPBACK, port))
            {
                break;
            }
            catch(IOException e)
            {
                assertTrue(proxy.isAlive() && System.currentTimeMillis() < end, "tinyproxy did not start");
                Thread.sleep(50);
            }
        }
        // The HTTP connection reaches the server's HTTP port through the proxy on 127.0.0.1.
        loginAndChannel(new HttpConnection("localhost", httpPort, 10000, "127.0.0.1", port));
    }

    @Test
    void socks4() throws Exception
    {
        // The SOCKS tests target the server's TCP port, not the HTTP one; this one and the SOCKS 5
        // test use the two resolve modes.
        loginAndChannel(new Socks4Connection("127.0.0.1", server.getPort(), "127.0.0.1", startSocks(), "alice", 10000, SocksConnection.RESOLVE_LOCALLY));
    }

    @Test
    void socks5WithPassword() throws Exception
    {
        loginAndChannel(new Socks5Connection("127.0.0.1", server.getPort(), "127.0.0.1", startSocks(), "alice", "socks-pw", 10000, SocksConnection.RESOLVE_ON_SERVER));
    }

    @Test
    void failsOverToTheNextConnection() throws Exception
    {
        int dead = freePort();
        int socksPort = startSocks();
        // Each entry before the last fails differently: no HTTP or hybrid listener, a dead HTTP
        // proxy, a dead SOCKS 4 proxy, a wrong SOCKS 5 password, a dead direct socket. The short
        // timeouts keep each failure quick before the working HTTP connection.
        loginAndChannel(
            new HttpConnection(dead, 1000),
            new HybridPollingConnection("localhost", dead, 1000),
            new HttpConnection("localhost", httpPort, 1000, "127.0.0.1", dead),
            new Socks4Connection("127.0.0.1", server.getPort(), "127.0.0.1", dead, "alice", 1000, SocksConnection.RESOLVE_LOCALLY),
            new Socks5Connection("127.0.0.1", server.getPort(), "127.0.0.1", socksPort, "alice", "wrong", 1000, SocksConnection.RESOLVE_LOCALLY),
            new DirectSocketConnection("127.0.0.1", dead, 1000),
            new HttpConnection(httpPort, 10000));
    }
}
