/*
 * Drives the announcement UI through the AWT event thread: the send dialog is opened from Alice's
 * session, filled and submitted, and then the dialogs and windows the recipients' sessions open
 * are inspected. Taking a recipient's announcementReceived event means its UI has already handled
 * the announcement, so the window checks that follow see a settled state. Enter is simulated by
 * calling the message area's key listeners directly, which lets the second test check that Enter
 * sends only once text is present.
 */
package com.pelrara.sametime.announcementui;

import static com.pelrara.sametime.commui.UiTesting.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.announcement.AnnouncementEvent;
import com.pelrara.sametime.announcement.AnnouncementListener;
import com.pelrara.sametime.announcement.AnnouncementService;
import com.pelrara.sametime.chatui.ChatFrame;
import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.filetransferui.UiTestBase;

import java.awt.EventQueue;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The announcement UI of three logged-in sessions: the send dialog, the announcement dialogs the
 * recipients see, Respond, and a recipient in do-not-disturb.
 */
class AnnouncementUITest extends UiTestBase
{
    /** The user logged in with the UI components; its own listener hears announcements after the UI has. */
    CommunityClient user(STUser user) throws Exception
    {
        // The lambda adds the client's own announcement listener; the strings name the components
        // the session loads, with the announcement UI last.
        return user(user, c -> ((AnnouncementService)c.session.getCompApi(AnnouncementService.COMP_NAME))
                .addAnnouncementListener((AnnouncementListener)c.listener(AnnouncementListener.class)),
            "com.pelrara.sametime.resourceloader.ResourceLoaderComp", "com.pelrara.sametime.awareness.AwarenessComp",
            "com.pelrara.sametime.im.ImComp", "com.pelrara.sametime.lookup.LookupComp", AnnouncementService.COMP_NAME,
            "com.pelrara.sametime.commui.CommUIComp", "com.pelrara.sametime.chatui.ChatUIComp", AnnouncementUI.COMP_NAME);
    }

    @Test
    void sendSeenRespondAndDoNotDisturb() throws Exception
    {
        CommunityClient alice = user(ALICE), bob = user(BOB), carol = user(CAROL);
        // Carol goes into do-not-disturb before anything is sent; the loop takes status notices
        // until the login reports the new status, since an earlier notice may come first.
        carol.base.getLogin().changeMyStatus(new STUserStatus(STUserStatus.ST_USER_STATUS_DND, 0, "busy"));
        while(!carol.base.getLogin().getMyStatus().isStatus(STUserStatus.ST_USER_STATUS_DND))
            carol.take("myStatusChanged");

        // Opening the send dialog is a UI action, so it runs on the event thread and completes
        // before the test looks for the dialog.
        EventQueue.invokeAndWait(() -> ((AnnouncementUI)alice.session.getCompApi(AnnouncementUI.COMP_NAME))
            .sendAnnouncement(new STObject[] { BOB, CAROL }));
        SendAnnouncementDialog send = opened(SendAnnouncementDialog.class);
        EventQueue.invokeAndWait(() -> {
            // A two-line message; on receipt each line comes back ended by CR LF.
            send.m_messageArea.setText("Lunch at noon\nin the hall");
            // Responses are allowed, so the recipient may answer; Respond is clicked below.
            send.m_allowCheckbox.setState(true);
        });
        click(button(send, "Send"));
        // Sending closes the dialog.
        assertFalse(send.isDisplayable());

        // Only Bob's dialog is expected to open; its title carries the sender's display name.
        AnnouncementDialog seen = opened(AnnouncementDialog.class);
        assertEquals("Announcement from Alice Archer", seen.getTitle());
        assertEquals("Lunch at noon\r\nin the hall\r\n", find(seen, TextArea.class).get(0).getText());
        // Carol got it too, but in do-not-disturb no dialog of hers opened
        bob.take("announcementReceived");
        // Taking Carol's event first ensures her UI has handled the announcement, so the count of
        // one open dialog shows hers was not opened rather than not yet opened.
        carol.take("announcementReceived");
        assertEquals(1, Arrays.stream(Window.getWindows()).filter(w -> w instanceof AnnouncementDialog && w.isDisplayable()).count());

        // Respond opens a chat window whose partner is the sender.
        click(button(seen, "Respond"));
        assertEquals(ALICE.getId(), opened(ChatFrame.class).getChatModel().getPartner().getId());
        click(button(seen, "Close"));
        assertFalse(seen.isDisplayable());
    }

    /** Presses Enter in the message area, as its key listeners get it. */
    static void enter(SendAnnouncementDialog send) throws Exception
    {
        // The listeners are called directly on the event thread instead of posting a key event, so
        // the call returns only after every listener has run.
        onEdt(() -> {
            for(KeyListener l : send.m_messageArea.getKeyListeners())
                l.keyPressed(new KeyEvent(send.m_messageArea, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            return null;
        });
    }

    @Test
    void enterSendsOnlyOnceTextIsWritten() throws Exception
    {
        CommunityClient alice = user(ALICE), bob = user(BOB);
        EventQueue.invokeAndWait(() -> ((AnnouncementUI)alice.session.getCompApi(AnnouncementUI.COMP_NAME))
            .sendAnnouncement(new STObject[] { BOB }));
        SendAnnouncementDialog send = opened(SendAnnouncementDialog.class);
        enter(send);
        // With an empty message, Enter leaves the dialog open.
        assertTrue(onEdt(() -> send.isDisplayable()));

        EventQueue.invokeAndWait(() -> send.m_messageArea.setText("Fire drill"));
        // The Send button is enabled some time after the text changes, so Enter is pressed again
        // only once it is.
        await(() -> send.m_sendButton.isEnabled(), v -> v);
        enter(send);
        assertFalse(onEdt(() -> send.isDisplayable()));
        // The single line arrives with a CR LF ending.
        assertEquals("Fire drill\r\n", ((AnnouncementEvent)bob.take("announcementReceived")).getMsgText());
    }
}
