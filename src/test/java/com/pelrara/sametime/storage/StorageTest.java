/*
 * Two sessions opened by session() share stored attributes. A store from the first is confirmed to
 * it with the request id and result 0, and the second is told which keys changed. A query for keys
 * 1, 2 and 3 returns the two stored values with key 3 listed as failed.
 */
package com.pelrara.sametime.storage;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.StandInTest;
import com.pelrara.sametime.core.types.STAttribute;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class StorageTest extends StandInTest
{
    static StorageService storage(CommunityClient client)
    {
        return (StorageService)client.session.getCompApi(StorageService.COMP_NAME);
    }

    CommunityClient session() throws Exception
    {
        return aliceUp(c -> storage(c).addStorageServiceListener((StorageServiceListener)c.listener(StorageServiceListener.class)),
            StorageService.COMP_NAME);
    }

    @Test
    void storeQueryAndTheOtherSessionHearsTheUpdate() throws Exception
    {
        CommunityClient first = session(), second = session();
        StorageService service = storage(first);

        Integer stored = service.storeAttrList(new Vector(Arrays.asList(new STAttribute(1, "one"), new STAttribute(2, 2))));
        StorageEvent event = (StorageEvent)first.take("attrStored");
        assertEquals(stored, event.getRequestId());
        assertEquals(0, event.getRequestResult());
        // The second session did not store anything, yet it receives attrUpdated carrying keys 1
        // and 2.
        assertArrayEquals(new int[] { 1, 2 }, ((StorageEvent)second.take("attrUpdated")).getUpdatedKeys());

        Integer queried = service.queryAttrList(new Vector(Arrays.asList(1, 2, 3)));
        event = (StorageEvent)first.take("attrQueried");
        assertEquals(queried, event.getRequestId());
        // With one key unknown the query still answers, with result 17 rather than 0. The found
        // attributes come back in request order and the missing key is listed separately.
        assertEquals(17, event.getRequestResult());
        assertEquals("one", ((STAttribute)event.getAttrList().elementAt(0)).getString());
        assertEquals(2, ((STAttribute)event.getAttrList().elementAt(1)).getInt());
        assertEquals(new Vector(Arrays.asList(3)), event.getFailedAttrKeys());
    }
}
