/*
 * Tests the awareness service in logged-in sessions: watching a user's and a group's status,
 * publishing and filtering attributes, and that a removed attribute stays removed across a
 * reconnect. Each test logs clients in, registers the client's recording listeners on the service
 * or on a watch list, then takes the recorded events by callback name in the order they arrived.
 * The status helpers take one status event at a time and insist it names a single watched user,
 * skipping events until the wanted status type when earlier ones may come first.
 */
package com.pelrara.sametime.awareness;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.StandInTest;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;

import org.junit.jupiter.api.Test;

class AwarenessTest extends StandInTest
{
    static final String COMP = "com.pelrara.sametime.awareness.AwarenessComp";
    /**
     * Bob as a user object, the form a watch list and findUserStatus take.
     */
    static final STUser BOB_USER = new STUser(BOB, "Bob Baker", "");

    static AwarenessService awareness(CommunityClient client) throws InterruptedException
    {
        AwarenessService service = (AwarenessService)client.session.getCompApi(COMP);
        service.addAwarenessServiceListener((AwarenessServiceListener)client.listener(AwarenessServiceListener.class));
        service.addMyAttributeListener((MyAttributeListener)client.listener(MyAttributeListener.class));
        // Waits for serviceAvailable only when the service is not up yet, so an already available
        // service is not waited on.
        if(!service.isServiceAvailable())
            client.take("serviceAvailable");
        return service;
    }

    static WatchList watch(CommunityClient client, AwarenessService service)
    {
        WatchList list = service.createWatchList();
        list.addStatusListener((StatusListener)client.listener(StatusListener.class));
        list.addAttrListener((AttributeListener)client.listener(AttributeListener.class));
        return list;
    }

    static STWatchedUser status(CommunityClient client) throws InterruptedException
    {
        // Each status event must carry exactly one watched user; a batch of several fails the
        // assertion.
        STWatchedUser users[] = ((StatusEvent)client.take("userStatusChanged")).getWatchedUsers();
        assertEquals(1, users.length);
        return users[0];
    }

    /** The next status of this type; a status the login gave may be told first. */
    static STWatchedUser status(CommunityClient client, short type) throws InterruptedException
    {
        STWatchedUser user;
        do
            user = status(client);
        while(user.getStatus().getStatusType() != type);
        return user;
    }

    @Test
    void presenceOfAWatchedUserAndAGroup() throws Exception
    {
        CommunityClient alice = login("alice", COMP);
        AwarenessService service = awareness(alice);
        WatchList list = watch(alice, service);
        list.addItem(BOB_USER);
        // Bob has not logged in yet, so his first status is offline.
        assertEquals(STUserStatus.ST_USER_STATUS_OFFLINE, status(alice).getStatus().getStatusType());

        CommunityClient bob = login("bob");
        // Bob's login may bring several status events; the helper skips to the active one.
        assertEquals(BOB, status(alice, STUserStatus.ST_USER_STATUS_ACTIVE).getId());
        bob.base.getLogin().changeMyStatus(new STUserStatus(STUserStatus.ST_USER_STATUS_AWAY, 0, "lunch"));
        assertEquals("lunch", status(alice, STUserStatus.ST_USER_STATUS_AWAY).getStatus().getStatusDescription());
        assertEquals(STUserStatus.ST_USER_STATUS_AWAY, service.findUserStatus(BOB_USER).getStatusType());
        bob.base.logout();
        status(alice, STUserStatus.ST_USER_STATUS_OFFLINE);

        STGroup devs = new STGroup(new STId("devs", "pelrara"), "Developers", "");
        list.addItem(devs);
        // Adding the group yields one status event per member, expected Alice first and then Bob,
        // each tagged with the group.
        STWatchedUser first = status(alice), second = status(alice);
        assertEquals(devs, first.getGroup());
        assertEquals(devs, second.getGroup());
        assertEquals(ALICE, first.getId());
        assertEquals(STUserStatus.ST_USER_STATUS_ACTIVE, first.getStatus().getStatusType());
        assertEquals(BOB, second.getId());
    }

    @Test
    void attributesOfAWatchedUserAndTheirContent() throws Exception
    {
        CommunityClient alice = login("alice", COMP), bob = login("bob", COMP);
        AwarenessService aliceService = awareness(alice), bobService = awareness(bob);
        // Alice filters to keys 9002 and 9100, so changes to Bob's other keys are not passed to
        // her.
        aliceService.setAttrFilter(new int[] { 9002, 9100 });
        WatchList list = watch(alice, aliceService);
        list.addItem(BOB_USER);
        status(alice);

        bobService.changeMyAttr(new STExtendedAttribute(9003, true)); // not in alice's filter
        bobService.changeMyAttr(new STExtendedAttribute(9002, true));
        // Bob hears his own changes for both keys, filtered or not, in the order he made them.
        assertEquals(9003, ((AttributeEvent)bob.take("myAttrChanged")).getAttribute().getKey());
        assertEquals(9002, ((AttributeEvent)bob.take("myAttrChanged")).getAttribute().getKey());
        // The first attrChanged Alice takes is already for 9002, which shows the 9003 change was
        // filtered out.
        AttributeEvent changed = (AttributeEvent)alice.take("attrChanged");
        assertEquals(9002, changed.getAttributeList()[0].getKey());
        assertEquals(BOB, changed.getWatchedObject().getId());
        assertTrue(changed.getAttributeList()[0].getBoolean());
        bobService.removeMyAttr(9002);
        assertEquals(9002, ((AttributeEvent)bob.take("myAttrRemoved")).getAttributeKey());
        assertEquals(9002, ((AttributeEvent)alice.take("attrRemoved")).getAttributeKey());
        list.queryAttributeContent(BOB_USER, 9002);
        // Querying the content of a removed attribute fails with an event naming the key.
        assertEquals(9002, ((AttributeEvent)alice.take("queryAttrContentFailed")).getAttributeKey());

        // A 500-character value: Alice's change event carries it with no string content, and she
        // gets the content only by querying.
        String large = "x".repeat(500);
        bobService.changeMyAttr(new STExtendedAttribute(9100, large));
        bob.take("myAttrChanged");
        assertNull(((AttributeEvent)alice.take("attrChanged")).getAttributeList()[0].getString());
        list.queryAttributeContent(BOB_USER, 9100);
        assertEquals(large, ((AttributeEvent)alice.take("attrContentQueried")).getAttribute().getString());
    }

    @Test
    void aRemovedAttributeIsNotPublishedAgainOnReconnect() throws Exception
    {
        CommunityClient bob = login("bob", COMP);
        AwarenessService service = awareness(bob);
        WatchList list = watch(bob, service);
        list.addItem(new STUser(ALICE, "Alice Archer", "")); // a watch makes the reconnect resend
        // Waits for Alice's first status, so the watch is in place before the attribute changes.
        status(bob);
        service.changeMyAttr(new STExtendedAttribute(9002, true));
        assertEquals(9002, ((AttributeEvent)bob.take("myAttrChanged")).getAttribute().getKey());
        service.removeMyAttr(9002);
        assertEquals(9002, ((AttributeEvent)bob.take("myAttrRemoved")).getAttributeKey());

        // The same client logs out and back in; the service object taken before is used again
        // after the reconnect.
        bob.base.logout();
        bob.take("loggedOut");
        bob.login("bob", "bob-pw");
        while(!(bob.take("serviceAvailable") instanceof AwarenessServiceEvent)) // the kernel's own is told too
            ;
        service.changeMyAttr(new STExtendedAttribute(9100, true));
        // The next own-attribute event is for 9100 rather than a republished 9002.
        assertEquals(9100, ((AttributeEvent)bob.take("myAttrChanged")).getAttribute().getKey());
    }
}
