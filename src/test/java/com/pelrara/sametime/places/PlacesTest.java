/*
 * Drives places from user sessions. enter logs a user in, creates a Place and starts entering it.
 * entered waits for the entered event, hooks the user's recorder to its own messages and section
 * moves, and stores the three sections the place reports, keyed by member id. The tests send text
 * at place, section and user scope, and change, query and remove attributes. They also move a user
 * between sections, leave, and add an activity, and they check the failure reasons for a wrong
 * password, a missing place and a missing attribute. Each User has its own client, so waiting on
 * one never consumes another's events.
 */
package com.pelrara.sametime.places;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.StandInTest;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STId;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Places through PlacesComp loaded by name, against the stand-in server's places service.
 */
class PlacesTest extends StandInTest
{
    /** A user in a place: its client, the recorded listener, the place and its sections by id. */
    class User
    {
        CommunityClient client;
        /**
         * One recorder implements the four listener interfaces and is cast to each one as needed.
         */
        Object rec;
        Place place;
        /**
         * Filled by entered from the sectionAdded events, keyed by member id; section 1 is the
         * stage.
         */
        Hashtable<Integer, Section> sections = new Hashtable<>();
    }

    /** Logs in, creates the place object and enters it (mode 0 creates, 1 joins) without waiting. */
    User enter(String id, String place, String password, int mode) throws Exception
    {
        User u = new User();
        u.client = login(id, PlacesService.COMP_NAME);
        u.rec = u.client.listener(PlaceListener.class, SectionListener.class, MyMsgListener.class, MySectionListener.class);
        PlacesService service = (PlacesService)u.client.session.getCompApi(PlacesService.COMP_NAME);
        // The display name is "Room " plus the place name; no encryption is used and both numeric
        // arguments are zero.
        u.place = service.createPlace(place, "Room " + place, EncLevel.ENC_LEVEL_NONE, 0, (short)0);
        u.place.addPlaceListener((PlaceListener)u.rec);
        // enter returns before the server answers, so callers follow with entered, or take
        // enterFailed.
        u.place.enter(password, (short)mode, false);
        return u;
    }

    /** Waits until entered and listens to each section the place reports. */
    User entered(User u) throws Exception
    {
        PlaceEvent e = (PlaceEvent)u.client.take("entered");
        assertTrue(u.place.isInPlace());
        assertSame(u.place.getMySection(), e.getSection());
        u.place.getMyselfInPlace().addMyMsgListener((MyMsgListener)u.rec);
        u.place.getMyselfInPlace().addMySectionListener((MySectionListener)u.rec);
        // The loop expects exactly three sectionAdded events for each place entered here.
        for(int i = 0; i < 3; i++)
        {
            Section s = ((PlaceEvent)u.client.take("sectionAdded")).getSection();
            u.sections.put(s.getMemberId(), s);
            s.addSectionListener((SectionListener)u.rec);
        }
        assertTrue(u.sections.get(1).isStage());
        return u;
    }

    static List<STId> ids(SectionEvent e)
    {
        Vector<STId> v = new Vector<>();
        for(UserInPlace u : e.getUsers())
            v.add(u.getId());
        return v;
    }

    MyselfEvent text(User u, String text, int scope) throws Exception
    {
        MyselfEvent e = (MyselfEvent)u.client.take("textReceived");
        assertEquals(text, e.getText());
        assertEquals(scope, e.getScope());
        return e;
    }

    @Test
    void usersMeetTalkAndMoveInAPlace() throws Exception
    {
        User a = entered(enter("alice", "room", "pw", 0));
        // Alice, alone in the new place, first sees herself enter.
        assertEquals(List.of(ALICE), ids((SectionEvent)a.client.take("usersEntered")));
        User b = entered(enter("bob", "room", "pw", 1));
        // Bob joins with mode 1, and Alice sees him enter section 2.
        SectionEvent seen = (SectionEvent)a.client.take("usersEntered");
        assertEquals(List.of(BOB), ids(seen));
        assertEquals(2, seen.getSection().getMemberId().intValue());
        assertTrue(ids((SectionEvent)b.client.take("usersEntered")).containsAll(List.of(ALICE, BOB)));

        a.place.sendText("to all");
        // The scope follows how the text was sent: 3 for the whole place, 2 for a section, and 1
        // for a single user.
        assertEquals(ALICE, ((UserInPlace)text(b, "to all", 3).getSender()).getId());
        a.place.getMySection().sendText("to the section");
        text(b, "to the section", 2);
        // seen's first user is Bob as Alice sees him, so this text is addressed to Bob alone.
        seen.getUsers()[0].sendText("to you");
        text(b, "to you", 1);
        // Alice takes the same three texts with the same scopes, in the order they were sent.
        text(a, "to all", 3);
        text(a, "to the section", 2);
        text(a, "to you", 1);

        // Key 9001 is set to the string "topic"; Bob's event names his own Place as the member.
        a.place.changeAttribute(new STExtendedAttribute(9001, "topic"));
        PlaceMemberEvent attr = (PlaceMemberEvent)b.client.take("attributeChanged");
        assertEquals(9001, attr.getAttributeKey());
        assertEquals("topic", attr.getAttribute().getString());
        assertSame(b.place, attr.getPlaceMember());

        // The move gives Bob sectionChanged, and gives Alice a userLeft from section 2 followed by
        // usersEntered in section 3.
        b.place.getMyselfInPlace().changeSection(b.sections.get(3));
        assertSame(b.sections.get(3), ((MyselfEvent)b.client.take("sectionChanged")).getSection());
        assertSame(b.sections.get(3), b.place.getMySection());
        SectionEvent left = (SectionEvent)a.client.take("userLeft");
        assertEquals(BOB, left.getUser().getId());
        assertEquals(2, left.getSection().getMemberId().intValue());
        SectionEvent moved = (SectionEvent)a.client.take("usersEntered");
        assertEquals(List.of(BOB), ids(moved));
        assertEquals(3, moved.getSection().getMemberId().intValue());

        // Alice sees Bob leave section 3, the section he had moved to.
        b.place.close();
        b.client.take("left");
        assertFalse(b.place.isInPlace());
        left = (SectionEvent)a.client.take("userLeft");
        assertEquals(BOB, left.getUser().getId());
        assertEquals(3, left.getSection().getMemberId().intValue());

        // The place requires "pw", so a wrong password fails and Carol stays outside.
        User c = enter("carol", "room", "wrong", 1);
        assertEquals(STError.ST_ERROR_PLC_INVALID_PASSWORD, ((PlaceEvent)c.client.take("enterFailed")).getReason());
        assertFalse(c.place.isInPlace());
    }

    @Test
    void activityAddedIsReportedToMembers() throws Exception
    {
        User a = entered(enter("alice", "room", "", 0));
        User b = entered(enter("bob", "room", "", 1));
        // Both members hear activityAdded, and each member's Place counts one activity.
        a.place.addActivity(37129, new byte[] { 1, 2 });
        for(User u : new User[] { a, b })
        {
            PlaceEvent e = (PlaceEvent)u.client.take("activityAdded");
            assertEquals(37129, e.getActivityType());
            assertSame(u.place, e.getPlace());
            assertEquals(1, u.place.getActivitiesNum());
        }
    }

    @Test
    void missingPlacesAndAttributes() throws Exception
    {
        // Joining (mode 1) a place that does not exist fails, and the same Place object then
        // creates it with mode 0.
        User a = enter("alice", "nowhere", "", 1);
        assertEquals(STError.ST_ERROR_PLC_NOT_EXIST, ((PlaceEvent)a.client.take("enterFailed")).getReason());
        a.place.enter("", (short)0, false);
        entered(a);

        // A query before the key is set fails; once set, the query answers with an
        // attributeChanged event carrying 42.
        a.place.queryAttrContent(7);
        assertEquals(STError.ST_ERROR_PLC_ATTR_NOT_EXIST, ((PlaceMemberEvent)a.client.take("queryAttrContentFailed")).getReason());
        a.place.changeAttribute(new STExtendedAttribute(7, 42));
        a.client.take("attributeChanged");
        a.place.queryAttrContent(7);
        assertEquals(42, ((PlaceMemberEvent)a.client.take("attributeChanged")).getAttribute().getInt());
        // After removal no attributes are left, and removing the key again fails as not existing.
        a.place.removeAttribute(7);
        assertEquals(7, ((PlaceMemberEvent)a.client.take("attributeRemoved")).getAttributeKey());
        assertFalse(a.place.getAttributes().hasMoreElements());
        a.place.removeAttribute(7);
        assertEquals(STError.ST_ERROR_PLC_ATTR_NOT_EXIST, ((PlaceMemberEvent)a.client.take("removeAttributeFailed")).getReason());
    }
}
