/*
 * Runs server applications beside user sessions. admin starts an application with the places admin
 * component, logs it in as a server app, and waits for serviceAvailable. provider starts an
 * application that serves activity type QUIZ and waits for loggedIn. Users enter places through
 * enter, which waits until entered. The tests follow the admin through place creation, listing,
 * updates and destruction, and check the failures for taken or missing places. They also follow a
 * provider that is called in when a user adds QUIZ, then accepts or declines, and talks with the
 * members. admin or provider sets the app and rec fields, so each test calls one of them first.
 */
package com.pelrara.sametime.placessa;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.ServerAppService;
import com.pelrara.sametime.communityevents.ServerApps;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.places.MyMsgListener;
import com.pelrara.sametime.places.MyselfEvent;

import org.junit.jupiter.api.Test;

/**
 * Server applications with PlacesAdminComp or ActivityComp loaded by name, beside user sessions
 * with the client places component, against the stand-in places service.
 */
class PlacesSATest extends ServerApps
{
    /**
     * The activity type the provider registers at login, and the type users add to call it in.
     */
    static final int QUIZ = 0x7301;
    CommunityClient app;
    /**
     * One recorder implementing every interface passed to admin or provider; it is cast to each
     * listener type in turn.
     */
    Object rec;

    /** A user session that enters a place (mode 0 creates it, 1 joins it) and waits until it is in. */
    com.pelrara.sametime.places.Place enter(CommunityClient user, String name, int mode) throws Exception
    {
        // The client-side places types are written in full because this package has its own Place,
        // PlaceListener and event classes.
        com.pelrara.sametime.places.PlacesService places = (com.pelrara.sametime.places.PlacesService)
            user.session.getCompApi(com.pelrara.sametime.places.PlacesService.COMP_NAME);
        com.pelrara.sametime.places.Place place = places.createPlace(name, name, EncLevel.ENC_LEVEL_NONE, 0, (short)0);
        place.addPlaceListener((com.pelrara.sametime.places.PlaceListener)user.listener(
            com.pelrara.sametime.places.PlaceListener.class));
        place.enter("", (short)mode, false);
        user.take("entered");
        return place;
    }

    CommunityClient user(String id) throws Exception
    {
        return login(id, com.pelrara.sametime.places.PlacesService.COMP_NAME);
    }

    /** Starts the admin application, its listener recording these interfaces, and waits for the service. */
    PlacesAdminService admin(Class... types) throws Exception
    {
        app = client(PlacesAdminService.COMP_NAME);
        rec = app.listener(types);
        PlacesAdminService admin = (PlacesAdminService)app.session.getCompApi(PlacesAdminService.COMP_NAME);
        admin.addPlacesAdminListener((PlacesAdminListener)rec);
        // The admin logs in as a server app with no activity types.
        app.base.loginAsServerApp("admin", ServerAppService.LT_SERVER_APP, "admin", new int[0]);
        // The event class picks the admin's serviceAvailable event for this take.
        ServerApps.take(app, "serviceAvailable", PlacesAdminEvent.class);
        return admin;
    }

    /** Starts the application serving the QUIZ activity, its listener recording these interfaces. */
    ActivityService provider(Class... types) throws Exception
    {
        app = client(ActivityService.COMP_NAME);
        rec = app.listener(types);
        ActivityService activities = (ActivityService)app.session.getCompApi(ActivityService.COMP_NAME);
        activities.addActivityServiceListener((ActivityServiceListener)rec);
        // Passing QUIZ here makes this application the one asked when a user adds that activity.
        app.base.loginAsServerApp("quiz", ServerAppService.LT_SERVER_APP, "quiz", new int[] { QUIZ });
        app.take("loggedIn");
        return activities;
    }

    @Test
    void adminCreatesListsAndDestroysPlacesAndSeesUsersComeAndGo() throws Exception
    {
        PlacesAdminService admin = admin(PlacesAdminListener.class, PlacesDirectoryListener.class);
        assertTrue(admin.isServiceAvailable());

        CommunityClient alice = user("alice");
        com.pelrara.sametime.places.Place lobby = enter(alice, "lobby", 0);
        // A directory listener added after lobby exists first gets a placesCreated snapshot, which
        // lists lobby with Alice as its one user.
        admin.addPlacesDirectoryListener((PlacesDirectoryListener)rec);
        PlaceInfo[] listed = ((PlacesDirectoryEvent)app.take("placesCreated")).getCreatedPlaces();
        assertEquals(1, listed.length);
        assertEquals("lobby", listed[0].getName());
        assertEquals(1, listed[0].getUserCount());

        // The persistent hall, of type 5, gives the admin placeCreated and the directory
        // placesCreated for hall alone, with no users.
        admin.createPersistentPlace("hall", "The hall", 5, "", EncLevel.ENC_LEVEL_NONE);
        PlacesAdminEvent created = (PlacesAdminEvent)app.take("placeCreated");
        assertEquals("hall", created.getPlaceName());
        assertEquals(5, created.getPlaceType());
        PlaceInfo hall = ((PlacesDirectoryEvent)app.take("placesCreated")).getCreatedPlaces()[0];
        assertEquals("hall", hall.getName());
        assertEquals(0, hall.getUserCount());

        CommunityClient bob = user("bob");
        com.pelrara.sametime.places.Place inHall = enter(bob, "hall", 1);
        // The directory updates the same PlaceInfo object it listed, so its user count goes from 1
        // back to 0.
        assertSame(hall, ((PlacesDirectoryEvent)app.take("placeUpdated")).getUpdatedPlace());
        assertEquals(1, hall.getUserCount());
        inHall.close();
        app.take("placeUpdated");
        assertEquals(0, hall.getUserCount());
        lobby.close();
        // Lobby is destroyed once Alice leaves, while the persistent hall stayed listed with zero
        // users.
        assertEquals("lobby", ServerApps.take(app, "placeDestroyed", PlacesDirectoryEvent.class).getDestroyedPlaceName());

        admin.destroyPlace("hall", 5); // the directory hears it before the reply comes
        assertEquals("hall", ((PlacesDirectoryEvent)app.take("placeDestroyed")).getDestroyedPlaceName());
        assertEquals("hall", ((PlacesAdminEvent)app.take("placeDestroyed")).getPlaceName());
    }

    @Test
    void placesWhoseNameAndTypeRunTogetherStayApartInTheDirectory() throws Exception
    {
        // hall1 with type 5 and hall with type 15 run together to the same text, yet the directory
        // must list two places.
        PlacesAdminService admin = admin(PlacesAdminListener.class, PlacesDirectoryListener.class);
        admin.createPersistentPlace("hall1", "Hall one", 5, "", EncLevel.ENC_LEVEL_NONE);
        app.take("placeCreated");
        admin.createPersistentPlace("hall", "Hall", 15, "", EncLevel.ENC_LEVEL_NONE);
        app.take("placeCreated");
        admin.addPlacesDirectoryListener((PlacesDirectoryListener)rec);
        assertEquals(2, ((PlacesDirectoryEvent)app.take("placesCreated")).getCreatedPlaces().length);
        // a later listener gets its snapshot from the places the directory keeps
        admin.addPlacesDirectoryListener((PlacesDirectoryListener)app.listener(PlacesDirectoryListener.class));
        assertEquals(2, ((PlacesDirectoryEvent)app.take("placesCreated")).getCreatedPlaces().length);
    }

    @Test
    void adminRequestsOnTakenOrMissingPlacesFailAndDestroyingEmptiesAPlace() throws Exception
    {
        PlacesAdminService admin = admin(PlacesAdminListener.class);

        CommunityClient alice = user("alice");
        com.pelrara.sametime.places.Place room = enter(alice, "room", 0);
        // Alice's room already exists, so creating a persistent place of that name fails.
        admin.createPersistentPlace("room", "Room", 0, "", EncLevel.ENC_LEVEL_NONE);
        assertEquals(STError.ST_ERROR_PLC_ALREADY_EXISTS, ((PlacesAdminEvent)app.take("createPersistentPlaceFailed")).getReason());
        admin.destroyPlace("nowhere", 0);
        assertEquals(STError.ST_ERROR_PLC_NOT_EXIST, ((PlacesAdminEvent)app.take("destroyPlaceFailed")).getReason());

        // Destroying an occupied place sends Alice left, and she is no longer in it.
        admin.destroyPlace("room", 0);
        ServerApps.take(app, "placeDestroyed", PlacesAdminEvent.class);
        alice.take("left");
        assertFalse(room.isInPlace());
    }

    @Test
    void providerJoinsAPlaceAsTheActivityAUserAddedAndTalksWithItsMembers() throws Exception
    {
        ActivityService activities = provider(ActivityServiceListener.class, PlaceListener.class, SectionListener.class,
            IncomingMessageListener.class);

        CommunityClient alice = user("alice");
        com.pelrara.sametime.places.Place room = enter(alice, "room", 0);
        room.getMyselfInPlace().addMyMsgListener((MyMsgListener)alice.listener(MyMsgListener.class));
        // Adding QUIZ with data { 7 } sends the provider activityRequested, carrying the type, the
        // data and the place.
        room.addActivity(QUIZ, new byte[] { 7 });
        ActivityServiceEvent requested = (ActivityServiceEvent)app.take("activityRequested");
        MyActivity mine = requested.getMyActivity();
        Place place = requested.getPlace();
        assertEquals("room", place.getName());
        assertEquals(QUIZ, mine.getActivityType());
        assertArrayEquals(new byte[] { 7 }, mine.getActivityData());
        // Listeners are attached before acceptActivity, so the events that follow joining are
        // recorded.
        place.addPlaceListener((PlaceListener)rec);
        mine.addIncomingMessageListener((IncomingMessageListener)rec);
        // Once it accepts, the provider hears activityAdded for its own MyActivity, then three
        // sectionAdded events, then Alice in usersEntered.
        activities.acceptActivity(mine, new byte[0]);

        assertSame(mine, ((PlaceEvent)app.take("activityAdded")).getActivity());
        for(int i = 0; i < 3; i++)
            ((PlaceEvent)app.take("sectionAdded")).getSection().addSectionListener((SectionListener)rec);
        assertEquals("alice", ((SectionEvent)app.take("usersEntered")).getEnteredUsers()[0].getId().getId());

        place.queryAttribute(7); // neither attribute is set: one failure each
        place.queryAttribute(8);
        PlaceMemberEvent missing = (PlaceMemberEvent)app.take("queryAttributeFailed");
        assertEquals(7, missing.getAttributeKey());
        assertEquals(STError.ST_ERROR_PLC_ATTR_NOT_EXIST, missing.getReason());
        assertEquals(8, ((PlaceMemberEvent)app.take("queryAttributeFailed")).getAttributeKey());

        // The provider's text reaches Alice, and its sender is the Activity object from Alice's
        // activityAdded event.
        place.sendText("welcome");
        MyselfEvent welcome = (MyselfEvent)alice.take("textReceived");
        assertEquals("welcome", welcome.getText());
        com.pelrara.sametime.places.Activity quiz =
            ((com.pelrara.sametime.places.PlaceEvent)alice.take("activityAdded")).getActivity();
        assertSame(quiz, welcome.getSender());
        // Alice answers through that Activity, and the provider gets the text from Alice,
        // addressed to its MyActivity.
        quiz.sendText("42");
        MessageEvent answer = (MessageEvent)app.take("textReceived");
        assertEquals("42", answer.getText());
        assertEquals("alice", ((UserInPlace)answer.getSender()).getId().getId());
        assertSame(mine, answer.getReceiver());

        CommunityClient bob = user("bob");
        // Bob enters and closes at once, and the provider sees him enter and then leave.
        enter(bob, "room", 1).close();
        assertEquals("bob", ((SectionEvent)app.take("usersEntered")).getEnteredUsers()[0].getId().getId());
        assertEquals("bob", ((SectionEvent)app.take("userLeft")).getDepartedUser().getId().getId());
        // Alice is the last user, so her leaving sends the provider placeLeft.
        room.close();
        app.take("placeLeft");
    }

    @Test
    void aDeclinedActivityLeavesThePlace() throws Exception
    {
        ActivityService activities = provider(ActivityServiceListener.class);

        CommunityClient alice = user("alice");
        com.pelrara.sametime.places.Place room = enter(alice, "room", 0);
        room.addActivity(QUIZ, new byte[0]);
        alice.take("activityAdded");
        // Declining with reason 0 removes the activity: Alice hears activityRemoved, and her count
        // drops to zero.
        activities.declineActivity(((ActivityServiceEvent)app.take("activityRequested")).getMyActivity(), 0);
        alice.take("activityRemoved");
        assertEquals(0, room.getActivitiesNum());
    }
}
