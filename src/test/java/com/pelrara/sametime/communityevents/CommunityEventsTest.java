/*
 * Checks that a server application with the community events component hears user logins, status
 * changes, logouts, failed logins and newly announced services. Setup logs the app in as a server
 * application and waits for its component's serviceAvailable before any test runs. The test
 * subscribes to each kind of event and calls flush so the subscriptions come before the actions.
 * It then drives other clients and takes the matching callbacks in order.
 */
package com.pelrara.sametime.communityevents;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.ServerAppService;
import com.pelrara.sametime.community.ServiceEvent;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STUserStatus;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Extends ServerApps for its take that filters callbacks by event class.
 */
class CommunityEventsTest extends ServerApps
{
    CommunityClient app;
    CommunityEventsService events;
    Object listener;

    @BeforeEach
    void startEventsApp() throws Exception
    {
        app = client(CommunityEventsService.COMP_NAME);
        events = (CommunityEventsService)app.session.getCompApi(CommunityEventsService.COMP_NAME);
        // One recording listener object is cast to each of these interfaces, so every subscription
        // reports into the same app client's callbacks.
        listener = app.listener(CommunityEventsServiceListener.class, UserLoginListener.class, UserStatusListener.class,
            UserLoginFailedListener.class, ServiceAvailableListener.class, SALoginListener.class, UserOnlineListener.class);
        events.addCommunityEventsServiceListener((CommunityEventsServiceListener)listener);
        app.base.loginAsServerApp("events", ServerAppService.LT_SERVER_APP, "Events", new int[0]);
        // The class filter is needed because callbacks named serviceAvailable can also carry a
        // ServiceEvent, as flush shows; those are dropped here.
        ServerApps.take(app, "serviceAvailable", CommunityEventsServiceEvent.class);
    }

    /** The subscriptions are sent before the sense request, so the server has them when it answers. */
    void flush() throws InterruptedException
    {
        app.base.senseService(1);
        // Only a ServiceEvent answers the sense request, so a component event of the same name is
        // skipped.
        ServerApps.take(app, "serviceAvailable", ServiceEvent.class);
    }

    @Test
    void hearsLoginsStatusFailedLoginsAndServices() throws Exception
    {
        events.addUserLoginListener((UserLoginListener)listener);
        events.addUserStatusListener((UserStatusListener)listener);
        events.addUserLoginFailedListener((UserLoginFailedListener)listener);
        events.addServiceAvailableListener((ServiceAvailableListener)listener);
        flush();

        CommunityClient bob = login("bob");
        UserLoginEvent in = (UserLoginEvent)app.take("userLoggedIn");
        assertEquals("bob", in.getUserInstance().getId().getId());
        bob.base.getLogin().changeMyStatus(new STUserStatus(STUserStatus.ST_USER_STATUS_AWAY, 0, "out"));
        UserStatusEvent status;
        // Loops because bob's client may report other status changes first; only the change
        // described as "out" is checked.
        do
            status = (UserStatusEvent)app.take("userStatusChanged");
        while(!status.getStatus().getStatusDescription().equals("out"));
        assertEquals("bob", status.getUser().getId().getId());
        assertEquals(STUserStatus.ST_USER_STATUS_AWAY, status.getStatus().getStatusType());

        bob.base.logout();
        UserLoginEvent out = (UserLoginEvent)app.take("userLoggedOut");
        assertEquals(18, out.getId());
        // Comparing login ids ties the logout to the same session instance that logged in, not
        // just the same user.
        assertEquals(in.getUserInstance().getLoginId(), out.getUserInstance().getLoginId());

        // A wrong password for carol must surface as a failed login carrying the name tried and
        // the bad-login reason.
        client().base.loginByPassword("localhost", "carol", "wrong");
        UserLoginFailedEvent failed = (UserLoginFailedEvent)app.take("userLoginFailed");
        assertEquals("carol", failed.getLoginName());
        assertEquals(STError.ST_CONNECT_BAD_LOGIN, failed.getReason());

        CommunityClient other = client();
        // This app announces one service type, which comes back unchanged in servicesAvailable
        // together with the new app's user id.
        other.base.loginAsServerApp("other", ServerAppService.LT_SERVER_APP, "other", new int[] { 0x7001 });
        ServiceAvailableEvent up = (ServiceAvailableEvent)app.take("servicesAvailable");
        assertArrayEquals(new int[] { 0x7001 }, up.getServiceTypes());
        assertEquals("other", up.getLoginInfo().getId().getId());
    }
}
