/*
 * Tests the community UI dialogs in logged-in sessions that load the awareness, lookup, directory
 * and resource loader components plus CommUI. Each test owns a fresh frame as parent for the
 * dialogs it builds. The dialogs report to the client's recorder, so take waits for each resolved
 * or resolveFailed event. The helpers type names and click buttons on the event thread and await
 * asynchronous updates. The cases cover name resolution, admin and login-error dialogs, the
 * AddDialog and its directory, the privacy dialog, and group contents.
 */
package com.pelrara.sametime.commui;

import static com.pelrara.sametime.commui.UiTesting.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.awareness.AwarenessConstants;
import com.pelrara.sametime.awareness.AwarenessService;
import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.ServerAppService;
import com.pelrara.sametime.community.StandInTest;
import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STPrivacyList;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.misc.STTextField;
import com.pelrara.sametime.guiutils.tree.TreeView;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.community.CommunityServer;
import stubs.community.WioService;

/** The community UI in a logged-in session with the semantic and UI components loaded (run under Xvfb). */
class CommUITest extends StandInTest
{
    /**
     * CommUI is listed last, after the components it relies on.
     */
    static final String[] COMPONENTS = { "com.pelrara.sametime.awareness.AwarenessComp", "com.pelrara.sametime.lookup.LookupComp",
        "com.pelrara.sametime.directory.DirectoryComp", "com.pelrara.sametime.resourceloader.ResourceLoaderComp", CommUI.COMP_NAME };
    /**
     * Parent frame for the dialogs each test builds, made fresh on the event thread.
     */
    Frame frame;

    @BeforeEach
    void start() throws Exception
    {
        frame = onEdt(() -> new Frame());
    }

    /** Ahead of the clients' close and the server's stop. */
    @AfterEach
    void stop() throws Exception
    {
        disposeAll();
    }

    @Test
    void resolveGivesTheUniqueUserAPickFromTheFrameOrAFailure() throws Exception
    {
        CommunityClient alice = login("alice", COMPONENTS);
        CommUI ui = (CommUI)alice.session.getCompApi(CommUI.COMP_NAME);
        // The recorder listens, so take("resolved") and take("resolveFailed") can wait for each
        // outcome.
        ui.addCommUIListener((CommUIListener)alice.listener(CommUIListener.class));

        // A name matching one user resolves directly, with no picker.
        ui.resolve("bob");
        CommUIEvent e = (CommUIEvent)alice.take("resolved");
        assertEquals("bob", e.getName());
        assertEquals("bob", e.getUser().getId().getId());

        // A name matching nobody yields resolveFailed carrying the name as typed.
        ui.resolve("nobody");
        assertEquals("nobody", ((CommUIEvent)alice.take("resolveFailed")).getName());

        // A name shared by two users opens a picker frame.
        ui.resolve("Archer");
        Frame picker = (Frame)await(() -> Arrays.stream(Frame.getFrames()).filter(f -> f instanceof ResolveFrame && f.isVisible()).findFirst().orElse(null), f -> f != null);
        TreeView view = find(picker, TreeView.class).get(0);
        assertEquals(2, await(() -> rows(view), r -> r.size() == 2).size());
        // The second row is picked, and the check accepts either user because the row order is not
        // assumed.
        select(view, rows(view).get(1));
        key(view, KeyEvent.VK_ENTER);
        e = (CommUIEvent)alice.take("resolved");
        assertEquals("Archer", e.getName());
        assertTrue(Arrays.asList("alice", "dan").contains(e.getUser().getId().getId()));
        // The picker hides once a user is chosen.
        await(() -> picker.isVisible(), v -> !v);
    }

    @Test
    void anAdminMessageAndALogoutForAnErrorShowTheirDialogs() throws Exception
    {
        CommunityClient alice = login("alice", COMPONENTS);
        CommunityClient app = client(COMPONENTS);
        // The admin message is sent only after the server application's loggedIn arrives.
        app.base.loginAsServerApp("adminapp", ServerAppService.LT_SERVER_APP, "AdminApp", null);
        app.take("loggedIn");
        // The blank line between CRLFs splits the message, so the dialog shows a heading followed
        // by the two sentences.
        app.base.adminMsg("Restart at noon.\r\n\r\nSave your work.");
        alice.take("adminMsgReceived");
        assertEquals(Arrays.asList("Message from the administrator:", "Restart at noon.", "Save your work."),
            texts(dialog("Administrator Message")));

        CommunityClient bob = client(COMPONENTS);
        // A wrong password makes the client log out with a reason, which the Error dialog then
        // shows.
        bob.base.loginByPassword("localhost", "bob", "wrong");
        int reason = ((LoginEvent)bob.take("loggedOut")).getReason();
        String text = String.join(" ", texts(dialog("Error")));
        // The mask clears the sign bit; a reason of 0x80000001 must appear in the text as 1.
        assertTrue(text.contains("Wrong user name or password for localhost (" + (reason & 0x7fffffff) + ")."), text);
    }

    /** An AddDialog in a frame, reporting to the client's recorder. */
    AddDialog addDialog(CommunityClient c) throws Exception
    {
        // Built on the event thread, with the listener added before the dialog is shown so no
        // event is missed.
        return onEdt(() -> {
            AddDialog d = new AddDialog(frame, c.session, "Add");
            d.addResolveViewListener((ResolveViewListener)c.listener(ResolveViewListener.class));
            d.setVisible(true);
            return d;
        });
    }

    void add(AddDialog d, String name) throws Exception
    {
        onEdt(() -> { find(d, STTextField.class).get(0).setText(name); return null; });
        // Add is clicked only once it is enabled, after the typed name has taken effect.
        click(await(() -> button(d, "Add"), b -> b != null && b.isEnabled()));
    }

    @Test
    void addDialogResolvesATypedNameAndAddsFromTheDirectoryAUserOrAGroupsMembers() throws Exception
    {
        CommunityClient alice = login("alice", COMPONENTS);
        AddDialog add = addDialog(alice);
        add(add, "bob");
        ResolveViewEvent e = (ResolveViewEvent)alice.take("resolved");
        assertEquals("bob", e.getResolvedName());
        assertEquals("bob", e.getUser().getId().getId());

        add(add, "nobody");
        assertEquals("nobody", ((ResolveViewEvent)alice.take("resolveFailed")).getResolvedName());

        // a name two users share is picked from the list, and the next typed name is resolved again
        add(add, "Archer");
        // The conflict list for the shared name appears inside the AddDialog itself.
        TreeView conflict = find(add, TreeView.class).get(0);
        select(conflict, await(() -> rows(conflict), r -> r.size() == 2).get(0));
        // Clicking Add again adds the row selected in the conflict list.
        click(await(() -> button(add, "Add"), b -> b != null && b.isEnabled()));
        assertTrue(Arrays.asList("alice", "dan").contains(((ResolveViewEvent)alice.take("resolved")).getUser().getId().getId()));
        add(add, "bob");
        // After a conflict, a newly typed name is resolved again from scratch.
        assertEquals("bob", ((ResolveViewEvent)alice.take("resolved")).getUser().getId().getId());

        click(await(() -> button(add, "Directory..."), b -> b != null));
        Dialog dir = dialog("Directory");
        // Opening the directory hides the AddDialog until the directory is closed.
        await(() -> add.isVisible(), v -> !v);
        TreeView view = find(dir, TreeView.class).get(0);
        // The directory loads rows asynchronously, so the test waits until the group is listed.
        await(() -> rows(view), r -> r.contains("Developers"));
        select(view, "Developers");
        click(button(dir, "Add"));
        // Adding a group adds its members one by one, alice and then bob.
        assertEquals("alice", ((ResolveViewEvent)alice.take("resolved")).getUser().getId().getId());
        assertEquals("bob", ((ResolveViewEvent)alice.take("resolved")).getUser().getId().getId());
        select(view, "Carol Cooper");
        click(button(dir, "Add"));
        assertEquals("carol", ((ResolveViewEvent)alice.take("resolved")).getUser().getId().getId());
        click(button(dir, "Close"));
        // Closing the directory shows the AddDialog again.
        await(() -> add.isVisible(), v -> v);
    }

    @Test
    void addDialogKeepsItsDirectoryButtonAndKeysThroughTheExternalCommunityRebuild() throws Exception
    {
        CommunityClient alice = login("alice", COMPONENTS);
        // the whole filter up front, so that the server's attributes reach the dialog once, when it watches the server
        ((AwarenessService)alice.session.getCompApi("com.pelrara.sametime.awareness.AwarenessComp"))
            .addToAttrFilter(new int[] { AwarenessConstants.BROWSE_ENABLED, 9014, AwarenessConstants.SIP_GATEWAY_ENABLED });
        WioService wio = (WioService)server.getService(SvcTypes.ST_SVC_TYPE_WIO);
        // The server itself is the watched id, with an empty second part.
        STId standin = new STId(CommunityServer.SERVER_ID, "");
        // BROWSE_ENABLED is pushed with no attribute, so the dialog starts without a Directory
        // button, as the external case below expects.
        wio.push(standin, null, AwarenessConstants.BROWSE_ENABLED);
        wio.push(standin, new STExtendedAttribute(AwarenessConstants.SIP_GATEWAY_ENABLED), AwarenessConstants.SIP_GATEWAY_ENABLED);
        AddDialog add = onEdt(() -> {
            AddDialog d = new AddDialog(frame, alice.session, "Add", null, true);
            d.addResolveViewListener((ResolveViewListener)alice.listener(ResolveViewListener.class));
            d.setVisible(true);
            return d;
        });
        // The community Choice is created asynchronously, so the test waits until it is showing.
        Choice community = await(() -> find(add, Choice.class).stream().findFirst().orElse(null), c -> c != null && c.isShowing());

        // External, with no Directory button: Enter on the empty name adds nobody, a typed address is added
        onEdt(() -> {
            // A programmatic select fires no ItemEvent in AWT, so the event is dispatched by hand
            // to switch to the external community.
            community.select(1);
            community.dispatchEvent(new ItemEvent(community, ItemEvent.ITEM_STATE_CHANGED, community.getSelectedItem(), ItemEvent.SELECTED));
            return null;
        });
        // Enter on the empty name must add nobody; otherwise the next take would return that event
        // instead of the address.
        key(find(add, STTextField.class).get(0), KeyEvent.VK_ENTER);
        add(add, "bob@example.com");
        // The typed address becomes the added user's name.
        assertEquals("bob@example.com", ((ResolveViewEvent)alice.take("resolved")).getUser().getName());

        // browsing comes; another server attribute going and the next rebuild leave its button
        wio.push(standin, new STExtendedAttribute(AwarenessConstants.BROWSE_ENABLED, 1), AwarenessConstants.BROWSE_ENABLED);
        await(() -> button(add, "Directory..."), b -> b != null);
        wio.push(standin, null, 9014);
        wio.push(standin, new STExtendedAttribute(AwarenessConstants.SIP_GATEWAY_ENABLED), AwarenessConstants.SIP_GATEWAY_ENABLED);
        // The rebuild is detected as a new Choice instance, and the Directory button must still be
        // present afterwards.
        await(() -> find(add, Choice.class).get(0) != community && button(add, "Directory...") != null, rebuilt -> rebuilt);
    }

    @Test
    void privacyOnlyTheseUsersIsRefusedEmptyAndSentOnOkWithAUserAdded() throws Exception
    {
        CommunityClient alice = login("alice", COMPONENTS);
        PrivacyDialog privacy = onEdt(() -> { PrivacyDialog d = new PrivacyDialog(frame, alice.session); d.setVisible(true); return d; });
        onEdt(() -> {
            // setState fires no event, so the item change is dispatched too, as a click would.
            Checkbox only = privacy.m_privacy.m_cbMode[PrivacyPanel.MODE_INCLUDING];
            only.setState(true);
            only.dispatchEvent(new ItemEvent(only, ItemEvent.ITEM_STATE_CHANGED, only, ItemEvent.SELECTED));
            return null;
        });
        click(button(privacy, "OK"));
        // OK with the only-these-users mode and an empty list is refused with a notice.
        assertEquals(Arrays.asList("The list is empty.", "Add a name or choose everybody."), texts(dialog("Notice")));
        // The refusal keeps the privacy dialog open.
        assertTrue(privacy.isVisible());
        click(button(privacy, "Add..."));
        AddDialog add = await(() -> privacy.m_privacy.m_addDialog, d -> d != null && d.isVisible());
        add(add, "bob");
        List list = find(privacy, List.class).get(0);
        // The added user appears in the list asynchronously, so the test waits for exactly one
        // item.
        await(() -> list.getItemCount(), n -> n == 1);
        click(button(privacy, "OK"));
        // Waits until the server-side privacy list includes exactly one person rather than
        // excluding anyone.
        STPrivacyList mine = alice.awaitPrivacy(p -> !p.isExcluding() && p.getPeople().size() == 1);
        assertEquals("bob", ((STUser)mine.elements().nextElement()).getId().getId());
        // An accepted OK closes the dialog.
        assertFalse(privacy.isVisible());
    }

    /** Picks "only these users" as a click does. */
    static void onlyTheseUsers(PrivacyDialog privacy) throws Exception
    {
        onEdt(() -> {
            // setState fires no event, so the item change is dispatched by hand, as a click would.
            Checkbox only = privacy.m_privacy.m_cbMode[PrivacyPanel.MODE_INCLUDING];
            only.setState(true);
            only.dispatchEvent(new ItemEvent(only, ItemEvent.ITEM_STATE_CHANGED, only, ItemEvent.SELECTED));
            return null;
        });
    }

    @Test
    void privacyReopenedAfterCancelSendsNoneOfTheCanceledNames() throws Exception
    {
        CommunityClient alice = login("alice", COMPONENTS);
        PrivacyDialog privacy = onEdt(() -> { PrivacyDialog d = new PrivacyDialog(frame, alice.session); d.setVisible(true); return d; });
        List list = find(privacy, List.class).get(0);
        onlyTheseUsers(privacy);
        click(button(privacy, "Add..."));
        add(await(() -> privacy.m_privacy.m_addDialog, d -> d != null && d.isVisible()), "bob");
        await(() -> list.getItemCount(), n -> n == 1);
        // Cancel hides the dialog without sending bob.
        click(button(privacy, "Cancel"));
        assertFalse(privacy.isVisible());

        // The same dialog instance is shown again, not a new one.
        onEdt(() -> { privacy.setVisible(true); return null; });
        onlyTheseUsers(privacy);
        // The name added before Cancel is gone once the mode is chosen again.
        assertEquals(0, onEdt(() -> list.getItemCount()));
        click(button(privacy, "Add..."));
        add(await(() -> privacy.m_privacy.m_addDialog, d -> d != null && d.isVisible()), "carol");
        await(() -> list.getItemCount(), n -> n == 1);
        click(button(privacy, "OK"));
        STPrivacyList mine = alice.awaitPrivacy(p -> !p.isExcluding() && p.getPeople().size() > 0);
        // Only carol is sent; bob, dropped on Cancel, must not appear.
        assertEquals(Arrays.asList("carol"), Collections.list(mine.elements()).stream().map(u -> ((STUser)u).getId().getId()).collect(Collectors.toList()));
    }

    @Test
    void groupContentDialogListsTheMembers() throws Exception
    {
        CommunityClient alice = login("alice", COMPONENTS);
        // The group is named by id, with an empty second part.
        Dialog d = onEdt(() -> new GroupContentDialog(frame, alice.session, new STGroup(new STId("devs", ""), "Developers", "")));
        List members = find(d, List.class).get(0);
        // Members are listed by display name once both have loaded.
        assertEquals(Arrays.asList("Alice Archer", "Bob Baker"), await(() -> Arrays.asList(members.getItems()), m -> m.size() == 2));
    }
}
