package com.pelrara.sametime.communityevents;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.ServerAppService;
import com.pelrara.sametime.community.StandInTest;

/**
 * Base of the tests of server applications: beside the stand-in server and the user clients,
 * server application sessions that log in with loginAsServerApp and load the named components.
 */
public abstract class ServerApps extends StandInTest
{
    /** A server application session with these components, logged in. */
    protected CommunityClient app(String name, String... components) throws Exception
    {
        CommunityClient client = client(components);
        client.base.loginAsServerApp(name, ServerAppService.LT_SERVER_APP, name, new int[0]);
        client.take("loggedIn");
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
}
