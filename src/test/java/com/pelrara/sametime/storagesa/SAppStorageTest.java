/*
 * A server application's storage service writes and reads the stored attributes of any user. The
 * app stores key 9000 for bob, whose own session hears the update through the user storage service
 * and reads the value back. It then stores for carol, who has no session here, and queries one
 * missing key and one stored key. Both packages use the same names for their service, listener and
 * event types, so the user-side types are written out in full.
 */
package com.pelrara.sametime.storagesa;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.communityevents.ServerApps;
import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.onlinedirectory.OnlineDirectoryService;
import com.pelrara.sametime.storage.StorageServiceListener;

import org.junit.jupiter.api.Test;

class SAppStorageTest extends ServerApps
{
    /**
     * These users have no session in this test. Events about them carry the very STUser objects
     * passed in, as the assertSame checks show.
     */
    static final STUser BOB = new STUser(new STId("bob", "pelrara"), "Bob Baker", "");
    static final STUser CAROL = new STUser(new STId("carol", "pelrara"), "Carol Cooper", "");

    @Test
    void storesAndQueriesAnyUsersAttributes() throws Exception
    {
        CommunityClient bob = login("bob", com.pelrara.sametime.storage.StorageService.COMP_NAME);
        com.pelrara.sametime.storage.StorageService bobStorage = (com.pelrara.sametime.storage.StorageService)
            bob.session.getCompApi(com.pelrara.sametime.storage.StorageService.COMP_NAME);
        bobStorage.addStorageServiceListener((StorageServiceListener)bob.listener(StorageServiceListener.class));

        CommunityClient app = app("storer", OnlineDirectoryService.COMP_NAME, SAppStorageService.COMP_NAME);
        SAppStorageService storage = (SAppStorageService)app.session.getCompApi(SAppStorageService.COMP_NAME);
        storage.addStorageServiceListener((com.pelrara.sametime.storagesa.StorageServiceListener)
            app.listener(com.pelrara.sametime.storagesa.StorageServiceListener.class));
        Integer request = storage.storeAttr(BOB, new STAttribute(9000, "from the app"));
        StorageEvent stored = (StorageEvent)app.take("attrStored");
        assertEquals(request, stored.getRequestId());
        assertEquals(0, stored.getRequestResult());
        // The event names the user the request was for, as the same object that was handed to
        // storeAttr.
        assertSame(BOB, stored.getSTUser());

        // bob's own session is told of the change and then reads the value
        com.pelrara.sametime.storage.StorageEvent updated = (com.pelrara.sametime.storage.StorageEvent)bob.take("attrUpdated");
        assertArrayEquals(new int[] { 9000 }, updated.getUpdatedKeys());
        bobStorage.queryAttr(9000);
        com.pelrara.sametime.storage.StorageEvent queried = (com.pelrara.sametime.storage.StorageEvent)bob.take("attrQueried");
        assertEquals("from the app", ((STAttribute)queried.getAttrList().firstElement()).getString());

        // an offline user's storage: carol never stored 9001, so that key fails
        storage.storeAttr(CAROL, new STAttribute(9000, "for carol"));
        // Carol's store is confirmed before her keys are queried.
        app.take("attrStored");
        storage.queryAttr(CAROL, 9001);
        StorageEvent partial = (StorageEvent)app.take("attrQueried");
        assertSame(CAROL, partial.getSTUser());
        // Key 9001 was never stored for carol, so the query reports result 17 and lists 9001 as
        // failed. A query for 9000 then returns the value just stored.
        assertEquals(17, partial.getRequestResult());
        assertEquals(9001, ((Integer)partial.getFailedAttrKeys().firstElement()).intValue());
        storage.queryAttr(CAROL, 9000);
        StorageEvent found = (StorageEvent)app.take("attrQueried");
        assertEquals("for carol", ((STAttribute)found.getAttrList().firstElement()).getString());
    }
}
