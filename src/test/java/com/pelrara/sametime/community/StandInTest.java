package com.pelrara.sametime.community;

import com.pelrara.sametime.core.types.STId;

import java.io.File;
import java.util.Vector;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import stubs.community.CommunityServer;

/**
 * Base of the tests against the stand-in server: the server on a free loopback port, started before
 * each test, and the test clients; after the test the clients are closed and the server stopped. A
 * test that restarts the server assigns the new one to {@link #server}, which is then the one stopped.
 */
public abstract class StandInTest
{
    public static final STId ALICE = new STId("alice", "pelrara");
    public static final STId BOB = new STId("bob", "pelrara");
    protected CommunityServer server;
    /** The clients made by {@link #client}, in the order made. */
    protected Vector<CommunityClient> m_clients = new Vector<>();

    /** The data file the server starts with. */
    protected File dataFile() throws Exception
    {
        return new File("stubs/community.txt");
    }

    @BeforeEach
    protected void startServer() throws Exception
    {
        server = new CommunityServer(0, dataFile());
        server.start();
    }

    @AfterEach
    protected void stopAll() throws Exception
    {
        for(CommunityClient client : m_clients)
            client.close();
        server.stop();
    }

    /** A client with these components, not logged in yet. */
    protected CommunityClient client(String... components) throws Exception
    {
        CommunityClient client = new CommunityClient(server.getPort(), components);
        m_clients.add(client);
        return client;
    }

    /** Alice's client with these components, once its service is available; before runs ahead of the login. */
    protected CommunityClient aliceUp(Consumer<CommunityClient> before, String... components) throws Exception
    {
        CommunityClient client = client(components);
        before.accept(client);
        client.login("alice", "alice-pw");
        client.take("serviceAvailable");
        return client;
    }

    /** A client with these components, logged in as the user (password user-pw). */
    protected CommunityClient login(String user, String... components) throws Exception
    {
        CommunityClient client = client(components);
        client.login(user, user + "-pw");
        return client;
    }
}
