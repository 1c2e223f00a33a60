/*
 * Tests the general awareness service together with awareness watch lists. One session changes and
 * removes an attribute on a user, and another session watching that user sees each change. A
 * second test watches the server object for an attribute loaded from the server's data file. The
 * watch helper sets a one-key attribute filter before creating the list and hooks its listener, so
 * callers add items only after events can be recorded.
 */
package com.pelrara.sametime.generalawareness;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.awareness.AttributeListener;
import com.pelrara.sametime.awareness.AwarenessService;
import com.pelrara.sametime.awareness.WatchList;
import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.StandInTest;
import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;

import org.junit.jupiter.api.Test;

class GeneralAwarenessTest extends StandInTest
{
    /**
     * Class name of the awareness component, passed to login and getCompApi.
     */
    static final String AWARENESS = "com.pelrara.sametime.awareness.AwarenessComp";

    /**
     * Only attribute key changes pass the filter, so each taken event concerns that key.
     */
    static WatchList watch(CommunityClient client, int key) throws Exception
    {
        AwarenessService service = (AwarenessService)client.session.getCompApi(AWARENESS);
        service.setAttrFilter(new int[] { key });
        WatchList list = service.createWatchList();
        list.addAttrListener((AttributeListener)client.listener(AttributeListener.class));
        return list;
    }

    @Test
    void pushedAttributesReachTheObjectsWatchers() throws Exception
    {
        CommunityClient alice = login("alice", AWARENESS);
        STUser carol = new STUser(new STId("carol", "pelrara"), "Carol Cooper", "");
        // Carol is watched without ever logging in.
        watch(alice, 9200).addItem(carol);
        // Bob's client is created without logging in, so the general awareness listener can be
        // added before login.
        CommunityClient bob = client(GeneralAwarenessService.COMP_NAME);
        GeneralAwarenessService service = (GeneralAwarenessService)bob.session.getCompApi(GeneralAwarenessService.COMP_NAME);
        service.addGeneralAwarenessListener((GeneralAwarenessListener)bob.listener(GeneralAwarenessListener.class));
        bob.login("bob", "bob-pw");
        // Changes are sent only after the service reports itself available.
        bob.take("serviceAvailable");

        // The returned request id ties the later confirmation to this call.
        Integer changed = service.changeAttr(carol, new STAttribute(9200, "pushed"));
        AttributeEvent done = (AttributeEvent)bob.take("attrChanged");
        assertEquals(changed, done.getRequestId());
        assertEquals(carol, done.getAttrOwner());
        // The awareness event is named in full because this package has its own AttributeEvent.
        com.pelrara.sametime.awareness.AttributeEvent seen = (com.pelrara.sametime.awareness.AttributeEvent)alice.take("attrChanged");
        assertEquals(carol.getId(), seen.getWatchedObject().getId());
        assertEquals("pushed", seen.getAttributeList()[0].getString());

        // Removal is confirmed to Bob by request id and reaches Alice's watch as a removed key.
        Integer removed = service.removeAttr(carol, 9200);
        assertEquals(removed, ((AttributeEvent)bob.take("attrRemoved")).getRequestId());
        assertEquals(9200, ((com.pelrara.sametime.awareness.AttributeEvent)alice.take("attrRemoved")).getAttributeKey());
    }

    @Test
    void theServersAttributesFromTheDataFile() throws Exception
    {
        CommunityClient alice = login("alice", AWARENESS);
        // The watched object is the server Alice logged in to.
        watch(alice, 9009).addItem(alice.base.getLogin().getServer());
        com.pelrara.sametime.awareness.AttributeEvent seen = (com.pelrara.sametime.awareness.AttributeEvent)alice.take("attrChanged");
        assertEquals("standin", seen.getWatchedObject().getId().getId());
        // The integer comes from the server's data file.
        assertEquals(1048576, seen.getAttributeList()[0].getInt());
    }
}
