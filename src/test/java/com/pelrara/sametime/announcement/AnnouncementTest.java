/*
 * Checks the announcement service end to end across three logged-in sessions: Alice sends one
 * announcement addressed to Bob and to a group, each recipient's recorded listener yields the
 * received event, and Carol then answers through instant messaging. Alice registers IM type 1 and
 * listens for incoming IMs before sending, so the IM Carol opens with type 1 reaches her listener.
 */
package com.pelrara.sametime.announcement;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.im.ImEvent;
import com.pelrara.sametime.im.ImServiceListener;
import com.pelrara.sametime.im.InstantMessagingService;
import com.pelrara.sametime.im.ServiceTestBase;

import org.junit.jupiter.api.Test;

class AnnouncementTest extends ServiceTestBase
{
    static final String IM = InstantMessagingService.COMP_NAME;

    @Test
    void announcementToUserAndGroupAndAnswerByIm() throws Exception
    {
        // Alice loads the IM component as well as announcements, since the answer comes back to
        // her as an IM.
        CommunityClient alice = login(ALICE, IM, AnnouncementService.COMP_NAME);
        CommunityClient[] to = { login(BOB, IM, AnnouncementService.COMP_NAME), login(CAROL, IM, AnnouncementService.COMP_NAME) };
        for(CommunityClient client : to)
            ((AnnouncementService)comp(client, AnnouncementService.COMP_NAME))
                .addAnnouncementListener((AnnouncementListener)client.listener(AnnouncementListener.class));
        InstantMessagingService aliceIms = comp(alice, IM);
        aliceIms.registerImType(1);
        aliceIms.addImServiceListener((ImServiceListener)alice.listener(ImServiceListener.class));

        // Carol is not named directly, yet the loop below expects her to get the announcement as
        // well, through this group.
        STObject team = new STGroup(new STId("team", "pelrara"), "The Team", "");
        ((AnnouncementService)comp(alice, AnnouncementService.COMP_NAME)).sendAnnouncement(new STObject[] { BOB, team }, true, "Lunch at noon");
        // After the loop this holds Carol's event, whose sender is the partner of her reply.
        AnnouncementEvent got = null;
        for(CommunityClient client : to)
        {
            got = (AnnouncementEvent)client.take("announcementReceived");
            assertEquals("Lunch at noon", got.getMsgText());
            assertEquals(ALICE.getId(), got.getSender().getId());
            assertTrue(got.isResponseAllowed());
        }
        ((InstantMessagingService)comp(to[1], IM)).createIm(got.getSender(), EncLevel.ENC_LEVEL_NONE, 1).open();
        assertEquals(CAROL.getId(), ((ImEvent)alice.take("imReceived")).getIm().getPartner().getId());
    }
}
