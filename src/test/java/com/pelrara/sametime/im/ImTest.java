/*
 * Exercises instant messaging between two logged-in sessions. receiving registers IM type 1 and a
 * recording listener on the receiving side. open starts an IM from one client and pairs it with
 * the Im the receiver is handed in imReceived. The tests then send text and data both ways and
 * close from either side. They also check the failure reasons for an unknown user, an unregistered
 * type and a do-not-disturb status. Each check reads the events a client's recording listener
 * took, by name.
 */
package com.pelrara.sametime.im;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STUserStatus;

import org.junit.jupiter.api.Test;

class ImTest extends ServiceTestBase
{
    /**
     * The component name every session here loads and looks up.
     */
    static final String IM = InstantMessagingService.COMP_NAME;

    /** Registers type 1 and a recording service listener; returns the component. */
    static InstantMessagingService receiving(CommunityClient client)
    {
        InstantMessagingService ims = comp(client, IM);
        // A first registration returns 0; imRefusals shows that registering type 1 again gives a
        // nonzero result.
        assertEquals(0, ims.registerImType(1));
        ims.addImServiceListener((ImServiceListener)client.listener(ImServiceListener.class));
        return ims;
    }

    /** Opens an IM from one client to a user; returns the receiver's Im. */
    static Im[] open(CommunityClient from, CommunityClient to, int type) throws Exception
    {
        // The IM is addressed to the receiving client's own user instance, so it goes to whichever
        // user `to` logged in as.
        Im im = ((InstantMessagingService)comp(from, IM)).createIm(to.base.getLogin().getMyUserInstance(), EncLevel.ENC_LEVEL_NONE, type);
        im.addImListener((ImListener)from.listener(ImListener.class));
        im.open();
        // The receiver gets its Im only from the imReceived event, so its listener can be attached
        // only after this take.
        Im peer = ((ImEvent)to.take("imReceived")).getIm();
        peer.addImListener((ImListener)to.listener(ImListener.class));
        from.take("imOpened");
        return new Im[] { im, peer };
    }

    @Test
    void imTextDataAndCloseBothWays() throws Exception
    {
        CommunityClient alice = login(ALICE, IM), bob = login(BOB, IM);
        receiving(bob);
        // ims[0] is Alice's side of the IM and ims[1] is Bob's.
        Im[] ims = open(alice, bob, 1);
        assertEquals(BOB.getId(), ims[0].getPartnerDetails().getId());
        assertEquals(ALICE.getId(), ims[1].getPartner().getId());
        assertNotNull(ims[0].getAcceptingSideStatus());

        ims[0].sendText(false, "hello Bob");
        assertEquals("hello Bob", ((ImEvent)bob.take("textReceived")).getText());
        // Bob replies with data type 7, subtype 8 and the encrypted flag set, and Alice's event
        // must carry all of these unchanged.
        ims[1].sendData(true, 7, 8, new byte[] { 1, 2, 3 });
        ImEvent data = (ImEvent)alice.take("dataReceived");
        assertEquals(7, data.getDataType());
        assertEquals(8, data.getDataSubType());
        assertArrayEquals(new byte[] { 1, 2, 3 }, data.getData());
        assertTrue(data.isEncrypted());

        ims[1].close(42);
        assertEquals(42, ((ImEvent)alice.take("imClosed")).getReason());
        bob.take("imClosed"); // the closing side hears its own close too
        // A fresh IM is opened so that closing from the opening side is checked too.
        ims = open(alice, bob, 1);
        ims[0].close(43);
        assertEquals(43, ((ImEvent)bob.take("imClosed")).getReason());
    }

    @Test
    void imRefusals() throws Exception
    {
        CommunityClient alice = login(ALICE, IM), bob = login(BOB, IM);
        InstantMessagingService ims = receiving(alice);
        assertEquals(STError.ST_IM_TYPE_NOT_REGISTERED, ims.unregisterImType(2));
        assertNotEquals(0, ims.registerImType(1));

        // Carol has no session in this test, and the open fails with ST_USER_NOT_FOUND.
        Im im = ims.createIm(CAROL, EncLevel.ENC_LEVEL_NONE, 1);
        im.addImListener((ImListener)alice.listener(ImListener.class));
        im.open();
        assertEquals(STError.ST_USER_NOT_FOUND, ((ImEvent)alice.take("openImFailed")).getReason());

        // Bob is logged in but has not yet registered type 1, so the open is refused for the type.
        im = ims.createIm(BOB, EncLevel.ENC_LEVEL_NONE, 1);
        im.addImListener((ImListener)alice.listener(ImListener.class));
        im.open();
        assertEquals(STError.ST_IM_TYPE_NOT_REGISTERED, ((ImEvent)alice.take("openImFailed")).getReason());

        receiving(bob);
        bob.base.getLogin().changeMyStatus(new STUserStatus(STUserStatus.ST_USER_STATUS_DND, 0, "busy"));
        // Status events are taken until DND is in place, so the next open sees it.
        while(!bob.base.getLogin().getMyStatus().isStatus(STUserStatus.ST_USER_STATUS_DND))
            bob.take("myStatusChanged"); // the login-time status may be told first
        im = ims.createIm(BOB, EncLevel.ENC_LEVEL_NONE, 1);
        im.addImListener((ImListener)alice.listener(ImListener.class));
        im.open();
        assertEquals(STError.ST_USER_DO_NOT_DISTURB, ((ImEvent)alice.take("openImFailed")).getReason());
    }
}
