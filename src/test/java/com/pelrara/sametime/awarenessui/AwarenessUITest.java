/*
 * Exercises the awareness user interface components, namely the flat awareness list, the group
 * tree, the place member list and the tools dialog, in real logged-in sessions, checking both the
 * rows the tree view shows and the view events recorded by the session's listener. Each component
 * is built and shown on the AWT event thread; the tests then wait by polling or by taking recorded
 * events, because rows and icons change as status and attribute notices arrive. Helpers read
 * private TreeNode fields through reflection to check a row's icon and to find where a row is
 * painted, so a right click there can open the controller's popup.
 */
package com.pelrara.sametime.awarenessui;

import static com.pelrara.sametime.commui.UiTesting.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.awareness.AwarenessService;
import com.pelrara.sametime.awareness.AwarenessServiceEvent;
import com.pelrara.sametime.awareness.AwarenessServiceListener;
import com.pelrara.sametime.awareness.MyAttributeListener;
import com.pelrara.sametime.awarenessui.av.CapabilitiesList;
import com.pelrara.sametime.awarenessui.av.ToolsDialog;
import com.pelrara.sametime.awarenessui.list.AwarenessList;
import com.pelrara.sametime.awarenessui.placelist.PlaceAwarenessList;
import com.pelrara.sametime.awarenessui.tree.STPrivateGroup;
import com.pelrara.sametime.awarenessui.tree.STPublicGroup;
import com.pelrara.sametime.awarenessui.tree.STTree;
import com.pelrara.sametime.awarenessui.tree.STTreeEvent;
import com.pelrara.sametime.awarenessui.tree.STTreeEventListener;
import com.pelrara.sametime.awarenessui.tree.STTreeGroup;
import com.pelrara.sametime.chatui.ChatFrame;
import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.StandInTest;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.filetransferui.SendFileDialog;
import com.pelrara.sametime.guiutils.tree.CellData;
import com.pelrara.sametime.guiutils.tree.TreeNode;
import com.pelrara.sametime.places.Place;
import com.pelrara.sametime.places.PlacesService;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.guiutils.tree.TreeView;

import java.awt.Component;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The awareness lists, tree and tools dialog in a logged-in session, fed by the stand-in's awareness service (run under Xvfb). */
class AwarenessUITest extends StandInTest
{
    /**
     * The components loaded for Alice; file transfer is appended only in the test that uses it.
     */
    static final String[] COMPONENTS = { "com.pelrara.sametime.awareness.AwarenessComp", "com.pelrara.sametime.im.ImComp",
        "com.pelrara.sametime.places.PlacesComp", "com.pelrara.sametime.lookup.LookupComp",
        "com.pelrara.sametime.resourceloader.ResourceLoaderComp", "com.pelrara.sametime.commui.CommUIComp",
        "com.pelrara.sametime.chatui.ChatUIComp" };
    /**
     * These hide the inherited ids with user objects carrying display names, which the rows show.
     */
    static final STUser BOB = new STUser(new STId("bob", "pelrara"), "Bob Baker", "");
    static final STUser CAROL = new STUser(new STId("carol", "pelrara"), "Carol Cooper", "");
    /**
     * The frame of the last shown component; a second show in one test replaces the reference.
     */
    Frame frame;

    /** Closes the windows, ahead of the clients' logout and the stand-in's stop. */
    @AfterEach
    void stop() throws Exception
    {
        disposeAll();
    }

    /** Builds the component on the event thread and shows it in a frame. */
    <T extends Component> T show(Edt<T> make) throws Exception
    {
        // Construction runs on the event thread too; the frame size gives the tree room to lay out
        // its rows.
        return onEdt(() -> {
            T c = make.get();
            frame = new Frame();
            frame.add(c);
            frame.setSize(300, 300);
            frame.setVisible(true);
            return c;
        });
    }

    /** Waits up to ten seconds until the value, read off the event thread, passes the test; returns it. */
    static <T> T poll(Edt<T> value, java.util.function.Predicate<T> test) throws Exception
    {
        // Reads are 20 ms apart, and on timeout the failure message carries the last value read.
        long end = System.currentTimeMillis() + 10000;
        T v;
        while(!test.test(v = value.get()))
        {
            if(System.currentTimeMillis() > end)
                fail("still " + v);
            Thread.sleep(20);
        }
        return v;
    }

    static Object icon(TreeNode node) throws Exception
    {
        // The icon is read by reflection from the private field; null means the row shows no icon.
        Field f = TreeNode.class.getDeclaredField("m_icon");
        f.setAccessible(true);
        return f.get(node);
    }

    static AwarenessNode node(AwarenessView view, String row) throws Exception
    {
        // The node is found by selecting its row and taking the first selected node.
        select(view.m_treeView, row);
        return (AwarenessNode)view.m_treeView.getSelectedNodes().firstElement();
    }

    /** Waits for the view event of that name that names the user. */
    static AwarenessViewEvent event(CommunityClient c, String name, STUser user) throws Exception
    {
        // Events of that name for other users are taken and dropped until one lists this user.
        while(true)
        {
            AwarenessViewEvent e = (AwarenessViewEvent)c.take(name);
            if(Arrays.stream(e.getUsers()).anyMatch(u -> u.getId().equals(user.getId())))
                return e;
        }
    }

    /** Right-clicks the row and picks the item of the controller's popup, as AWT hands a menu pick to the popup's listeners. */
    static void popup(AwarenessView view, String row, String item) throws Exception
    {
        TreeView tree = view.m_treeView;
        select(tree, row);
        onEdt(() -> {
            // Painting first, so the selected node's m_area holds the rectangle it was drawn in,
            // from which the click position is computed.
            tree.paint(tree.getGraphics());
            TreeNode n = (TreeNode)tree.getSelectedNodes().firstElement();
            Field f = TreeNode.class.getDeclaredField("m_area");
            f.setAccessible(true);
            java.awt.Rectangle r = (java.awt.Rectangle)f.get(n);
            // A right click flagged as popup trigger, five pixels into the row at its vertical
            // middle; a row at y 40 with height 16 is clicked at y 48.
            tree.mouseClicked(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                r.x + 5, r.y + r.height / 2, 1, true, MouseEvent.BUTTON3));
            java.awt.PopupMenu menu = view.getController().m_popup;
            for(int i = 0; i < menu.getItemCount(); i++)
            {
                MenuItem m = menu.getItem(i);
                if(m.getLabel().equals(item))
                {
                    // The item is fired by dispatching an action event to it, so no menu has to be
                    // shown on screen.
                    m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getActionCommand()));
                    return null;
                }
            }
            // Reached only if no popup item has that label.
            fail(item + " not in the popup");
            return null;
        });
    }

    @Test
    void awarenessListShowsStatusFiltersOpensAChatAndRemoves() throws Exception
    {
        String transfer = "com.pelrara.sametime.filetransfer.FileTransferComp", transferUi = "com.pelrara.sametime.filetransferui.FileTransferUIComp";
        // The copy has two free slots at the end, filled with the file transfer names.
        String[] all = Arrays.copyOf(COMPONENTS, COMPONENTS.length + 2);
        all[all.length - 2] = transfer;
        all[all.length - 1] = transferUi;
        // Bob loads file transfer too, so a file can be offered to him.
        CommunityClient alice = login("alice", all), bob = login("bob", "com.pelrara.sametime.awareness.AwarenessComp",
            "com.pelrara.sametime.resourceloader.ResourceLoaderComp", transfer, transferUi);
        // the list is made once the session has heard the server's file transfer grant (9009)
        poll(() -> alice.session.getSessionProperty("fileTransferMaxFileSize"), v -> !Integer.valueOf(0).equals(v));
        // The listener added next records usersAdded and the other view events of this list.
        AwarenessList list = show(() -> new AwarenessList(alice.session));
        list.addAwarenessViewListener((AwarenessViewListener)alice.listener(AwarenessViewListener.class));
        // Bob is online and Carol is not; both still get rows.
        list.addUsers(new STUser[] { BOB, CAROL });
        // Carol's usersAdded shows the add was handled; the rows may still lag, hence the poll.
        event(alice, "usersAdded", CAROL);
        poll(() -> rows(list.m_treeView), r -> r.size() == 2);
        assertEquals(Arrays.asList("Bob Baker", "Carol Cooper"), rows(list.m_treeView));
        AwarenessModel model = list.getModel();
        // While Bob is active his icon is the model's image keyed 32; offline Carol has no icon.
        assertSame(model.m_statusImages.get((short)32), icon(node(list, "Bob Baker")));
        assertNull(icon(node(list, "Carol Cooper")));
        assertEquals("Carol Cooper is offline", node(list, "Carol Cooper").getDescription());

        bob.base.getLogin().changeMyStatus(new STUserStatus(STUserStatus.ST_USER_STATUS_AWAY, 0, "lunch"));
        // The description takes the status text once Bob's away status arrives, and the icon
        // becomes the image keyed 96.
        assertEquals("Bob Baker: lunch", poll(() -> node(list, "Bob Baker").getDescription(), d -> d.endsWith("lunch")));
        assertSame(model.m_statusImages.get((short)96), icon(node(list, "Bob Baker")));

        // Online-only hides offline Carol at once.
        list.showOnlineOnly(true);
        assertEquals(Arrays.asList("Bob Baker"), rows(list.m_treeView));
        // Once Carol logs in, the list reports her as added again and shows her row.
        login("carol");
        event(alice, "usersAdded", CAROL);
        assertEquals(Arrays.asList("Bob Baker", "Carol Cooper"), rows(list.m_treeView));
        list.showOnlineOnly(false);

        // The windows already open, so the chat window the pick opens can be told apart.
        List<Window> before = Arrays.asList(Window.getWindows());
        popup(list, "Bob Baker", "Send Message");
        // a new chat window; chatui shows it once it knows Bob's status, which it may learn later
        await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof ChatFrame && !before.contains(w)), v -> v);

        // The test waits for the controller's file transfer flag before picking Send File.
        poll(() -> list.getController().m_fileTransferEnabled, v -> v);
        popup(list, "Bob Baker", "Send File");
        await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof SendFileDialog && w.isVisible()), v -> v);

        // Remove is picked only after deleting is enabled on the list.
        list.enableDelete(true);
        popup(list, "Carol Cooper", "Remove");
        // Removing Carol yields a usersRemoved event and leaves only Bob's row.
        event(alice, "usersRemoved", CAROL);
        assertEquals(Arrays.asList("Bob Baker"), rows(list.m_treeView));
    }

    @Test
    void treeShowsPrivateAndPublicGroupsExpandsCollapsesAndRenames() throws Exception
    {
        // Bob is online; Carol never logs in.
        CommunityClient alice = login("alice", COMPONENTS);
        login("bob");
        STTree tree = show(() -> new STTree(alice.session));
        tree.addSTTreeEventListener((STTreeEventListener)alice.listener(STTreeEventListener.class));
        // The private group lists Bob and Carol itself, while the public group's rows, Alice and
        // Bob, come from the server.
        STPrivateGroup friends = new STPrivateGroup(new STId("friends", "pelrara"), "Friends", "", true, new STUser[] { BOB, CAROL });
        STPublicGroup devs = new STPublicGroup(new STGroup(new STId("devs", "pelrara"), "Developers", ""), true);
        // Both groups arrive in one groupsAdded event.
        tree.addGroups(new STTreeGroup[] { friends, devs });
        assertEquals(2, ((STTreeEvent)alice.take("groupsAdded")).getGroups().length);
        // Developers comes before Friends, each followed by its members.
        List<String> all = Arrays.asList("Developers", "Alice Archer", "Bob Baker", "Friends", "Bob Baker", "Carol Cooper");
        assertEquals(all, poll(() -> rows(tree.m_treeView), r -> r.size() == 6));

        select(tree.m_treeView, "Friends");
        // Left collapses the selected group, dropping its two member rows; Right below opens it
        // again, each with a groupsStatusChanged event.
        key(tree.m_treeView, KeyEvent.VK_LEFT);
        STTreeEvent state = (STTreeEvent)alice.take("groupsStatusChanged");
        assertEquals(friends, state.getGroup());
        assertFalse(state.getOpen());
        assertEquals(all.subList(0, 4), rows(tree.m_treeView));
        select(tree.m_treeView, "Friends");
        key(tree.m_treeView, KeyEvent.VK_RIGHT);
        assertTrue(((STTreeEvent)alice.take("groupsStatusChanged")).getOpen());
        assertEquals(all, rows(tree.m_treeView));

        // Adding a group already in the tree fails with the reason code asserted below.
        tree.addGroups(new STTreeGroup[] { devs });
        STTreeEvent failed = (STTreeEvent)alice.take("addGroupFailed");
        assertEquals(devs, failed.getGroup());
        assertEquals(0x80000500, failed.getReason());

        // The renamed group is taken from the event and used for the next calls.
        tree.renameGroup(friends, "Pals");
        STTreeGroup pals = ((STTreeEvent)alice.take("groupRenamed")).getGroup();
        assertEquals("Pals", pals.getName());
        assertEquals(Arrays.asList("Developers", "Alice Archer", "Bob Baker", "Pals", "Bob Baker", "Carol Cooper"), rows(tree.m_treeView));
        assertEquals(2, tree.getUsersInGroup(pals).length);
        // Renaming to the current name fails.
        tree.renameGroup(pals, "Pals");
        assertEquals(0x80000500, ((STTreeEvent)alice.take("renameGroupFailed")).getReason());
    }

    @Test
    void treeRefusesPublicGroupChangesAndRepeatsAndHidesWhoGoesOffline() throws Exception
    {
        CommunityClient alice = login("alice", COMPONENTS), bob = login("bob");
        STTree tree = show(() -> new STTree(alice.session));
        tree.addSTTreeEventListener((STTreeEventListener)alice.listener(STTreeEventListener.class));
        STPrivateGroup friends = new STPrivateGroup(new STId("friends", "pelrara"), "Friends", "", true, new STUser[] { BOB, CAROL });
        STPublicGroup devs = new STPublicGroup(new STGroup(new STId("devs", "pelrara"), "Developers", ""), true);
        tree.addGroups(new STTreeGroup[] { friends, devs });
        poll(() -> rows(tree.m_treeView), r -> r.size() == 6);

        // Adding a user to the public group fails, and so does adding Bob to Friends a second
        // time; the two failures carry different reason codes.
        tree.addUsers(new STUser[] { CAROL }, devs);
        assertEquals(0x80000504, ((AwarenessViewEvent)alice.take("addUserFailed")).getReason());
        tree.addUsers(new STUser[] { BOB }, friends);
        assertEquals(0x80000501, ((AwarenessViewEvent)alice.take("addUserFailed")).getReason());
        // Renaming a public group fails with the same code as adding to it.
        tree.renameGroup(devs, "Devs");
        assertEquals(0x80000504, ((STTreeEvent)alice.take("renameGroupFailed")).getReason());

        tree.showOnlineOnly(true);
        // With online-only on, Carol's row under Friends goes away.
        assertEquals(Arrays.asList("Developers", "Alice Archer", "Bob Baker", "Friends", "Bob Baker"), rows(tree.m_treeView));
        // With Bob offline, Friends has no online member left and is reported removed; the public
        // group drops Bob by itself, leaving two rows.
        bob.base.logout();
        assertEquals(friends, ((STTreeEvent)alice.take("groupsRemoved")).getGroup());
        poll(() -> rows(tree.m_treeView), r -> r.size() == 2); // the public group hears of it on its own
        // Turning online-only off brings Friends back with both members, while the public group no
        // longer lists Bob.
        tree.showOnlineOnly(false);
        assertEquals(Arrays.asList("Developers", "Alice Archer", "Friends", "Bob Baker", "Carol Cooper"), rows(tree.m_treeView));
        // Removing Friends for real reports groupsRemoved again.
        tree.removeGroups(new STTreeGroup[] { friends });
        assertEquals(friends, ((STTreeEvent)alice.take("groupsRemoved")).getGroup());
        assertEquals(Arrays.asList("Developers", "Alice Archer"), rows(tree.m_treeView));
    }

    @Test
    void treeDropsAUserWaitingForAGroupRemovedMeanwhile() throws Exception
    {
        CommunityClient alice = login("alice", COMPONENTS);
        login("bob");
        STTree tree = show(() -> new STTree(alice.session));
        tree.addSTTreeEventListener((STTreeEventListener)alice.listener(STTreeEventListener.class));
        // Two empty private groups, so Bob's only row comes from the adds below.
        STPrivateGroup friends = new STPrivateGroup(new STId("friends", "pelrara"), "Friends", "", true, new STUser[0]);
        STPrivateGroup pals = new STPrivateGroup(new STId("pals", "pelrara"), "Pals", "", true, new STUser[0]);
        tree.addGroups(new STTreeGroup[] { friends, pals });
        alice.take("groupsAdded");

        // the model's lock holds Bob's first status back until Friends is gone
        synchronized(tree.getModel())
        {
            // Both calls are made while the test holds the model's monitor, so the removal is
            // already requested when Bob's status is handled.
            tree.addUsers(new STUser[] { BOB }, friends);
            tree.removeGroups(new STTreeGroup[] { friends });
        }
        // The pending add must not bring Friends or Bob back.
        assertEquals(friends, ((STTreeEvent)alice.take("groupsRemoved")).getGroup());
        // Adding Bob to the other group then works normally, leaving Pals with Bob as the only
        // rows.
        tree.addUsers(new STUser[] { BOB }, pals);
        assertEquals(pals, ((STTreeEvent)alice.take("usersAdded")).getGroup());
        assertEquals(Arrays.asList("Pals", "Bob Baker"), poll(() -> rows(tree.m_treeView), r -> r.size() == 2));
    }

    Place place(CommunityClient c) throws Exception
    {
        PlacesService places = (PlacesService)c.session.getCompApi(PlacesService.COMP_NAME);
        // Both sessions create a place with the same name and display name, without encryption,
        // and the member list shows they meet in one place.
        return places.createPlace("room", "Room", EncLevel.ENC_LEVEL_NONE, 0, (short)0);
    }

    @Test
    void placeListShowsTheMembersAsTheyEnterAndLeave() throws Exception
    {
        CommunityClient alice = login("alice", COMPONENTS), bob = login("bob", PlacesService.COMP_NAME);
        PlaceAwarenessList list = show(() -> new PlaceAwarenessList(alice.session));
        list.addAwarenessViewListener((AwarenessViewListener)alice.listener(AwarenessViewListener.class));
        Place room = place(alice);
        list.bindPlace(room);
        // Alice entering shows herself as first member; the event is matched by id alone, since
        // the user passed has empty names.
        room.enter("pw", (short)0, false);
        event(alice, "usersAdded", new STUser(new STId("alice", "pelrara"), "", ""));
        assertEquals(Arrays.asList("Alice Archer"), rows(list.m_treeView));

        Place bobs = place(bob);
        // Bob entering the same place adds his row after Alice's.
        bobs.enter("pw", (short)1, false);
        event(alice, "usersAdded", BOB);
        assertEquals(Arrays.asList("Alice Archer", "Bob Baker"), rows(list.m_treeView));
        // getItems catches up separately from the rows, so it is polled until it holds both
        // members.
        assertEquals(BOB.getId(), poll(() -> list.getItems(), u -> u.length == 2)[1].getId());
        // Closing Bob's place removes him from Alice's list.
        bobs.close();
        event(alice, "usersRemoved", BOB);
        assertEquals(Arrays.asList("Alice Archer"), rows(list.m_treeView));
    }

    /** The images of the row's capability cells: mic, speaker, camera. */
    static List<Object> cells(AwarenessView list, String row) throws Exception
    {
        // Collects the image of each right-side cell of the row, in order.
        List<Object> images = new ArrayList<>();
        for(Object cell : node(list, row).getRightData())
            images.add(((CellData)cell).getImage());
        return images;
    }

    @Test
    void toolsDialogShowsTheUsersAudioAndVideoCapabilities() throws Exception
    {
        // Bob's client is made without logging in, so his listeners are attached before the login
        // and its events are not missed.
        CommunityClient alice = login("alice", COMPONENTS), bob = client(AwarenessService.COMP_NAME);
        AwarenessService bobs = (AwarenessService)bob.session.getCompApi(AwarenessService.COMP_NAME);
        // One recording object serves both listener interfaces.
        Object heard = bob.listener(MyAttributeListener.class, AwarenessServiceListener.class);
        bobs.addAwarenessServiceListener((AwarenessServiceListener)heard);
        bobs.addMyAttributeListener((MyAttributeListener)heard);
        bob.login("bob", "bob-pw");
        while(!(bob.take("serviceAvailable") instanceof AwarenessServiceEvent)) // the kernel's own is told first
            ;
        // Bob publishes keys 1, 2 and 4 as true, waiting for his own change event after each, so
        // all three are set before the dialog opens.
        for(int key : new int[] { 1, 2, 4 })
        {
            bobs.changeMyAttr(new STExtendedAttribute(key, true));
            bob.take("myAttrChanged");
        }
        ResourceLoaderService loader = (ResourceLoaderService)alice.session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
        // The cells are compared with these images by identity below.
        Object yes = loader.getImage("images/check.gif"), no = loader.getImage("images/x.gif"), unknown = loader.getImage("images/question.gif");

        // The dialog is made for Bob and Carol and shown on the event thread.
        ToolsDialog dialog = onEdt(() -> {
            ToolsDialog d = new ToolsDialog(alice.session, new STUser[] { BOB, CAROL });
            d.setVisible(true);
            return d;
        });
        assertEquals("Available Tools", dialog.getTitle());
        CapabilitiesList list = find(dialog, CapabilitiesList.class).get(0);
        poll(() -> rows(list.m_treeView), r -> r.size() == 2);
        // With keys 1, 2 and 4 set, Bob's cells read yes, no, yes; polled until the first cell
        // shows yes.
        assertEquals(Arrays.asList(yes, no, yes), poll(() -> cells(list, "Bob Baker"), c -> c.get(0) == yes));
        // Carol is offline with no attributes, and each of her cells shows the question image.
        assertEquals(Arrays.asList(unknown, unknown, unknown), cells(list, "Carol Cooper"));
        // Removing key 4 turns Bob's third cell to no.
        bobs.removeMyAttr(4);
        assertEquals(Arrays.asList(yes, no, no), poll(() -> cells(list, "Bob Baker"), c -> c.get(2) == no));

        // Close disposes the dialog.
        click(button(dialog, "Close"));
        assertFalse(onEdt(() -> dialog.isDisplayable()));
    }
}
