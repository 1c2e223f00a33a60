package com.pelrara.sametime.communityevents;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.ServerAppService;

import java.io.File;
import java.util.Vector;

import stubs.community.CommunityServer;

/**
 * Test helper: the stand-in server, user clients and server applications (sessions that log in
 * with loginAsServerApp and load the named components), all closed by {@link #close}.
 */
public class ServerApps
{
    public final CommunityServer server;
    private final Vector<CommunityClient> m_clients = new Vector<>();

    public ServerApps() throws Exception
    {
        server = new CommunityServer(0, new File("stubs/community.txt"));
        server.start();
    }

    /** A user session logged in with the user's password, "<id>-pw". */
    public CommunityClient user(String id, String... components) throws Exception
    {
        CommunityClient client = client(components);
        client.login(id, id + "-pw");
        return client;
    }

    /** A server application session with these components, logged in. */
    public CommunityClient app(String name, String... components) throws Exception
    {
        CommunityClient client = client(components);
        client.base.loginAsServerApp(name, ServerAppService.LT_SERVER_APP, name, new int[0]);
        client.take("loggedIn");
        return client;
    }

    public CommunityClient client(String... components) throws Exception
    {
        CommunityClient client = new CommunityClient(server.getPort(), components);
        m_clients.add(client);
        return client;
    }

    /** Waits for the next callback of that name whose event is of that class; others of the name are dropped. */
    public static <T> T take(CommunityClient client, String name, Class<T> type) throws InterruptedException
    {
        while(true)
        {
            Object event = client.take(name);
            if(type.isInstance(event))
                return type.cast(event);
        }
    }

    public void close() throws Exception
    {
        for(CommunityClient client : m_clients)
            client.close();
        server.stop();
    }
}
