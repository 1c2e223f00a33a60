package com.pelrara.sametime.chatui;

import static com.pelrara.sametime.commui.UiTesting.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.awarenessui.av.CapabilitiesList;
import com.pelrara.sametime.chatui.invitation.InviteDialog;
import com.pelrara.sametime.commui.AddDialog;
import com.pelrara.sametime.commui.CommUI;
import com.pelrara.sametime.commui.CommUIEvent;
import com.pelrara.sametime.commui.CommUIListener;
import com.pelrara.sametime.commui.ResolveFrame;
import com.pelrara.sametime.commui.UiTesting.Edt;
import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.StandInTest;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.chat.ChatArea;
import com.pelrara.sametime.guiutils.misc.STTextField;
import com.pelrara.sametime.guiutils.tree.TreeView;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The chat UI with every component loaded by name, logged in to the stand-in server (run under
 * Xvfb).
 */
class ChatUITest extends StandInTest
{
    /**
     * Loaded by name in this order; one test reorders the list to load PostComp after ChatUIComp.
     */
    static final String COMPS[] = { "com.pelrara.sametime.conf.ConfComp", "com.pelrara.sametime.im.ImComp",
        "com.pelrara.sametime.places.PlacesComp", "com.pelrara.sametime.post.PostComp",
        "com.pelrara.sametime.storage.StorageComp", "com.pelrara.sametime.awareness.AwarenessComp",
        "com.pelrara.sametime.directory.DirectoryComp", "com.pelrara.sametime.lookup.LookupComp",
        "com.pelrara.sametime.token.TokenComp", "com.pelrara.sametime.names.NamesComp",
        "com.pelrara.sametime.filetransfer.FileTransferComp", "com.pelrara.sametime.announcement.AnnouncementComp",
        "com.pelrara.sametime.resourceloader.ResourceLoaderComp", "com.pelrara.sametime.commui.CommUIComp",
        "com.pelrara.sametime.chatui.ChatUIComp", "com.pelrara.sametime.filetransferui.FileTransferUIComp",
        "com.pelrara.sametime.announcementui.AnnouncementUIComp" };

    /** The model of each frame the factories open. */
    static Hashtable<ChatFrame, ChatModel> models = new Hashtable<>();

    /** The chat factory of a test client: records the frames it opens and the errors it shows. */
    static class Factory extends DefaultChatFactory
    {
        /**
         * Mixed event types in arrival order: a ChatFrame per createView, an Integer per error,
         * and a MeetingInfo per join dialog; callers cast by what they expect next.
         */
        LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();
        /** Whether to beep, for each message from another user. */
        LinkedBlockingQueue<Boolean> beeps = new LinkedBlockingQueue<>();

        Factory(STSession session) { super(session); }

        public void createView(ChatModel model, String title, boolean showMinimode)
        {
            // The superclass call runs first, so the m_chatFrame recorded is the frame it has just
            // set up.
            super.createView(model, title, showMinimode);
            models.put(m_chatFrame, model);
            events.add(m_chatFrame);
        }

        public void displayErrorMessage(STSession sess, int errorCode, boolean isConfError)
        {
            super.displayErrorMessage(sess, errorCode, isConfError);
            // The int is boxed to Integer, so assertEquals against an STError constant compares
            // values.
            events.add(errorCode);
        }

        public void showJoinDialog(STSession sess, MeetingInfo info, STUser inviter, String text, JoinMeetingListener l)
        {
            super.showJoinDialog(sess, info, inviter, text, l);
            // The dialog is already shown by the superclass, so a test that takes this MeetingInfo
            // can press Join next.
            events.add(info);
        }

        public void messageReceived(ChatMessage message, boolean beep)
        {
            super.messageReceived(message, beep);
            // Own messages are skipped, so each entry matches exactly one message from another
            // user.
            if(!message.isMyText())
                beeps.add(beep);
        }

        /** The next recorded event, waited for up to ten seconds. */
        Object take() throws InterruptedException
        {
            // poll returns null on timeout, and assertNotNull turns that into a named failure
            // rather than a later cast or null error.
            Object e = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(e, "no chat factory event");
            return e;
        }
    }

    /** Closes the clients and stops the server, then disposes the windows left. */
    @AfterEach
    protected void stopAll() throws Exception
    {
        // Clients and server stop first, then leftover windows are disposed. The static models
        // table is cleared so frames do not carry over into the next test.
        super.stopAll();
        disposeAll();
        models.clear();
    }

    ChatUIComp chat(String user) throws Exception
    {
        return chat(user, COMPS);
    }

    ChatUIComp chat(String user, String comps[]) throws Exception
    {
        // The recorder factory is set right after login and before any chat is created, so every
        // frame this client opens passes through it.
        CommunityClient client = login(user, comps);
        ChatUIComp chat = (ChatUIComp)client.session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
        chat.setChatFactory(new Factory(client.session));
        // Each client gets its own main frame titled with the user name; press(ChatUIComp, ...)
        // looks for dialogs among this frame's owned windows.
        client.session.setSessionProperty("mainFrame", new Frame(user));
        return chat;
    }

    static Factory factory(ChatUIComp chat)
    {
        // The cast holds only for a ChatUIComp set up by chat(), which installs a Factory.
        return (Factory)chat.getChatFactory();
    }

    /** Waits up to ten seconds until the condition, checked on the event thread, holds. */
    static void until(Edt<Boolean> test) throws Exception
    {
        // The identity predicate makes await return once the test yields true.
        await(test, ok -> ok);
    }

    /** Whether the frame takes text: shown, and for a conference once its place is entered (there is no section before). */
    static boolean open(ChatFrame frame)
    {
        // A one-on-one chat has no place and is not in conference mode, so it is open once
        // visible. A conference frame with its place not yet created is never open. Once the place
        // exists, the frame is open after the place is entered.
        ChatModel model = models.get(frame);
        return frame.isVisible() && (model.getPlace() != null ? model.getPlace().isInPlace() : !model.isInConfMode());
    }

    static void send(ChatFrame frame, String text) throws Exception
    {
        // Waiting for open first keeps text from being typed before the frame can send it.
        until(() -> open(frame));
        // The text is filled in and sent on the event thread, as the Send action would do.
        onEdt(() -> { frame.m_chatPanel.getChatSendField().setText(text); frame.m_chatPanel.sendAllText(); return null; });
    }

    /** Waits until the frame's transcript holds the text. */
    static void awaitText(ChatFrame frame, String text) throws Exception
    {
        // Transcript lines are joined with newlines, so a text is found anywhere in the first
        // ChatArea of the frame.
        await(() -> String.join("\n", find(frame, ChatArea.class).get(0).getAllText()), all -> all.contains(text));
    }

    STUser user(int client)
    {
        // The index follows the order the test created its clients, so after alice, bob and carol,
        // user(1) is bob and user(2) is carol.
        return m_clients.get(client).base.getLogin().getMyUserInstance();
    }

    /** Presses the button of that label in a shown dialog of the client's main frame. */
    void press(ChatUIComp chat, String label) throws Exception
    {
        Frame main = (Frame)chat.getSession().getSessionProperty("mainFrame");
        // Retries over all windows owned by the main frame until one holds a button with that
        // label, then clicks the first match.
        click(await(() -> Arrays.stream(main.getOwnedWindows()).map(w -> button(w, label)).filter(b -> b != null)
            .findFirst().orElse(null), b -> b != null));
    }

    static void press(Window w, String label) throws Exception
    {
        // Waits until the window has the labelled button, then clicks it.
        click(await(() -> button(w, label), b -> b != null));
    }

    @Test
    void conferenceChatInvitesJoinsAndReachesAll() throws Exception
    {
        ChatUIComp alice = chat("alice");
        ChatUIComp bob = chat("bob");
        ChatUIComp carol = chat("carol");
        // Invites bob and carol; each gets a join dialog, recorded as a MeetingInfo.
        alice.createConferenceChat("talk", "join us", false, new STUser[] { user(1), user(2) });
        // The creator's own frame is her first recorded event.
        ChatFrame aliceFrame = (ChatFrame)factory(alice).take();
        assertEquals("talk", ((MeetingInfo)factory(bob).take()).getDisplayName());
        press(bob, "Join");
        ChatFrame bobFrame = (ChatFrame)factory(bob).take();
        // Carol's invitation is taken without checks, only to reach her frame event next.
        factory(carol).take();
        press(carol, "Join");
        ChatFrame carolFrame = (ChatFrame)factory(carol).take();
        // Carol must have entered the place before bob sends, or she could miss the message.
        until(() -> open(carolFrame));
        send(bobFrame, "hello all");
        awaitText(aliceFrame, "hello all");
        awaitText(carolFrame, "hello all");
        // The sender's own transcript must also show the text.
        awaitText(bobFrame, "hello all");
    }

    /** A MeetingListener that records each launch as its URL and each failure as its reason. */
    static LinkedBlockingQueue<Object> meetings(ChatUIComp chat)
    {
        // Both callbacks feed one queue, so a URL and an Integer failure reason are told apart by
        // type.
        LinkedBlockingQueue<Object> q = new LinkedBlockingQueue<>();
        chat.addMeetingListener(new MeetingListener() {
            public void launchMeeting(MeetingInfo info, URL url) { q.add(url); }
            public void meetingCreationFailed(MeetingInfo info, int reason) { q.add(reason); }
        });
        return q;
    }

    @Test
    void meetingLaunchesThroughTheMeetingListener() throws Exception
    {
        ChatUIComp alice = chat("alice");
        ChatUIComp bob = chat("bob");
        ChatUIComp carol = chat("carol");
        LinkedBlockingQueue<Object> aliceMeetings = meetings(alice), bobMeetings = meetings(bob);
        // Alice and bob have meeting listeners; carol, also invited, has none.
        alice.createMeeting(MeetingTypes.ST_SHARE_MEETING, "plans", "see my screen", false, new STUser[] { user(1), user(2) });
        // A failure would arrive as an Integer, whose string cannot match the URL pattern below.
        String url = aliceMeetings.poll(10, TimeUnit.SECONDS).toString();
        // Meeting id and token may be any word characters; port, token type, manager flag and user
        // name are fixed.
        assertTrue(url.matches("http://localhost/stsrc.nsf/join\\?OpenForm&mid=\\w+&toktype=1&tok=\\w+&port=8081&ismgr=1&uname=alice"), url);
        assertEquals("plans", ((MeetingInfo)factory(bob).take()).getDisplayName());
        press(bob, "Join");
        String bobUrl = bobMeetings.poll(10, TimeUnit.SECONDS).toString();
        // The substring from "mid=" up to "&tok" holds the meeting id and token type; for
        // "...&mid=m1&toktype=1&tok=..." it is "mid=m1&toktype=1". Bob's URL must carry the same
        // text and end as a non-manager.
        assertTrue(bobUrl.contains(url.substring(url.indexOf("mid="), url.indexOf("&tok"))) && bobUrl.endsWith("&ismgr=0&uname=bob"), bobUrl);
        // carol has no MeetingListener: she is told, and the invitation is declined
        assertEquals(STError.MEETING_LISTENER_NOT_REGISTERED, factory(carol).take());
    }

    @Test
    void meetingInvitationsWorkWithThePostServiceLoadedAfterTheChatUI() throws Exception
    {
        // Drops PostComp, leaving one fewer name than COMPS.
        String late[] = Arrays.stream(COMPS).filter(c -> !c.endsWith(".PostComp")).toArray(String[]::new);
        // copyOf pads back to the full length with a null slot at the end.
        late = Arrays.copyOf(late, COMPS.length);
        // The empty last slot takes PostComp, so it loads after ChatUIComp; every other component
        // keeps its place.
        late[COMPS.length - 1] = "com.pelrara.sametime.post.PostComp";
        ChatUIComp alice = chat("alice", late);
        ChatUIComp bob = chat("bob", late);
        meetings(alice);
        meetings(bob);
        alice.createMeeting(MeetingTypes.ST_SHARE_MEETING, "plans", "see my screen", false, new STUser[] { user(1) });
        // The invitation still reaches bob, although PostComp loaded after the chat UI.
        assertEquals("plans", ((MeetingInfo)factory(bob).take()).getDisplayName());
    }

    @Test
    void invitingOthersTurnsAChatIntoAConference() throws Exception
    {
        ChatUIComp alice = chat("alice");
        ChatUIComp bob = chat("bob");
        ChatUIComp carol = chat("carol");
        alice.create1On1Chat("bob");
        ChatFrame aliceFrame = (ChatFrame)factory(alice).take();
        // Bob's frame is taken only after the first message is sent, since the test expects that
        // message to open it.
        send(aliceFrame, "hello bob");
        ChatFrame bobFrame = (ChatFrame)factory(bob).take();
        awaitText(aliceFrame, "hello bob");
        // Here the button is looked up in alice's chat frame, not in her main frame's dialogs.
        press(aliceFrame, "Invite Others...");
        // Enter sends nothing while Send is off for want of invitees
        Window invite = await(() -> Arrays.stream(Window.getWindows()).filter(w -> w instanceof InviteDialog && w.isVisible()).findFirst().orElse(null), w -> w != null);
        // Pressing Enter in the empty invitee field must not send the invitation.
        key(find(invite, STTextField.class).get(0), KeyEvent.VK_ENTER);
        // The dialog staying visible shows that Enter sent nothing.
        assertTrue(onEdt(() -> invite.isVisible()));
        press(alice, "Add...");
        // Whichever AddDialog is visible gets "carol" typed in its name field.
        onEdt(() -> { for(Window w : Window.getWindows()) if(w instanceof AddDialog && w.isVisible()) find(w, STTextField.class).get(0).setText("carol"); return null; });
        press(alice, "Add");
        // Send is pressed only after the invite list holds exactly one entry, carol.
        until(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof InviteDialog
            && find(w, CapabilitiesList.class).get(0).getItems().length == 1));
        press(alice, "Send");
        // carol gets the JoinDialog; bob, in the chat with alice, is invited to her login and joins at once
        factory(carol).take();
        press(carol, "Join");
        ChatFrame carolFrame = (ChatFrame)factory(carol).take();
        // Bob's existing frame must have switched to conference mode and entered the place before
        // carol speaks.
        until(() -> models.get(bobFrame).isInConfMode() && open(bobFrame));
        send(carolFrame, "hello both");
        awaitText(aliceFrame, "hello both");
        awaitText(bobFrame, "hello both");
        assertEquals(ChatFrame.SEND_MODE + 2, aliceFrame.m_frameState);
    }

    @Test
    void oneOnOneChatReachesBothTranscripts() throws Exception
    {
        ChatUIComp alice = chat("alice");
        ChatUIComp bob = chat("bob");
        alice.create1On1Chat("bob");
        ChatFrame aliceFrame = (ChatFrame)factory(alice).take();
        send(aliceFrame, "hello bob");
        ChatFrame bobFrame = (ChatFrame)factory(bob).take();
        awaitText(bobFrame, "hello bob");
        // Bob's frame must also be showing before he sends.
        until(bobFrame::isVisible);
        awaitText(aliceFrame, "hello bob");
        send(bobFrame, "hi alice");
        awaitText(aliceFrame, "hi alice");

        // Carol has no client in this test. A frame is still recorded but never shown, and the
        // user-not-found error comes next along with an Alert dialog.
        alice.create1On1Chat("carol");
        assertFalse(((ChatFrame)factory(alice).take()).isVisible());
        assertEquals(STError.ST_USER_NOT_FOUND, factory(alice).take());
        assertTrue(texts(dialog("Alert")).contains("The person is not online."));
    }

    @Test
    void aNamePickedForAChatAlsoReachesTheApplicationsCommUIListener() throws Exception
    {
        ChatUIComp alice = chat("alice");
        // dan online, so that whatever awareness has learned of him when the chat opens, it lets it open
        chat("dan");
        // "Archer" matches two users, so a ResolveFrame picker opens instead of a chat.
        alice.create1On1Chat("Archer");
        Frame picker = await(() -> Arrays.stream(Frame.getFrames()).filter(f -> f instanceof ResolveFrame && f.isVisible()).findFirst().orElse(null), f -> f != null);
        // the application listens from here on, after the chat's own resolver
        LinkedBlockingQueue<CommUIEvent> resolved = new LinkedBlockingQueue<>();
        ((CommUI)alice.getSession().getCompApi(CommUI.COMP_NAME)).addCommUIListener(new CommUIListener() {
            // Only successful resolves are recorded; failures are ignored.
            public void resolved(CommUIEvent e) { resolved.add(e); }
            public void resolveFailed(CommUIEvent e) {}
        });
        TreeView view = find(picker, TreeView.class).get(0);
        // The picker must first list both candidates; the row whose text contains "dan", ignoring
        // case, is then chosen.
        String dan = await(() -> rows(view), r -> r.size() == 2).stream().filter(r -> r.toLowerCase().contains("dan")).findFirst().get();
        select(view, dan);
        // Enter confirms the selected row, which opens the chat and fires resolved to every
        // listener.
        key(view, KeyEvent.VK_ENTER);
        // The chat opened with dan as its partner, through the chat's own resolver.
        assertEquals("dan", models.get((ChatFrame)factory(alice).take()).getPartner().getId().getId());
        CommUIEvent e = resolved.poll(10, TimeUnit.SECONDS);
        // The application listener, added after the chat's resolver, must also receive the
        // resolve.
        assertNotNull(e, "the application missed the resolve");
        assertEquals("dan", e.getUser().getId().getId());
    }

    /** Clicks the transcript a little way into and above the lowest line it paints in the link colour (a url's underline). */
    static void clickUrl(ChatFrame frame) throws Exception
    {
        // The ChatArea paints through its event source, so that component is painted and clicked.
        Component t = (Component)find(frame, ChatArea.class).get(0).getEventSource();
        BufferedImage img = new BufferedImage(t.getWidth(), t.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Painting into an off-screen image on the event thread lets the scan read pixel colours
        // directly.
        onEdt(() -> { t.paint(img.getGraphics()); return null; });
        // Rows are scanned from the bottom up and left to right, so the first hit is the leftmost
        // pixel of the lowest link-coloured line.
        for(int y = img.getHeight() - 1; y >= 0; y--)
            for(int x = 0; x < img.getWidth(); x++)
                if((img.getRGB(x, y) & 0xffffff) == 0x008000)
                {
                    // The press lands 20 pixels right of and 5 pixels above that pixel, on the
                    // link text over its underline; a hit at (40, 100) presses at (60, 95).
                    MouseEvent press = new MouseEvent(t, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, x + 20, y - 5, 1, false);
                    onEdt(() -> { t.dispatchEvent(press); return null; });
                    return;
                }
        // Reached only when no pixel in the image has the link colour.
        fail("no url in the transcript");
    }

    @Test
    void urlClicksAndTheBeepBlinkAndToFrontOptions() throws Exception
    {
        ChatUIComp alice = chat("alice");
        ChatUIComp bob = chat("bob");
        LinkedBlockingQueue<String> urls = new LinkedBlockingQueue<>();
        bob.addUrlClickListener(e -> urls.add(e.getURL()));
        alice.create1On1Chat("bob");
        ChatFrame aliceFrame = (ChatFrame)factory(alice).take();
        send(aliceFrame, "see http://example.com/x now");
        ChatFrame bobFrame = (ChatFrame)factory(bob).take();
        LinkedBlockingQueue<Boolean> beeps = factory(bob).beeps;
        // The first message from alice beeps under the default options.
        assertTrue(beeps.poll(10, TimeUnit.SECONDS));
        awaitText(bobFrame, "see http://example.com/x now");
        clickUrl(bobFrame);
        assertEquals("http://example.com/x", urls.poll(10, TimeUnit.SECONDS));

        // in the back, bob's frame blinks on a message; no beep once that is off
        bob.setBeepOnMessage(false);
        // bob's frame can no longer be activated, and is told it is not (the window manager's
        // events come late or not at all under Xvfb)
        onEdt(() -> {
            // Making the frame non-focusable keeps it from becoming active again once alice's
            // frame comes forward.
            bobFrame.setFocusableWindowState(false);
            aliceFrame.toFront();
            return null;
        });
        // The frame must be inactive before its listeners are told so.
        until(() -> !bobFrame.isActive());
        onEdt(() -> {
            // Every window listener gets WINDOW_DEACTIVATED directly, since the window manager's
            // own event may never come.
            for(WindowListener l : bobFrame.getWindowListeners())
                l.windowDeactivated(new WindowEvent(bobFrame, WindowEvent.WINDOW_DEACTIVATED));
            return null;
        });
        LinkedBlockingQueue<Object> titles = new LinkedBlockingQueue<>();
        // Title changes are recorded so the blink can be seen as a title change.
        bobFrame.addPropertyChangeListener("title", e -> titles.add(e.getNewValue()));
        send(aliceFrame, "two");
        // With beeping off, the message from alice must record false.
        assertFalse(beeps.poll(10, TimeUnit.SECONDS));
        // The first title change is expected to be "New message".
        assertEquals("New message", titles.poll(10, TimeUnit.SECONDS));

        // to front: a frame hidden meanwhile comes forward even for one's own text, and stays hidden without
        Edt<Boolean> hideAndSend = () -> {
            // Hiding, sending and reading visibility happen in one event-thread task, so the
            // result is the frame's state right after the send.
            bobFrame.setVisible(false);
            bobFrame.m_chatPanel.getChatSendField().setText("mine");
            bobFrame.m_chatPanel.sendAllText();
            return bobFrame.isVisible();
        };
        // With the to-front option off, the frame stays hidden after its own text is sent.
        assertFalse(onEdt(hideAndSend));
        bob.setToFrontOnMessage(true);
        // With the option on, the same steps bring the hidden frame back into view.
        assertTrue(onEdt(hideAndSend));
    }
}
