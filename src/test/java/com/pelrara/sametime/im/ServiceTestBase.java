package com.pelrara.sametime.im;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;

import java.io.File;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import stubs.community.CommunityServer;

/**
 * Runs the stand-in server for each test and logs the data file's users in to it, each in its own
 * session with the named service components loaded.
 */
public abstract class ServiceTestBase
{
    public static final STUser ALICE = new STUser(new STId("alice", "pelrara"), "Alice Archer", "");
    public static final STUser BOB = new STUser(new STId("bob", "pelrara"), "Bob Baker", "");
    public static final STUser CAROL = new STUser(new STId("carol", "pelrara"), "Carol Cooper", "");
    protected CommunityServer server;
    private Vector<CommunityClient> m_clients = new Vector<>();

    @BeforeEach
    public void startServer() throws Exception
    {
        server = new CommunityServer(0, new File("stubs/community.txt"));
        server.start();
    }

    @AfterEach
    public void stopAll() throws Exception
    {
        for(CommunityClient client : m_clients)
            client.close();
        server.stop();
    }

    /** A session with these components, logged in as the user (password: id + "-pw"). */
    protected CommunityClient login(STUser user, String... components) throws Exception
    {
        CommunityClient client = new CommunityClient(server.getPort(), components);
        m_clients.add(client);
        client.login(user.getId().getId(), user.getId().getId() + "-pw");
        return client;
    }

    /** The component of a client's session that the name gives. */
    protected static <T> T comp(CommunityClient client, String name)
    {
        return (T)client.session.getCompApi(name);
    }
}
