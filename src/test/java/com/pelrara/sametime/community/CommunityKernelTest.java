/*
 * Tests STBase end to end against the server started by StandInTest: logins of each kind, status,
 * name and privacy changes, awareness permissions, channels at each encryption level, one-time,
 * multicast and admin messages, and reconnect. Each test makes CommunityClient instances, drives
 * the library through them and checks the events that take returns. take waits for a named
 * callback and leaves the others queued, so a test reads events in the order it checks them. Where
 * the next step needs a server change seen first, the test adds a round trip, such as an admin
 * message or awaitPrivacy.
 */
package com.pelrara.sametime.community;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STPrivacyList;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.types.STUserStatus;

import org.junit.jupiter.api.Test;

class CommunityKernelTest extends StandInTest
{
    /**
     * Carol is also a known user who can log in, but the channel test never logs her in, so a
     * channel to her there fails.
     */
    static final STId CAROL = new STId("carol", "pelrara");

    @Test
    void passwordLoginLogoutAndRefusedLogins() throws Exception
    {
        CommunityClient alice = client();
        // Alice logs in under her display name rather than "alice"; the assertion below checks
        // that the server still gives her the id alice.
        Login login = alice.login("Alice Archer", "alice-pw");
        assertTrue(alice.base.isLoggedIn());
        assertSame(login, alice.base.getLogin());
        assertEquals(ALICE, login.getMyUserInstance().getId());
        assertEquals("standin", login.getServer().getId().getId());
        // The version is compared as one int with 30 in the high 16 bits and 25 in the low bits:
        // 30 << 16 | 25 = 1966105.
        assertTrue(login.getServerVersion() >= (30 << 16 | 25));
        alice.base.logout();
        // A logout the client asked for reports reason 0.
        assertEquals(0, ((LoginEvent)alice.take("loggedOut")).getReason());
        assertFalse(alice.base.isLoggedIn());

        // Each failed attempt ends in loggedOut with a reason and no loggedIn. A wrong password
        // and an unknown user both give the bad-login error, and the unknown token gives the
        // invalid-token error.
        alice.base.loginByPassword("localhost", "alice", "wrong");
        assertEquals(STError.ST_CONNECT_BAD_LOGIN, ((LoginEvent)alice.take("loggedOut")).getReason());
        alice.base.loginByPassword("localhost", "nobody", "alice-pw");
        assertEquals(STError.ST_CONNECT_BAD_LOGIN, ((LoginEvent)alice.take("loggedOut")).getReason());
        alice.base.loginByToken("localhost", "alice", "some-token");
        assertEquals(STError.ST_TOKEN_INVALID, ((LoginEvent)alice.take("loggedOut")).getReason());
        assertFalse(alice.base.isLoggedIn());
    }

    @Test
    void anonymousAndServerAppLoginsWithServices() throws Exception
    {
        CommunityClient guest = client();
        guest.base.loginAsAnon("localhost", "Visitor");
        Login login = ((LoginEvent)guest.take("loggedIn")).getLogin();
        assertTrue(login.getMyUserInstance().isAnon());
        assertEquals("Visitor", login.getMyUserInstance().getName());

        CommunityClient app = client();
        // The server application announces 0x7001 at login, so Bob's later sense of 0x7001 is
        // answered straight away.
        app.base.loginAsServerApp("testapp", ServerAppService.LT_SERVER_APP, "TestApp", new int[] { 0x7001 });
        assertTrue((((LoginEvent)app.take("loggedIn")).getLogin().getMyUserInstance().getLoginType() & 0x2000) != 0);

        CommunityClient bob = client();
        bob.login("bob", "bob-pw");
        // 0x7002 is sensed before any application offers it, so serviceAvailable for it comes only
        // after the serviceUp below.
        bob.base.senseService(0x7002);
        app.base.serviceUp(new int[] { 0x7002 });
        assertEquals(0x7002, ((ServiceEvent)bob.take("serviceAvailable")).getServiceType());
        bob.base.senseService(0x7001);
        assertEquals(0x7001, ((ServiceEvent)bob.take("serviceAvailable")).getServiceType());

        // A channel to an announced service type reaches the server application.
        app.acceptLevel = EncLevel.ENC_LEVEL_NONE;
        // With acceptLevel set, the application accepts inside channelReceived, and that is what
        // lets Bob's side get channelOpened.
        bob.openChannel(0x7001, EncLevel.ENC_LEVEL_NONE, "hello".getBytes(), null);
        assertEquals(0x7001, ((ChannelEvent)app.take("channelReceived")).getServiceType());
        bob.take("channelOpened");

        app.base.serviceDown(new int[] { 0x7002 });
        app.base.adminMsg("flush");  // ordered after the service down on the server
        bob.take("adminMsgReceived");
        // The sense is not repeated, and the service is now down, so opening fails with the
        // not-available error instead of reaching the application.
        bob.openChannel(0x7002, EncLevel.ENC_LEVEL_NONE, null, null);
        assertEquals(STError.ST_SERVICE_NONAVAIL, ((ChannelEvent)bob.take("channelOpenFailed")).getReason());
    }

    @Test
    void statusAndNameChangesAreConfirmed() throws Exception
    {
        CommunityClient alice = client();
        // A status set before login is the one the login starts with, as the next assertion
        // checks.
        alice.base.setLoginStatus(true, new STUserStatus(STUserStatus.ST_USER_STATUS_AWAY, 0, "lunch"));
        Login login = alice.login("alice", "alice-pw");
        assertEquals(STUserStatus.ST_USER_STATUS_AWAY, login.getMyStatus().getStatusType());
        login.changeMyStatus(new STUserStatus(STUserStatus.ST_USER_STATUS_DND, 0, "busy"));
        // The status given at login may be told first.
        MyStatusEvent status;
        do
            status = (MyStatusEvent)alice.take("myStatusChanged");
        while(status.getStatus().getStatusDescription().equals("lunch"));
        assertEquals("busy", status.getStatus().getStatusDescription());
        assertEquals(STUserStatus.ST_USER_STATUS_DND, login.getMyStatus().getStatusType());
        // A named user's name change is refused; the anonymous guest below is allowed one.
        login.changeMyUserName("Someone else");
        alice.take("changeMyNameDenied");

        CommunityClient guest = client();
        guest.base.loginAsAnon("localhost", "Visitor");
        Login guestLogin = ((LoginEvent)guest.take("loggedIn")).getLogin();
        // The guest logged in through loginAsAnon, not CommunityClient.login, so its name listener
        // has to be added by hand.
        guestLogin.addMyNameListener((MyNameListener)guest.listener);
        guestLogin.changeMyUserName("Visitor 2");
        assertEquals("Visitor 2", ((MyNameEvent)guest.take("myNameChanged")).getName());
        assertEquals("Visitor 2", guestLogin.getMyUserInstance().getName());
    }

    @Test
    void privacyListAndAwarenessPermissions() throws Exception
    {
        CommunityClient alice = client();
        Login aliceLogin = alice.login("alice", "alice-pw");
        // A list built with true is the excluding kind, as checked below; Carol is the one user on
        // it.
        STPrivacyList hidden = new STPrivacyList(true);
        hidden.addUser(new STUser(CAROL, "Carol Cooper", ""));
        aliceLogin.changeMyPrivacy(hidden);
        // The change is confirmed by the server, so awaitPrivacy waits for the myPrivacyChanged
        // that carries Carol.
        alice.awaitPrivacy(list -> list.getPeople().containsKey(CAROL));
        assertTrue(aliceLogin.getMyPrivacy().isExcluding());

        CommunityClient bob = client();
        bob.login("bob", "bob-pw");
        AwarenessPermissionManager bobPermissions = bob.base.createAwarenessPermissionManager();
        // CommunityClient registers no awareness permission listener, so only Bob's manager is
        // recorded; Alice's manager has none.
        bobPermissions.addAwarenessPermissionListener((AwarenessPermissionListener)bob.listener);
        AwarenessPermissionManager alicePermissions = alice.base.createAwarenessPermissionManager();

        STUser bobUser = new STUser(BOB, "Bob Baker", "");
        alicePermissions.requestAwarenessPermission(new STUser[] { bobUser });
        // The callback name starts with a capital, so take must be given it that way.
        AwarenessPermissionEvent request = (AwarenessPermissionEvent)bob.take("AwarenessPermissionRequest");
        assertEquals(ALICE, request.getRequestors()[0].getId());
        bob.awaitPrivacy(list -> list.getRequestors().containsKey(ALICE)); // the manager acts on known requestors only
        bobPermissions.acceptAwarenessPermissionRequest(request.getRequestors()[0]);
        // Accepting takes Alice off the requestors and puts her among Bob's people. Declining
        // Carol below takes her off without adding her.
        STPrivacyList bobPrivacy = bob.awaitPrivacy(list -> !list.getRequestors().containsKey(ALICE));
        assertTrue(bobPrivacy.getPeople().containsKey(ALICE));

        CommunityClient carol = client();
        carol.login("carol", "carol-pw");
        // Carol's manager is used once, with no listener, since only Bob's side is checked.
        carol.base.createAwarenessPermissionManager().requestAwarenessPermission(new STUser[] { bobUser });
        request = (AwarenessPermissionEvent)bob.take("AwarenessPermissionRequest");
        assertEquals(CAROL, request.getRequestors()[0].getId());
        bob.awaitPrivacy(list -> list.getRequestors().containsKey(CAROL));
        bobPermissions.declineAwarenessPermissionRequest(request.getRequestors()[0]);
        bobPrivacy = bob.awaitPrivacy(list -> !list.getRequestors().containsKey(CAROL));
        assertFalse(bobPrivacy.getPeople().containsKey(CAROL));
    }

    @Test
    void channelsBetweenUsersAtEachEncryptionLevel() throws Exception
    {
        CommunityClient alice = client();
        alice.login("alice", "alice-pw");
        CommunityClient bob = client();
        bob.login("bob", "bob-pw");
        EncLevel levels[] = { EncLevel.ENC_LEVEL_NONE, EncLevel.ENC_LEVEL_RC2_40, EncLevel.ENC_LEVEL_RC2_128 };
        for(int i = 0; i < levels.length; i++)
        {
            // Bob accepts at the level Alice asked for. After the handshake, at NONE the channel
            // is not RC2/128; at each RC2 level it is.
            bob.acceptLevel = levels[i];
            Channel channel = alice.openChannel(0x1000, levels[i], "create".getBytes(), BOB);
            ChannelEvent received = (ChannelEvent)bob.take("channelReceived");
            assertEquals(ALICE, received.getRemoteInfo().getId());
            assertArrayEquals("create".getBytes(), received.getData());
            alice.take("channelOpened");
            // The acceptor picks the strongest method offered at or above the level asked for.
            assertEquals(i > 0, channel.getEncLevel().isEqual(EncLevel.ENC_LEVEL_RC2_128));
            Channel bobEnd = received.getChannel();

            // The last argument asks for encryption only when the channel was opened with an RC2
            // level.
            channel.sendMsg((short)1, "to bob".getBytes(), levels[i] != EncLevel.ENC_LEVEL_NONE);
            ChannelEvent msg = (ChannelEvent)bob.take("channelMsgReceived");
            assertEquals(1, msg.getMessageType());
            assertArrayEquals("to bob".getBytes(), msg.getData());
            bobEnd.sendMsg((short)2, "to alice".getBytes(), levels[i] != EncLevel.ENC_LEVEL_NONE);
            assertArrayEquals("to alice".getBytes(), ((ChannelEvent)alice.take("channelMsgReceived")).getData());

            (i % 2 == 0 ? bobEnd : channel).close(0, null);
            // The closing end alternates: Bob's for i = 0 and 2, Alice's for i = 1. Both ends
            // report channelClosed either way.
            alice.take("channelClosed");
            bob.take("channelClosed");
            assertFalse(channel.isOpen() || bobEnd.isOpen());
        }

        // When a user logs out, the other ends of that user's channels are closed.
        bob.acceptLevel = EncLevel.ENC_LEVEL_NONE;
        Channel open = alice.openChannel(0x1000, EncLevel.ENC_LEVEL_NONE, null, BOB);
        alice.take("channelOpened");
        // Bob's logout closes Alice's end through the server, with no close call from either side.
        bob.base.logout();
        alice.take("channelClosed");
        assertFalse(open.isOpen());

        // A channel to a user who is not logged in fails to open.
        alice.openChannel(0x1000, EncLevel.ENC_LEVEL_NONE, null, CAROL);
        // Carol has no client in this test, so the server reports the user as not found.
        assertEquals(STError.ST_USER_NOT_FOUND, ((ChannelEvent)alice.take("channelOpenFailed")).getReason());
    }

    @Test
    void oneTimeMessagesMultiCastAndAdminMessages() throws Exception
    {
        CommunityClient alice = client();
        alice.login("alice", "alice-pw");
        CommunityClient bob = client();
        Login bobLogin = bob.login("bob", "bob-pw");
        CommunityClient carol = client();
        Login carolLogin = carol.login("carol", "carol-pw");

        alice.base.sendOTM(7, BOB, 0x1000, 1, 1, (short)3, "once".getBytes());
        OTMEvent otm = (OTMEvent)bob.take("otmRecieved");
        assertEquals(ALICE, otm.getPartyId());
        assertArrayEquals("once".getBytes(), otm.getData());
        // Bob denies with his own reason 0x42, and Alice receives it unchanged in sendOTMDenied.
        bob.base.denyOTM(otm.getReqId().intValue(), otm.getPartyId(), 0x42);
        OTMEvent denied = (OTMEvent)alice.take("sendOTMDenied");
        assertEquals(0x42, denied.getReason());
        alice.base.sendOTM(8, new STId("nobody", "pelrara"), 0x1000, 1, 1, (short)3, null);
        // A message to an unknown user is denied by the server itself, with the user-not-found
        // error.
        assertEquals(STError.ST_USER_NOT_FOUND, ((OTMEvent)alice.take("sendOTMDenied")).getReason());

        // The recipients mix Bob's user instance from his login with a bare STUser for Carol; both
        // receive the same multicast.
        alice.base.sendMultiCast(new STObject[] { bobLogin.getMyUserInstance(), new STUser(CAROL, "", "") },
            (short)9, "to many".getBytes());
        for(CommunityClient to : new CommunityClient[] { bob, carol })
        {
            MultiCastEvent multi = (MultiCastEvent)to.take("multiCastReceived");
            assertEquals(ALICE, multi.getSender().getId());
            assertEquals(9, multi.getType());
            assertArrayEquals("to many".getBytes(), multi.getData());
        }

        CommunityClient app = client();
        // This application announces no services; its admin message reaches all three logged-in
        // users.
        app.base.loginAsServerApp("adminapp", ServerAppService.LT_SERVER_APP, "AdminApp", null);
        app.take("loggedIn");
        app.base.adminMsg("server going down");
        for(CommunityClient to : new CommunityClient[] { alice, bob, carol })
            assertEquals("server going down", ((AdminMsgEvent)to.take("adminMsgReceived")).getMsgText());
    }

    @Test
    void automaticReconnectAfterTheConnectionDrops() throws Exception
    {
        CommunityClient alice = client();
        // Reconnect is set before login. After the server drops the socket, loggedOut reports that
        // a reconnect is under way, with the network error as the reason, and a new loggedIn
        // follows without calling login again.
        alice.base.enableAutomaticReconnect(3, 200);
        alice.login("alice", "alice-pw");
        server.dropConnections();
        LoginEvent out = (LoginEvent)alice.take("loggedOut");
        assertTrue(out.isReconnecting());
        assertEquals(STError.ST_NETWORK_ERROR, out.getReason());
        // This loggedIn brings a new Login object; the status, name and privacy listeners from
        // login() were added to the earlier one.
        LoginEvent in = (LoginEvent)alice.take("loggedIn");
        assertEquals(ALICE, in.getLogin().getMyUserInstance().getId());
        assertTrue(alice.base.isLoggedIn());
    }
}
