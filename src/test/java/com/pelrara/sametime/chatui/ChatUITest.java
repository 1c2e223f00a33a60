package com.pelrara.sametime.chatui;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.awarenessui.av.CapabilitiesList;
import com.pelrara.sametime.chatui.invitation.InviteDialog;
import com.pelrara.sametime.commui.AddDialog;
import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.chat.ChatArea;
import com.pelrara.sametime.guiutils.misc.STTextField;
import com.pelrara.sametime.guiutils.misc.UbqDialog;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.community.CommunityServer;

/**
 * The chat UI with every component loaded by name, logged in to the stand-in server (run under
 * Xvfb).
 */
class ChatUITest
{
    static final String COMPS[] = { "com.pelrara.sametime.conf.ConfComp", "com.pelrara.sametime.im.ImComp",
        "com.pelrara.sametime.places.PlacesComp", "com.pelrara.sametime.post.PostComp",
        "com.pelrara.sametime.storage.StorageComp", "com.pelrara.sametime.awareness.AwarenessComp",
        "com.pelrara.sametime.directory.DirectoryComp", "com.pelrara.sametime.lookup.LookupComp",
        "com.pelrara.sametime.token.TokenComp", "com.pelrara.sametime.names.NamesComp",
        "com.pelrara.sametime.filetransfer.FileTransferComp", "com.pelrara.sametime.announcement.AnnouncementComp",
        "com.pelrara.sametime.resourceloader.ResourceLoaderComp", "com.pelrara.sametime.commui.CommUIComp",
        "com.pelrara.sametime.chatui.ChatUIComp", "com.pelrara.sametime.filetransferui.FileTransferUIComp",
        "com.pelrara.sametime.announcementui.AnnouncementUIComp" };

    CommunityServer server;
    Vector<CommunityClient> clients = new Vector<>();

    /** The chat factory of a test client: records the frames it opens and the errors it shows. */
    static class Factory extends DefaultChatFactory
    {
        LinkedBlockingQueue<Object> events = new LinkedBlockingQueue<>();

        Factory(STSession session) { super(session); }

        public void createView(ChatModel model, String title, boolean showMinimode)
        {
            super.createView(model, title, showMinimode);
            events.add(m_chatFrame);
        }

        public void displayErrorMessage(STSession sess, int errorCode, boolean isConfError)
        {
            super.displayErrorMessage(sess, errorCode, isConfError);
            events.add(errorCode);
        }

        public void showJoinDialog(STSession sess, MeetingInfo info, STUser inviter, String text, JoinMeetingListener l)
        {
            super.showJoinDialog(sess, info, inviter, text, l);
            events.add(info);
        }

        /** The next recorded event, waited for up to ten seconds. */
        Object take() throws InterruptedException
        {
            Object e = events.poll(10, TimeUnit.SECONDS);
            assertNotNull(e, "no chat factory event");
            return e;
        }
    }

    @BeforeEach
    void startServer() throws Exception
    {
        server = new CommunityServer(0, new File("stubs/community.txt"));
        server.start();
    }

    @AfterEach
    void stopAll() throws Exception
    {
        for(CommunityClient client : clients)
            client.close();
        server.stop();
        onEdt(() -> { for(Window w : Window.getWindows()) w.dispose(); });
    }

    ChatUIComp login(String user) throws Exception
    {
        CommunityClient client = new CommunityClient(server.getPort(), COMPS);
        clients.add(client);
        client.login(user, user + "-pw");
        ChatUIComp chat = (ChatUIComp)client.session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
        chat.setChatFactory(new Factory(client.session));
        client.session.setSessionProperty("mainFrame", new Frame(user));
        return chat;
    }

    static Factory factory(ChatUIComp chat)
    {
        return (Factory)chat.getChatFactory();
    }

    interface Edt { void run() throws Exception; }

    static void onEdt(Edt r) throws Exception
    {
        Exception[] e = new Exception[1];
        EventQueue.invokeAndWait(() -> { try { r.run(); } catch(Exception x) { e[0] = x; } });
        if(e[0] != null)
            throw e[0];
    }

    static <T> T find(Container c, Class<T> type)
    {
        for(Component child : c.getComponents())
        {
            if(type.isInstance(child))
                return type.cast(child);
            if(child instanceof Container && find((Container)child, type) != null)
                return find((Container)child, type);
        }
        return null;
    }

    /** Waits until the condition holds, checked on the event thread. */
    static void await(String what, java.util.function.BooleanSupplier test) throws Exception
    {
        boolean ok[] = { false };
        for(long end = System.currentTimeMillis() + 10000; !ok[0] && System.currentTimeMillis() < end; Thread.sleep(20))
            onEdt(() -> ok[0] = test.getAsBoolean());
        assertTrue(ok[0], "no " + what);
    }

    static void send(ChatFrame frame, String text) throws Exception
    {
        // a conference frame shows before its place is entered; the send field opens once it is
        await("frame open to send", () -> frame.isVisible() && frame.m_chatPanel.getChatSendField().isEnabled());
        onEdt(() -> { frame.m_chatPanel.getChatSendField().setText(text); frame.m_chatPanel.sendAllText(); });
    }

    /** Waits until the frame's transcript holds the text. */
    static void awaitText(ChatFrame frame, String text) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        String all[] = {};
        while(System.currentTimeMillis() < end)
        {
            ChatArea area = find(frame, ChatArea.class);
            all = area == null ? all : area.getAllText();
            if(String.join("\n", all).contains(text))
                return;
            Thread.sleep(50);
        }
        fail("no '" + text + "' in " + Arrays.toString(all));
    }

    /** Waits for a visible UbqDialog of that title. */
    static void awaitDialog(String title) throws Exception
    {
        await(title + " dialog", () -> Arrays.stream(Window.getWindows()).anyMatch(w ->
            w instanceof UbqDialog && w.isVisible() && title.equals(((UbqDialog)w).getTitle())));
    }

    STUser user(int client)
    {
        return clients.get(client).base.getLogin().getMyUserInstance();
    }

    /** Presses the button of that label in a visible dialog of the client's main frame. */
    void press(ChatUIComp chat, String label) throws Exception
    {
        Frame main = (Frame)chat.getSession().getSessionProperty("mainFrame");
        await(label + " button", () -> button(main, label) != null);
        onEdt(() -> { Button b = button(main, label); b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)); });
    }

    void press(ChatUIComp chat, Window w, String label) throws Exception
    {
        await(label + " button", () -> w.isVisible() && !all(w, Button.class).stream().noneMatch(b -> label.equals(b.getLabel())));
        onEdt(() -> { for(Button b : all(w, Button.class)) if(label.equals(b.getLabel())) b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label)); });
    }

    static Button button(Frame main, String label)
    {
        for(Window w : main.getOwnedWindows())
            if(w.isVisible())
                for(Button b : all(w, Button.class))
                    if(label.equals(b.getLabel()))
                        return b;
        return null;
    }

    static <T> Vector<T> all(Container c, Class<T> type)
    {
        Vector<T> v = new Vector<>();
        for(Component child : c.getComponents())
        {
            if(type.isInstance(child))
                v.add(type.cast(child));
            if(child instanceof Container)
                v.addAll(all((Container)child, type));
        }
        return v;
    }

    @Test
    void conferenceChatInvitesJoinsAndReachesAll() throws Exception
    {
        ChatUIComp alice = login("alice");
        ChatUIComp bob = login("bob");
        ChatUIComp carol = login("carol");
        alice.createConferenceChat("talk", "join us", false, new STUser[] { user(1), user(2) });
        ChatFrame aliceFrame = (ChatFrame)factory(alice).take();
        assertEquals("talk", ((MeetingInfo)factory(bob).take()).getDisplayName());
        press(bob, "Join");
        ChatFrame bobFrame = (ChatFrame)factory(bob).take();
        factory(carol).take();
        press(carol, "Join");
        ChatFrame carolFrame = (ChatFrame)factory(carol).take();
        send(bobFrame, "hello all");
        awaitText(aliceFrame, "hello all");
        awaitText(carolFrame, "hello all");
        awaitText(bobFrame, "hello all");
    }

    /** A MeetingListener that records each launch as its URL and each failure as its reason. */
    static LinkedBlockingQueue<Object> meetings(ChatUIComp chat)
    {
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
        ChatUIComp alice = login("alice");
        ChatUIComp bob = login("bob");
        ChatUIComp carol = login("carol");
        LinkedBlockingQueue<Object> aliceMeetings = meetings(alice), bobMeetings = meetings(bob);
        alice.createMeeting(MeetingTypes.ST_SHARE_MEETING, "plans", "see my screen", false, new STUser[] { user(1), user(2) });
        String url = aliceMeetings.poll(10, TimeUnit.SECONDS).toString();
        assertTrue(url.matches(".*/stsrc.nsf/join\\?OpenForm&mid=\\w+&toktype=1&tok=\\w+&port=8081&ismgr=1&uname=alice"), url);
        assertEquals("plans", ((MeetingInfo)factory(bob).take()).getDisplayName());
        press(bob, "Join");
        String bobUrl = bobMeetings.poll(10, TimeUnit.SECONDS).toString();
        assertTrue(bobUrl.contains(url.substring(url.indexOf("mid="), url.indexOf("&tok"))) && bobUrl.endsWith("&ismgr=0&uname=bob"), bobUrl);
        // carol has no MeetingListener: she is told, and the invitation is declined
        assertEquals(STError.MEETING_LISTENER_NOT_REGISTERED, factory(carol).take());
    }

    @Test
    void invitingOthersTurnsAChatIntoAConference() throws Exception
    {
        ChatUIComp alice = login("alice");
        ChatUIComp bob = login("bob");
        ChatUIComp carol = login("carol");
        alice.create1On1Chat("bob");
        ChatFrame aliceFrame = (ChatFrame)factory(alice).take();
        send(aliceFrame, "hello bob");
        ChatFrame bobFrame = (ChatFrame)factory(bob).take();
        awaitText(aliceFrame, "hello bob");
        press(alice, aliceFrame, "Invite Others...");
        press(alice, "Add...");
        onEdt(() -> { for(Window w : Window.getWindows()) if(w instanceof AddDialog && w.isVisible()) find(w, STTextField.class).setText("carol"); });
        press(alice, "Add");
        await("carol in the invitees", () -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof InviteDialog
            && find(w, CapabilitiesList.class).getItems().length == 1));
        press(alice, "Send");
        // carol gets the JoinDialog; bob, in the chat with alice, is invited to her login and joins at once
        factory(carol).take();
        press(carol, "Join");
        ChatFrame carolFrame = (ChatFrame)factory(carol).take();
        send(carolFrame, "hello both");
        awaitText(aliceFrame, "hello both");
        awaitText(bobFrame, "hello both");
        assertEquals(ChatFrame.SEND_MODE + 2, aliceFrame.m_frameState);
    }

    @Test
    void oneOnOneChatReachesBothTranscripts() throws Exception
    {
        ChatUIComp alice = login("alice");
        ChatUIComp bob = login("bob");
        alice.create1On1Chat("bob");
        ChatFrame aliceFrame = (ChatFrame)factory(alice).take();
        send(aliceFrame, "hello bob");
        ChatFrame bobFrame = (ChatFrame)factory(bob).take();
        awaitText(bobFrame, "hello bob");
        await("bob's frame shown", bobFrame::isVisible);
        awaitText(aliceFrame, "hello bob");
        send(bobFrame, "hi alice");
        awaitText(aliceFrame, "hi alice");

        alice.create1On1Chat("carol");
        assertFalse(((ChatFrame)factory(alice).take()).isVisible());
        assertEquals(STError.ST_USER_NOT_ONLINE, factory(alice).take());
        awaitDialog("Alert");
    }
}
