/*
 * Checks that a NamesService in Alice's session tells its listener about a new name delimiter and
 * a new nickname for Bob. It then checks that the nickname comes back for a plain STUser of Bob
 * that carries none.
 */
package com.pelrara.sametime.names;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.StandInTest;
import com.pelrara.sametime.core.types.STUser;

import org.junit.jupiter.api.Test;

class NamesTest extends StandInTest
{
    @Test
    void nicknameAndDelimiterChangesAreHeard() throws Exception
    {
        CommunityClient alice = login("alice", NamesService.COMP_NAME);
        NamesService names = (NamesService)alice.session.getCompApi(NamesService.COMP_NAME);
        names.addNamesServiceListener((NamesServiceListener)alice.listener(NamesServiceListener.class));

        names.setNameDelimiter(" - ");
        assertEquals(" - ", ((NamesEvent)alice.take("nameDelimiterChanged")).getNameDelimiter());
        // The nameChanged event also carries the current delimiter, so the delimiter is set first.
        names.setUserName(new STUser(BOB, "Bob Baker", "", "Bobby"));
        NamesEvent event = (NamesEvent)alice.take("nameChanged");
        assertEquals(BOB, event.getUser().getId());
        assertEquals(" - ", event.getNameDelimiter());
        STUser plain = new STUser(BOB, "Bob Baker", "");
        // plain has no nickname of its own, so "Bobby" can only come from the name set for Bob's
        // id.
        assertEquals("Bobby", names.getNickname(plain));
        assertEquals("Bobby", names.getUser(plain).getNickName());
    }
}
