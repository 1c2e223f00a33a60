/*
 * Drives three clients through one conference. Alice creates it and invites bob and carol, who
 * join; she then sends text to all, bob leaves, bob declines a second invitation, and an
 * invitation to a user who never logged in comes back declined. Each client's ConfListener is a
 * proxy that records the whole argument array, so take returns that array and the assertions index
 * into it by position. Clients are numbered in login order, and inviteAndJoin relies on that
 * numbering.
 */
package com.pelrara.sametime.conf;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.StandInTest;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STUserInstance;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

/**
 * Conferences through ConfComp loaded by name, against the stand-in server's conference service.
 */
class ConferenceTest extends StandInTest
{
    /** A logged-in client whose ConfListener records each call with all its arguments. */
    ConfService conf(String id) throws Exception
    {
        CommunityClient client = login(id, ConfService.COMP_NAME);
        ConfService conf = (ConfService)client.session.getCompApi(ConfService.COMP_NAME);
        // Wrapping args as a single element makes the recorded event the whole argument array,
        // which take casts back to Object[].
        conf.addConfListener((ConfListener)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { ConfListener.class }, (p, m, args) -> client.invoke(p, m, new Object[] { args })));
        return conf;
    }

    Object[] take(int client, String name) throws Exception
    {
        // The index is the client's position in login order: 0 alice, 1 bob, 2 carol.
        return (Object[])m_clients.get(client).take(name);
    }

    STLoginId loginId(int client)
    {
        // The login id names one logged-in instance, so comparing it tells two sessions of the
        // same user apart.
        return m_clients.get(client).base.getLogin().getMyUserInstance().getLoginId();
    }

    /** Invites the user and has it join; returns its conference id. */
    Integer inviteAndJoin(ConfService from, Integer confId, int client, STId user) throws Exception
    {
        from.inviteToConference(confId, user, user.getId(), null, "join us");
        Object[] invited = take(client, "invitedToConference");
        assertEquals("talk", ((ConfInfo)invited[1]).getName());
        assertEquals(loginId(0), ((STUserInstance)invited[2]).getLoginId());
        assertEquals("join us", invited[5]);
        ((ConfService)m_clients.get(client).session.getCompApi(ConfService.COMP_NAME)).joinToConference((Integer)invited[0]);
        // Every earlier client is already a member, so the member list has client + 1 entries: two
        // when bob (1) joins, three when carol (2) joins.
        assertEquals(client + 1, ((STUserInstance[])take(client, "conferenceCreated")[3]).length);
        // Each member who joined before, clients 0 to client - 1, is told that the newcomer
        // entered.
        for(int i = 0; i < client; i++)
            assertEquals(loginId(client), ((STUserInstance)take(i, "userEntered")[1]).getLoginId());
        // The id from the invitation is what the invitee uses in its own later calls, as bob does
        // with destroyConference.
        return (Integer)invited[0];
    }

    @Test
    void inviteJoinTalkLeaveAndDecline() throws Exception
    {
        ConfService alice = conf("alice");
        ConfService bob = conf("bob");
        conf("carol");
        // The creator is notified with the same id and is the only member at first.
        Integer confId = alice.createConference(new ConfInfo("talk", "Talk"), EncLevel.ENC_LEVEL_NONE);
        Object[] created = take(0, "conferenceCreated");
        assertEquals(confId, created[0]);
        assertEquals(1, ((STUserInstance[])created[3]).length);

        Integer bobConf = inviteAndJoin(alice, confId, 1, new STId("bob", "pelrara"));
        inviteAndJoin(alice, confId, 2, new STId("carol", "pelrara"));

        alice.sendText(confId, false, "hello all");
        // The sender also receives its own text, so all three clients, alice as client 0 included,
        // are checked.
        for(int i = 0; i < 3; i++)
        {
            Object[] text = take(i, "textReceived");
            assertEquals(loginId(0), text[2]);
            assertEquals("hello all", text[3]);
        }

        // Bob leaving is reported as userLeft to the two members who remain, alice and carol.
        bob.destroyConference(bobConf);
        assertEquals(loginId(1), take(0, "userLeft")[1]);
        assertEquals(loginId(1), take(2, "userLeft")[1]);

        alice.inviteToConference(confId, new STId("bob", "pelrara"), "bob", null, "again?");
        // The reason bob gives is handed back to alice unchanged in invitationDeclined.
        bob.declineInvitation((Integer)take(1, "invitedToConference")[0], STError.ST_USER_DO_NOT_DISTURB);
        Object[] declined = take(0, "invitationDeclined");
        assertEquals(confId, declined[0]);
        assertEquals(loginId(1), ((STUserInstance)declined[1]).getLoginId());
        assertEquals(STError.ST_USER_DO_NOT_DISTURB, declined[2]);

        // Dan never logs in, so the decline comes without his action and carries
        // ST_USER_NOT_FOUND.
        alice.inviteToConference(confId, new STId("dan", "pelrara"), "dan", null, "not logged in");
        declined = take(0, "invitationDeclined");
        assertEquals("dan", ((STUserInstance)declined[1]).getId().getId());
        assertEquals(STError.ST_USER_NOT_FOUND, declined[2]);
    }
}
