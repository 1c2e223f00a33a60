/*
 * Locates users and groups and asks for online alerts through an OnlineDirectoryService in a
 * server application session named locator. A single recording listener serves the locate, alert
 * and service listener types, so events are told apart only by name and order. startApp waits for
 * serviceAvailable before any request is made. The second test shows that looking up an unknown
 * user fails both that locate and an alert still pending for another user.
 */
package com.pelrara.sametime.onlinedirectory;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.communityevents.ServerApps;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OnlineDirectoryTest extends ServerApps
{
    /**
     * The events are checked with assertSame against these exact objects, so each request must
     * pass them, not copies.
     */
    static final STUser BOB = new STUser(new STId("bob", "pelrara"), "Bob Baker", "");
    static final STUser CAROL = new STUser(new STId("carol", "pelrara"), "Carol Cooper", "");
    CommunityClient app;
    OnlineDirectoryService directory;
    /**
     * One recorder implements all three listener interfaces and is cast to whichever one a call
     * needs.
     */
    Object listener;

    @BeforeEach
    void startApp() throws Exception
    {
        app = app("locator", OnlineDirectoryService.COMP_NAME);
        directory = (OnlineDirectoryService)app.session.getCompApi(OnlineDirectoryService.COMP_NAME);
        listener = app.listener(LocateListener.class, AlertListener.class, OnlineDirectoryServiceListener.class);
        directory.addOnlineDirectoryServiceListener((OnlineDirectoryServiceListener)listener);
        // Every test starts only after the service has said it is available, as the next assert
        // confirms.
        ServerApps.take(app, "serviceAvailable", OnlineDirectoryServiceEvent.class);
        assertTrue(directory.isServiceAvailable());
    }

    LocateEvent locate(Locator locator, STUser user) throws InterruptedException
    {
        locator.locateUser(user);
        return (LocateEvent)app.take("userLocated");
    }

    @Test
    void locatesUsersAndAlertsWhenOnline() throws Exception
    {
        login("bob");
        Locator locator = directory.createLocator();
        locator.addLocateListener((LocateListener)listener);
        LocateEvent bob = locate(locator, BOB);
        assertSame(locator, bob.getSource());
        assertSame(BOB, bob.getUser());
        assertTrue(bob.getLocatedUser().isOnline());
        // An online user reports its server's id, while offline Carol reports an empty id.
        assertEquals("standin", bob.getLocatedUser().getServerId().getId());
        LocateEvent carol = locate(locator, CAROL);
        assertFalse(carol.getLocatedUser().isOnline());
        assertEquals("", carol.getLocatedUser().getServerId().getId());
        STGroup leads = new STGroup(new STId("leads", "pelrara"), "Team Leads", "");
        locator.locateGroup(leads); // carol and the nested group devs: alice and bob
        LocateEvent group = (LocateEvent)app.take("groupLocated");
        assertSame(leads, group.getGroup());
        // The three located users are carol plus alice and bob from devs; the online check relies
        // on the order the server lists them.
        assertEquals(3, group.getLocatedUsers().length);
        assertTrue(group.getLocatedUsers()[2].isOnline());

        Alerter alerter = directory.createAlerter();
        alerter.addAlertListener((AlertListener)listener);
        alerter.alertWhenOnline(CAROL);
        locate(locator, CAROL); // the alert request is on the server before carol logs in
        // Carol's login answers the alert made above, and userOnline names the same Alerter and
        // STUser.
        login("carol");
        AlertEvent online = (AlertEvent)app.take("userOnline");
        assertSame(alerter, online.getSource());
        assertSame(CAROL, online.getUser());
        assertEquals(CAROL.getId(), online.getLocatedUser().getUserId());
        assertTrue(online.getLocatedUser().isOnline());
    }

    @Test
    void unknownUserFailsEveryPendingRequest() throws Exception
    {
        Alerter alerter = directory.createAlerter();
        alerter.addAlertListener((AlertListener)listener);
        // Bob never logs in here, so this alert stays pending.
        alerter.alertWhenOnline(BOB);
        Locator locator = directory.createLocator();
        locator.addLocateListener((LocateListener)listener);
        STUser nobody = new STUser(new STId("nobody", "pelrara"), "Nobody", "");
        // The unknown user fails this locate with ST_USER_NOT_FOUND, and the pending alert for Bob
        // fails with the same reason.
        locator.locateUser(nobody);
        LocateEvent failed = (LocateEvent)app.take("locateFailed");
        assertSame(nobody, failed.getUser());
        assertEquals(STError.ST_USER_NOT_FOUND, failed.getReason());
        AlertEvent alertFailed = (AlertEvent)app.take("alertFailed");
        assertSame(BOB, alertFailed.getUser());
        assertEquals(STError.ST_USER_NOT_FOUND, alertFailed.getReason());
    }
}
