/*
 * Checks the wire types and the NDR streams. Each type's dump must be read back by its stream
 * constructor or load in the same order, and marks delimit nested blocks that a reader can skip
 * past. Round trips share one buffer for all types, so a field written or read once too often or
 * too seldom shifts everything after it; the final check that no bytes remain catches that.
 */
package com.pelrara.sametime.core.types;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;

class SerializationTest
{
    @Test
    void typesReadBackWhatTheyWrote() throws Exception
    {
        NdrOutputStream out = new NdrOutputStream();
        new STId("u1", "pelrara").dump(out);
        new STUser(new STId("u2", "pelrara"), "Bob", "desc").dump(out);
        InetAddress ip = InetAddress.getByAddress(new byte[] { 127, 0, 0, 9 });
        new STUserInstance(new STLoginId("L1", "pelrara"), STUserInstance.LT_USER_JAVA_APP,
            new STId("u3", "pelrara"), "Carol", "a user", ip, new STServer(new STId("srv", ""), "", "")).dump(out, true);
        new STUserStatus(STUserStatus.ST_USER_STATUS_AWAY, 77, "out").dump(out);
        STPrivacyList privacy = new STPrivacyList(true);
        privacy.addUser(new STUser(new STId("u4", "pelrara"), "Dan", ""));
        // The list is built with true and must read back as excluding, with its one user.
        privacy.dump(out, true);
        new STAttribute(9, "text").dump(out);
        new STExtendedAttribute(10, 1234).dump(out);

        NdrInputStream in = new NdrInputStream(out.toByteArray());
        assertEquals(new STId("u1", "pelrara"), new STId(in));
        // load overwrites the placeholder id, name and description of an existing object.
        STUser user = new STUser(new STId("", ""), "", "");
        user.load(in);
        assertEquals("u2", user.getId().getId());
        assertEquals("Bob", user.getName());
        assertEquals("desc", user.getDesc());
        STUserInstance inst = new STUserInstance(in);
        assertEquals("L1", inst.getLoginId().getId());
        assertEquals(STUserInstance.LT_USER_JAVA_APP, inst.getLoginType());
        assertEquals("Carol", inst.getName());
        assertEquals("srv", inst.getServerId().getId().getId());
        STUserStatus status = new STUserStatus(in);
        assertEquals(STUserStatus.ST_USER_STATUS_AWAY, status.getStatusType());
        assertEquals(77, status.getTime());
        assertEquals("out", status.getStatusDescription());
        STPrivacyList list = new STPrivacyList(in);
        assertTrue(list.isExcluding());
        // The people map is keyed by STId, so an equal new id finds the entry.
        assertEquals("Dan", ((STUser)list.getPeople().get(new STId("u4", "pelrara"))).getName());
        STAttribute attr = new STAttribute(in);
        assertEquals(9, attr.getKey());
        assertEquals("text", attr.getString());
        STExtendedAttribute ext = new STExtendedAttribute(in);
        assertEquals(10, ext.getKey());
        assertEquals(1234, ext.getInt());
        // No bytes left means each reader consumed exactly what its writer wrote.
        assertEquals(0, in.available());
    }

    @Test
    void nestedMarksAreSkippedWhereTheReaderStops() throws Exception
    {
        NdrOutputStream out = new NdrOutputStream();
        // Two nested marks are opened; each dumpMarks closes the most recently opened one.
        out.startMark();
        out.writeInt(1);
        out.startMark();
        out.writeUTF("inner");
        out.writeBytes(new byte[] { 1, 2, 3 });
        // This closes the inner mark, so the next string belongs only to the outer one.
        out.dumpMarks();
        out.writeUTF("unread trailing field");
        out.dumpMarks();
        out.writeInt(99);
        new STAttribute(5, 7).dump(out);

        NdrInputStream in = new NdrInputStream(out.toByteArray());
        in.loadMark();
        assertEquals(1, in.readInt());
        in.loadMark();
        assertEquals("inner", in.readUTF());
        // Skips the unread byte array up to the end of the inner mark, leaving the reader inside
        // the outer mark.
        in.skipMarks();
        assertTrue(in.available() > 0, "the outer mark still holds its trailing field");
        // The second skip passes the unread trailing string and ends the outer mark, so 99 is read
        // next.
        in.skipMarks();
        assertEquals(99, in.readInt());
        STAttribute keyOnly = new STAttribute(5, 0);
        // Loading with false still consumes the whole attribute record, as the empty stream
        // afterwards shows; only the key is checked.
        keyOnly.load(in, false);
        assertEquals(5, keyOnly.getKey());
        assertEquals(0, in.available());
    }

    @Test
    void readsPastTheEndOfAMarkFail() throws Exception
    {
        NdrOutputStream out = new NdrOutputStream();
        out.startMark();
        out.writeShort(1);
        out.dumpMarks();
        out.writeInt(5);
        out.writeBytes((byte[])null);
        NdrInputStream in = new NdrInputStream(out.toByteArray());
        in.loadMark();
        // The mark holds only a 2-byte short, so reading a 4-byte int inside it fails rather than
        // running into the int that follows the mark.
        assertThrows(IOException.class, in::readInt);
        in.skipMarks();
        assertEquals(5, in.readInt());
        // A null byte array is written so that it reads back as an empty one.
        assertEquals(0, in.readBytes().length);
        // With no mark open, skipMarks fails.
        assertThrows(IOException.class, in::skipMarks);
    }
}
