/*
 * Drives the directory dialog on a display. Before each test alice logs in with the directory,
 * lookup, resource loader and communication UI components, and the dialog is built and shown on
 * the event thread; after each test all windows are disposed. Component calls go through onEdt and
 * results are polled with await, because the panel fills in later from server answers. One test
 * checks the directory choice, paging with the image buttons and a search; the other selects a
 * group and opens its contents dialog.
 */
package com.pelrara.sametime.directoryui;

import static com.pelrara.sametime.commui.UiTesting.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.StandInTest;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.guiutils.misc.ImageButton;
import com.pelrara.sametime.guiutils.misc.STTextField;
import com.pelrara.sametime.guiutils.tree.TreeView;

import java.awt.Choice;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.List;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The directory dialog and panel in a logged-in session (run under Xvfb). */
class DirectoryUITest extends StandInTest
{
    CommunityClient alice;
    DirectoryDialog dialog;
    /**
     * The dialog's tree view, whose rows the tests read as strings.
     */
    TreeView view;

    @BeforeEach
    void open() throws Exception
    {
        alice = login("alice", "com.pelrara.sametime.directory.DirectoryComp", "com.pelrara.sametime.lookup.LookupComp",
            "com.pelrara.sametime.resourceloader.ResourceLoaderComp", "com.pelrara.sametime.commui.CommUIComp");
        dialog = onEdt(() -> {
            DirectoryDialog d = new DirectoryDialog(new Frame(), alice.session);
            d.addDirectoryListViewListener((DirectoryListViewListener)alice.listener(DirectoryListViewListener.class));
            d.setVisible(true);
            return d;
        });
        view = find(dialog, TreeView.class).get(0);
    }

    /** Ahead of the client's close and the server's stop. */
    @AfterEach
    void close() throws Exception
    {
        disposeAll();
    }

    void press(ImageButton b) throws Exception
    {
        // The button reacts to the mouse release, so only that event is built and sent on the
        // event thread.
        onEdt(() -> { b.mouseReleased(new MouseEvent(b, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false)); return null; });
    }

    /** Waits until the panel is done with a chunk (its cursor is back) and shows these rows. */
    void shows(DirectoryPanel panel, String... rows) throws Exception
    {
        // Cursor and rows are compared together, so a page that is still loading under a busy
        // cursor does not match.
        String want = Cursor.DEFAULT_CURSOR + " " + Arrays.asList(rows);
        await(() -> panel.getCursor().getType() + " " + rows(view), want::equals);
    }

    @Test
    void listsTheDirectoriesPagesAndSearches() throws Exception
    {
        Choice dirs = find(dialog, Choice.class).get(0);
        // The choice fills from a server answer, so the titles are read again until both are
        // present.
        assertEquals(Arrays.asList("People", "Staff"), await(() -> {
            java.util.List<String> titles = new ArrayList<>();
            for(int i = 0; i < dirs.getItemCount(); i++)
                titles.add(dirs.getItem(i));
            return titles;
        }, d -> d.size() == 2));
        java.util.List<String> all = await(() -> rows(view), r -> r.contains("Developers"));
        // The first five rows of People, before any chunk size is set.
        assertEquals(Arrays.asList("Alice Archer", "Bob Baker", "Carol Cooper", "Dan Archer", "Developers"), all.subList(0, 5));

        DirectoryPanel panel = find(dialog, DirectoryPanel.class).get(0);
        onEdt(() -> {
            // The chunk size is set before switching so that Staff loads two at a time. AWT's
            // select fires no item event, so the selection event is dispatched by hand.
            panel.setMaxEntries((short)2);
            dirs.select("Staff");
            dirs.dispatchEvent(new ItemEvent(dirs, ItemEvent.ITEM_STATE_CHANGED, "Staff", ItemEvent.SELECTED));
            return null;
        });
        // The first page shows no Previous row, and a Next row follows because more entries
        // remain.
        shows(panel, "Alice Archer", "Bob Baker", "Next");
        // The first image button is Previous and the second Next.
        ImageButton prev = find(dialog, ImageButton.class).get(0), next = find(dialog, ImageButton.class).get(1);
        press(next);
        shows(panel, "Previous", "Carol Cooper", "Dan Archer", "Next");
        press(prev);
        shows(panel, "Alice Archer", "Bob Baker", "Next");

        onEdt(() -> { find(dialog, STTextField.class).get(0).setText("Team"); return null; });
        click(await(() -> button(dialog, "Search"), b -> b != null && b.isEnabled()));
        // The search for "Team" lands inside the list, so a Previous row comes before "Team
        // Leads".
        await(() -> rows(view), r -> r.size() > 2 && r.subList(0, 2).equals(Arrays.asList("Previous", "Team Leads")));
    }

    @Test
    void aSelectedGroupsContentsAreShown() throws Exception
    {
        await(() -> rows(view), r -> r.contains("Developers"));
        select(view, "Developers");
        Vector picked = ((DirectoryListViewEvent)alice.take("selectionChanged")).getSelectedNodes();
        // Earlier selection events may carry other selections, so events are taken until one holds
        // a single group.
        while(!(picked.size() == 1 && picked.elementAt(0) instanceof STGroup))
            picked = ((DirectoryListViewEvent)alice.take("selectionChanged")).getSelectedNodes();
        // The dialog's selected entries match what the last selection event reported.
        assertEquals(picked, dialog.getSelectedEntries());
        click(await(() -> button(dialog, "Contents"), b -> b != null && b.isEnabled()));
        Dialog contents = dialog("Group Content");
        List members = find(contents, List.class).get(0);
        // The contents dialog lists the group's two members once they arrive.
        assertEquals(Arrays.asList("Alice Archer", "Bob Baker"), await(() -> Arrays.asList(members.getItems()), m -> m.size() == 2));
    }
}
