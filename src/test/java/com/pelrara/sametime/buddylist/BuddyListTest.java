package com.pelrara.sametime.buddylist;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.StandInTest;
import com.pelrara.sametime.core.types.STId;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class BuddyListTest extends StandInTest
{
    /**
     * The cast holds only when the session loaded the buddy list component under
     * BLService.COMP_NAME, as session() does.
     */
    static BLService buddyList(CommunityClient client)
    {
        return (BLService)client.session.getCompApi(BLService.COMP_NAME);
    }

    CommunityClient session() throws Exception
    {
        // The lambda registers the client's recording listener, so take("...") can wait for that
        // callback; the two names that follow are the components the client loads.
        return aliceUp(c -> buddyList(c).addBLServiceListener((BLServiceListener)c.listener(BLServiceListener.class)),
            "com.pelrara.sametime.storage.StorageComp", BLService.COMP_NAME);
    }

    @Test
    void setInOneSessionUpdatedAndRetrievedInAnother() throws Exception
    {
        // Both clients come from the same session() call, and the test relies on a list stored
        // through the first reaching the second.
        CommunityClient firstClient = session(), secondClient = session();
        BLService first = buddyList(firstClient), second = buddyList(secondClient);
        Vector users = new Vector();
        users.addElement(new STBLUser(BOB, "Bob Baker", "", "Bobby"));
        BL list = new BL();
        list.addGroup(new PrivateGroup("my friends", "My Friends", "", true, users));
        list.addGroup(new PublicGroup(new STId("devs", "pelrara"), "Developers", "", false));
        // The string form is taken before storing and is the reference that both round trips must
        // reproduce.
        String text = first.buddyListToString(list);

        first.setBuddyList(list);
        assertEquals(text, first.buddyListToString(((BLEvent)firstClient.take("blSetSucceeded")).getBL()));
        // Waiting for blUpdated before asking ensures the second client reads the list after the
        // first client's store has reached it.
        secondClient.take("blUpdated");
        second.getBuddyList();
        BL got = ((BLEvent)secondClient.take("blRetrieveSucceeded")).getBL();
        assertEquals(text, second.buddyListToString(got));
        // Groups come back in the order they were added: the private group at index 0 and the
        // public group at index 1.
        PrivateGroup friends = (PrivateGroup)got.getblGroups().elementAt(0);
        assertEquals("My Friends", friends.getName());
        assertEquals("Bobby", ((STBLUser)friends.getUsersInGroup().elementAt(0)).getNickName());
        assertEquals("devs", ((PublicGroup)got.getblGroups().elementAt(1)).getBLId());
    }

    @Test
    void aListNeverStoredFailsWithThePartialResult() throws Exception
    {
        CommunityClient client = session();
        buddyList(client).getBuddyList();
        // With no list set beforehand, the retrieve must end in blRetrieveFailed, and its reason
        // must equal the exact code shown.
        assertEquals(17, ((BLEvent)client.take("blRetrieveFailed")).getReason());
    }
}
