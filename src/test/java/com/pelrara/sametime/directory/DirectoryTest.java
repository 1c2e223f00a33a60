/*
 * Walks alice through the directories. It lists them, opens the first, pages forward two entries
 * at a time to the end, steps back one page, jumps to a prefix, and checks that a query after
 * close fails. Each query returns a request id that entries matches against the next
 * entriesQueried event, so an answer cannot be paired with the wrong call.
 */
package com.pelrara.sametime.directory;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.StandInTest;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Browsing the stand-in's directories: list, open, page both ways, start-with, close. */
class DirectoryTest extends StandInTest
{
    CommunityClient alice;

    DirectoryEvent entries(Integer requestId) throws InterruptedException
    {
        DirectoryEvent e = (DirectoryEvent)alice.take("entriesQueried");
        // The answer must carry the id that this query returned.
        assertEquals(requestId, e.getRequestId());
        return e;
    }

    @Test
    void listOpenPageSearchAndClose() throws Exception
    {
        alice = login("alice", DirectoryService.COMP_NAME);
        DirectoryService service = (DirectoryService)alice.session.getCompApi(DirectoryService.COMP_NAME);
        service.addDirectoryServiceListener((DirectoryServiceListener)alice.listener(DirectoryServiceListener.class));
        service.queryAllDirectories();
        Directory[] dirs = ((DirectoryEvent)alice.take("allDirectoriesQueried")).getDirectories();
        assertEquals(List.of("People", "Staff"), Arrays.stream(dirs).map(Directory::getTitle).toList());

        Directory people = dirs[0];
        people.addDirectoryListener((DirectoryListener)alice.listener(DirectoryListener.class));
        people.open();
        int size = ((DirectoryEvent)alice.take("directoryOpened")).getDirectorySize();
        // Set after open, so every following page holds at most two entries.
        people.setMaxEntries((short)2);

        // forward to the end, a chunk at a time
        List<STObject[]> pages = new ArrayList<>();
        DirectoryEvent page;
        do
        {
            page = entries(people.queryEntries(false));
            // Only the first page is marked as at the start.
            assertEquals(pages.isEmpty(), page.isAtStart());
            pages.add(page.getEntries());
        }
        while(!page.isAtEnd());
        List<String> names = new ArrayList<>();
        for(STObject[] p : pages)
            for(STObject o : p)
                names.add(o.getName());
        // All pages together cover exactly the size reported when the directory opened.
        assertEquals(size, names.size());
        // Entries come back sorted by name, ignoring case.
        assertEquals(names.stream().sorted(String.CASE_INSENSITIVE_ORDER).toList(), names);
        assertTrue(pages.stream().flatMap(Arrays::stream).anyMatch(o -> o instanceof STUser && o.getId().getId().equals("alice")));
        assertTrue(pages.stream().flatMap(Arrays::stream).anyMatch(o -> o instanceof STGroup && o.getId().getId().equals("devs")));

        // back one chunk, then to the first name from a prefix on
        assertArrayEquals(pages.get(pages.size() - 2), entries(people.queryEntries(true)).getEntries());
        STObject[] fromDan = entries(people.queryEntries("dan")).getEntries();
        // A prefix query starts at the first name from that prefix on, here "Dan Archer".
        assertEquals("Dan Archer", fromDan[0].getName());

        people.close();
        // Once the directory is closed, a query is answered with entriesQueryFailed instead of
        // entries.
        people.queryEntries(false);
        alice.take("entriesQueryFailed");
    }
}
