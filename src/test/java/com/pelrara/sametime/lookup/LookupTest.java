/*
 * Resolves names and reads group content through a LookupService in Alice's session, which logs in
 * afresh before each test. resolver builds a Resolver with four flags (only unique, exhaustive,
 * users, groups) and attaches the recording listener. The tests then read resolved,
 * resolveConflict and resolveFailed events in the order the names were sent. ids turns a result
 * array into sorted id strings, so the checks do not depend on the order in which the server
 * returns matches.
 */
package com.pelrara.sametime.lookup;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.StandInTest;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Name resolving and group content against the users and groups of the stand-in's data file. */
class LookupTest extends StandInTest
{
    /**
     * Both are set by loginAlice before every test and shared by the helpers.
     */
    CommunityClient alice;
    LookupService lookup;

    @BeforeEach
    void loginAlice() throws Exception
    {
        alice = login("alice", LookupService.COMP_NAME);
        lookup = (LookupService)alice.session.getCompApi(LookupService.COMP_NAME);
    }

    Resolver resolver(boolean onlyUnique, boolean exhaustive, boolean users, boolean groups)
    {
        Resolver resolver = lookup.createResolver(onlyUnique, exhaustive, users, groups);
        // The listener must be attached before resolve is called, or the events it records would
        // be missed.
        resolver.addResolveListener((ResolveListener)alice.listener(ResolveListener.class));
        return resolver;
    }

    static String[] ids(STObject[] objects)
    {
        // Sorting lets a conflict listing dan before alice still equal { "alice", "dan" }.
        return Arrays.stream(objects).map(o -> o.getId().getId()).sorted().toArray(String[]::new);
    }

    @Test
    void resolveUniqueAmbiguousUnknownAndGroupNames() throws Exception
    {
        // Four names go in one request and each gets its own event. "Bob Baker" has one match,
        // "archer" has two (alice and dan), "nobody" has none, and "Developers" names a group.
        resolver(false, false, true, true).resolve(new String[] { "Bob Baker", "archer", "nobody", "Developers" });
        ResolveEvent bob = (ResolveEvent)alice.take("resolved");
        assertEquals("Bob Baker", bob.getName());
        assertEquals(new STId("bob", "pelrara"), bob.getResolved().getId());
        assertTrue(bob.getResolved() instanceof STUser);
        ResolveEvent archers = (ResolveEvent)alice.take("resolveConflict");
        assertArrayEquals(new String[] { "alice", "dan" }, ids(archers.getResolvedList()));
        assertArrayEquals(new String[] { "nobody" }, ((ResolveEvent)alice.take("resolveFailed")).getFailedNames());
        STObject devs = ((ResolveEvent)alice.take("resolved")).getResolved();
        assertTrue(devs instanceof STGroup);
        assertEquals("devs", devs.getId().getId());
    }

    @Test
    void resolveHonoursTheUniqueExhaustiveAndKindFlags() throws Exception
    {
        // With onlyUnique set, a name that matches two users fails with NOT_UNIQUE instead of
        // raising a conflict event.
        resolver(true, false, true, true).resolve("Archer");
        assertEquals(STError.ST_ERROR_VPRESOLVE_NOT_UNIQUE, ((ResolveEvent)alice.take("resolveFailed")).getReason());
        // With the groups flag off, the group name Developers cannot resolve.
        resolver(false, false, true, false).resolve("Developers");
        alice.take("resolveFailed");
        // an exact match alone, unless the lookup is exhaustive
        resolver(false, false, true, true).resolve("dan");
        assertEquals("dan", ((ResolveEvent)alice.take("resolved")).getResolved().getId().getId());
        // The exhaustive lookup of "Alice" still yields a single resolved user, alice.
        resolver(false, true, true, true).resolve("Alice");
        assertEquals("alice", ((ResolveEvent)alice.take("resolved")).getResolved().getId().getId());
        // With users and groups both off, nothing can match; the reason is checked as the literal
        // code.
        resolver(false, false, false, false).resolve("alice");
        assertEquals(0x80030000, ((ResolveEvent)alice.take("resolveFailed")).getReason());
    }

    @Test
    void groupContentGivesTheMembers() throws Exception
    {
        GroupContentGetter getter = lookup.createGroupContentGetter();
        getter.addGroupContentListener((GroupContentListener)alice.listener(GroupContentListener.class));
        // leads holds carol and the nested group devs, so its members mix STUser and STGroup
        // objects.
        getter.queryGroupContent(new STGroup(new STId("leads", "pelrara"), "Team Leads", ""));
        STObject[] members = ((GroupContentEvent)alice.take("groupContentQueried")).getGroupContent();
        assertArrayEquals(new String[] { "carol", "devs" }, ids(members));
        assertTrue(Arrays.stream(members).anyMatch(m -> m instanceof STGroup && m.getName().equals("Developers")));

        // An unknown group id gives queryGroupContentFailed rather than an empty member list.
        getter.queryGroupContent(new STGroup(new STId("ghosts", "pelrara"), "Ghosts", ""));
        assertEquals(STError.ST_ERROR_DIR_GROUP_NOT_FOUND, ((GroupContentEvent)alice.take("queryGroupContentFailed")).getReason());
    }
}
