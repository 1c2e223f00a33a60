package com.pelrara.sametime.awareness;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.core.types.STId;

import java.io.File;
import java.util.Vector;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import stubs.community.CommunityServer;

/**
 * Base of the service tests: a stand-in server on a free loopback port and the test clients, all
 * closed after each test.
 */
public abstract class StandInTest
{
    public static final STId ALICE = new STId("alice", "pelrara");
    public static final STId BOB = new STId("bob", "pelrara");
    protected CommunityServer server;
    private Vector<CommunityClient> m_clients = new Vector<>();

    @BeforeEach
    void startServer() throws Exception
    {
        server = new CommunityServer(0, new File("stubs/community.txt"));
        server.start();
    }

    @AfterEach
    void stopAll() throws Exception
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
