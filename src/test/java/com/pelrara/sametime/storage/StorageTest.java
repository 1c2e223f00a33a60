package com.pelrara.sametime.storage;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.awareness.StandInTest;
import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.core.types.STAttribute;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class StorageTest extends StandInTest
{
    static StorageService storage(CommunityClient client) throws Exception
    {
        StorageService service = (StorageService)client.session.getCompApi(StorageService.COMP_NAME);
        service.addStorageServiceListener((StorageServiceListener)client.listener(StorageServiceListener.class));
        client.login("alice", "alice-pw");
        client.take("serviceAvailable");
        return service;
    }

    @Test
    void storeQueryAndTheOtherSessionHearsTheUpdate() throws Exception
    {
        CommunityClient first = client(StorageService.COMP_NAME), second = client(StorageService.COMP_NAME);
        StorageService service = storage(first);
        storage(second);

        Integer stored = service.storeAttrList(new Vector(Arrays.asList(new STAttribute(1, "one"), new STAttribute(2, 2))));
        StorageEvent event = (StorageEvent)first.take("attrStored");
        assertEquals(stored, event.getRequestId());
        assertEquals(0, event.getRequestResult());
        assertArrayEquals(new int[] { 1, 2 }, ((StorageEvent)second.take("attrUpdated")).getUpdatedKeys());

        Integer queried = service.queryAttrList(new Vector(Arrays.asList(1, 2, 3)));
        event = (StorageEvent)first.take("attrQueried");
        assertEquals(queried, event.getRequestId());
        assertEquals(17, event.getRequestResult());
        assertEquals("one", ((STAttribute)event.getAttrList().elementAt(0)).getString());
        assertEquals(2, ((STAttribute)event.getAttrList().elementAt(1)).getInt());
        assertEquals(new Vector(Arrays.asList(3)), event.getFailedAttrKeys());
    }
}
