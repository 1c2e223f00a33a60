package com.pelrara.sametime.im;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.StandInTest;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;

/**
 * The stand-in server for each test, with the data file's users as STUsers, each logged in in its
 * own session with the named service components loaded.
 */
public abstract class ServiceTestBase extends StandInTest
{
    /** The users, in place of the base's STIds of the same names. */
    public static final STUser ALICE = new STUser(new STId("alice", "pelrara"), "Alice Archer", "");
    public static final STUser BOB = new STUser(new STId("bob", "pelrara"), "Bob Baker", "");
    public static final STUser CAROL = new STUser(new STId("carol", "pelrara"), "Carol Cooper", "");

    /** A session with these components, logged in as the user (password: id + "-pw"). */
    protected CommunityClient login(STUser user, String... components) throws Exception
    {
        return login(user.getId().getId(), components);
    }

    /** The component of a client's session that the name gives. */
    protected static <T> T comp(CommunityClient client, String name)
    {
        return (T)client.session.getCompApi(name);
    }
}
