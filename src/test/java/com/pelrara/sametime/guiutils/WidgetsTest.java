/*
 * Tests the widget library one widget at a time. show places the widget in a new frame, and close
 * disposes that frame after each test. Widgets are driven by calling their listener methods
 * directly or by dispatching synthetic AWT events, always on the event thread through onEdt.
 * Results are read back by walking a tree view's rows with arrow keys (rows), by scanning painted
 * pixels for coloured runs (paint and runs), by searching the component tree (find), or from the
 * system clipboard.
 */
package com.pelrara.sametime.guiutils;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.guiutils.chat.ChatArea;
import com.pelrara.sametime.guiutils.chat.ChatAreaAdapter;
import com.pelrara.sametime.guiutils.chat.ChatAreaEvent;
import com.pelrara.sametime.guiutils.chat.ChatSendField;
import com.pelrara.sametime.guiutils.chat.ChatSendFieldAdapter;
import com.pelrara.sametime.guiutils.chat.ChatSendFieldEvent;
import com.pelrara.sametime.guiutils.misc.STTextArea;
import com.pelrara.sametime.guiutils.misc.STTextField;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.guiutils.sttable.StTableC;
import com.pelrara.sametime.guiutils.sttable.table.TableColumn;
import com.pelrara.sametime.guiutils.tree.CellData;
import com.pelrara.sametime.guiutils.tree.ColumnAttributes;
import com.pelrara.sametime.guiutils.tree.DefaultContentProvider;
import com.pelrara.sametime.guiutils.tree.McListView;
import com.pelrara.sametime.guiutils.tree.McTitleView;
import com.pelrara.sametime.guiutils.tree.ModelNode;
import com.pelrara.sametime.guiutils.tree.TreeModel;
import com.pelrara.sametime.guiutils.tree.TreeNode;
import com.pelrara.sametime.guiutils.tree.TreeView;

import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextArea;
import java.awt.TextComponent;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The widget library on its own, shown in a frame (run under Xvfb). */
class WidgetsTest
{
    /**
     * Set by show and disposed by close; it stays null in a test that never calls show.
     */
    Frame frame;

    /**
     * Unlike Runnable, this lets event-thread code throw checked exceptions.
     */
    interface Edt { void run() throws Exception; }

    /**
     * An Exception thrown on the event thread is kept in the array and rethrown here unchanged. An
     * Error, such as a failed assertion, is not caught and reaches the caller wrapped by
     * invokeAndWait.
     */
    static void onEdt(Edt r) throws Exception
    {
        Exception[] e = new Exception[1];
        EventQueue.invokeAndWait(() -> { try { r.run(); } catch(Exception x) { e[0] = x; } });
        if(e[0] != null)
            throw e[0];
    }

    void show(Component c) throws Exception
    {
        onEdt(() -> { frame = new Frame(); frame.add(c); frame.pack(); frame.setVisible(true); });
    }

    @AfterEach
    void close() throws Exception
    {
        // The null check covers tests that never showed a frame.
        onEdt(() -> { if(frame != null) frame.dispose(); });
    }

    /** The view's rows top to bottom, walked with the arrow keys; a placeholder row reads "()". */
    static List<String> rows(TreeView view) throws Exception
    {
        // The walk presses Home, then Down, and stops when the selected row reads the same as the
        // last one, meaning the bottom was reached, or after 50 rows. It therefore assumes no two
        // adjacent rows read alike.
        List<String> rows = new ArrayList<>();
        onEdt(() -> {
            int key = KeyEvent.VK_HOME;
            for(String last = null; rows.size() < 50; key = KeyEvent.VK_DOWN)
            {
                view.keyPressed(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
                Vector sel = view.getSelectedNodes();
                // A row that selects no node, such as an empty group's placeholder, reads as "()".
                String row = sel.isEmpty() ? "()" : ((TreeNode) sel.firstElement()).getValue();
                if(row.equals(last))
                    break;
                rows.add(last = row);
            }
        });
        return rows;
    }

    @Test
    void treeViewSortsFiltersAndShowsEmptyGroups() throws Exception
    {
        TreeModel model = new TreeModel();
        TreeView view = new TreeView(model, TreeView.TREE_MODE, true);
        // The view follows the model only through this listener.
        model.addTreeModelListener(view);
        show(view);
        ModelNode friends = new ModelNode("f", "Friends");
        model.insertNode(new ModelNode("w", "Work"));
        model.insertNode(friends);
        for(String name : new String[] {"carol", "Alice", "bob"})
            model.insertNode(new ModelNode(name, name), friends);
        // Groups and their children come out alphabetically, and the empty Work group shows one
        // placeholder row.
        assertEquals(List.of("Friends", "Alice", "bob", "carol", "Work", "()"), rows(view));

        // The filter hides bob but keeps the group.
        model.setFilter(n -> !n.getValue().startsWith("b"));
        assertEquals(List.of("Friends", "Alice", "carol", "Work", "()"), rows(view));
        // Reversing the sorter puts Work, with its placeholder, before Friends, and carol before
        // Alice.
        model.setSorter((a, b) -> b.getValue().compareToIgnoreCase(a.getValue()));
        assertEquals(List.of("Work", "()", "Friends", "carol", "Alice"), rows(view));
        model.setFilter(null);
        model.sortOnOff(false);
        // With the filter removed and sorting off, bob returns after Alice rather than in sorted
        // place.
        assertEquals(List.of("Work", "()", "Friends", "carol", "Alice", "bob"), rows(view));
    }

    @Test
    void mcListViewSortsByTheClickedColumnAndFilters() throws Exception
    {
        Vector right = new Vector();
        ColumnAttributes age = new ColumnAttributes(null, 1, new DefaultContentProvider(new CellData("Age"), null, null), 40);
        // Sorts by age as a number, so 25, 31 and 40 order bob, carol, alice.
        age.setSorter((a, b) -> Integer.parseInt(age(a)) - Integer.parseInt(age(b)));
        right.addElement(age);
        McListView list = new McListView(true, null, right);
        TreeModel model = new TreeModel();
        // The tree view is built on the list view, so rows reads the list's rows.
        TreeView view = new TreeView(list, model);
        model.addTreeModelListener(view);
        show(list);
        String[][] people = {{"carol", "31"}, {"alice", "40"}, {"bob", "25"}};
        for(String[] p : people)
        {
            Vector data = new Vector();
            data.addElement(new CellData(p[1]));
            model.insertNode(new ModelNode(p[0], p[0], null, null, data));
        }
        // With no column clicked, rows are ordered by name.
        assertEquals(List.of("alice", "bob", "carol"), rows(view));

        // Ten pixels right of the name column's minimum width falls in the Age header, so the list
        // sorts by age.
        click(list.getTitleView(), view.getMinNameWidth() + 10);
        assertEquals(List.of("bob", "carol", "alice"), rows(view));
        // The filter drops bob, aged 25, and keeps the age order.
        model.setFilter(n -> Integer.parseInt(age(n)) > 30);
        assertEquals(List.of("carol", "alice"), rows(view));
        // Clicking at x 5 is in the name header, which sorts back by name.
        click(list.getTitleView(), 5);
        assertEquals(List.of("alice", "carol"), rows(view));
    }

    @Test
    void mcTitleViewResizesColumnsOnlyFromTheGrabbedBorder() throws Exception
    {
        McListView bare = new McListView(true, null, null);
        new TreeView(bare, new TreeModel());
        // A drag on a title with no right columns has no assertion and only needs to pass without
        // an exception.
        drag(bare.getTitleView(), 10, 30);

        Vector right = new Vector();
        ColumnAttributes age = new ColumnAttributes(null, 1, new DefaultContentProvider(new CellData("Age"), null, null), 80);
        age.setTooltipText("age");
        right.addElement(age);
        McListView list = new McListView(true, null, right);
        TreeView view = new TreeView(list, new TreeModel());
        McTitleView title = list.getTitleView();
        title.setTooltipForNameColumn("name");
        show(list);
        int border = view.getMinNameWidth();
        // Dragging the border 10 pixels right widens the name column, so border + 5 still reads
        // the name tooltip.
        drag(title, border, border + 10);
        assertEquals("name", title.getToolTipText(title, new Point(border + 5, 5)));
        // This drag starts inside the Age column, away from any border. If it resized anything,
        // the border would move to border + 20 and the point at border + 15 would read name
        // instead of age.
        drag(title, border + 30, border + 40);
        assertEquals("age", title.getToolTipText(title, new Point(border + 15, 5)));
    }

    /** Presses the title at x, drags it to x2 and releases it there. */
    static void drag(McTitleView title, int x, int x2) throws Exception
    {
        onEdt(() -> {
            // Every event is at y 5 with one click and no popup trigger.
            title.mousePressed(new MouseEvent(title, MouseEvent.MOUSE_PRESSED, 0, 0, x, 5, 1, false));
            title.mouseDragged(new MouseEvent(title, MouseEvent.MOUSE_DRAGGED, 0, 0, x2, 5, 1, false));
            title.mouseReleased(new MouseEvent(title, MouseEvent.MOUSE_RELEASED, 0, 0, x2, 5, 1, false));
        });
    }

    static String age(ModelNode n)
    {
        // The age is the text of a node's first right-hand cell.
        return ((CellData) n.getRightData().firstElement()).getText();
    }

    static void click(McTitleView title, int x) throws Exception
    {
        onEdt(() -> {
            title.mousePressed(new MouseEvent(title, MouseEvent.MOUSE_PRESSED, 0, 0, x, 5, 1, false));
            title.mouseReleased(new MouseEvent(title, MouseEvent.MOUSE_RELEASED, 0, 0, x, 5, 1, false));
        });
    }

    static final Font FONT = new Font("Dialog", Font.PLAIN, 12);

    /** Paints a shown component into an image, clipped to its size. */
    static BufferedImage paint(Component c) throws Exception
    {
        // BufferedImage throws for a zero width or height, so the component must already be shown
        // and laid out.
        BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEdt(() -> { Graphics g = img.getGraphics(); g.setClip(0, 0, c.getWidth(), c.getHeight()); c.paint(g); });
        return img;
    }

    /** Rows of the image holding a horizontal run of at least min pixels of the colour: {x, y} of each run's start. */
    static List<int[]> runs(BufferedImage img, Color color, int min)
    {
        // Scans each row, counting matching pixels with alpha ignored; a mismatch resets the
        // count. A run is recorded once, when the count reaches min exactly. For example, with min
        // 40 and a run starting at x 10, the count hits 40 at x 49, giving a start of 49 − 40 + 1
        // = 10. Longer runs add nothing more.
        List<int[]> runs = new ArrayList<>();
        for(int y = 0; y < img.getHeight(); y++)
            for(int x = 0, n = 0; x < img.getWidth(); x++)
            {
                n = (img.getRGB(x, y) & 0xffffff) == (color.getRGB() & 0xffffff) ? n + 1 : 0;
                if(n == min)
                    runs.add(new int[] {x - min + 1, y});
            }
        return runs;
    }

    @Test
    void chatAreaUnderlinesUrlsReportsTheirClicksAndCopies() throws Exception
    {
        ChatArea area = new ChatArea(50, FONT, 10);
        List<String> clicked = new ArrayList<>();
        area.addChatAreaListener(new ChatAreaAdapter() {
            public void chatURLClicked(ChatAreaEvent e) { clicked.add(e.getURL()); }
        });
        show(area);
        // Mouse and key input goes to this inner transcript component rather than to the area.
        Component transcript = (Component) area.getEventSource();
        onEdt(() -> {
            area.write("alice", "plain words here", Color.black);
            area.write("bob", "see http://example.com/x now", Color.black);
            // Validating lays out the new lines before they are painted.
            area.validate();
        });
        // Exactly one green run of at least 40 pixels means only the URL is underlined; the plain
        // message has none.
        List<int[]> underlines = runs(paint(transcript), new Color(0, 128, 0), 40);
        assertEquals(1, underlines.size());

        int[] url = underlines.get(0);
        // The press lands 20 pixels into the underline and 5 pixels above it, on the link text.
        onEdt(() -> transcript.dispatchEvent(new MouseEvent(transcript, MouseEvent.MOUSE_PRESSED, 0,
            InputEvent.BUTTON1_MASK, url[0] + 20, url[1] - 5, 1, false)));
        // Only the URL itself is reported, without the words around it.
        assertEquals(List.of("http://example.com/x"), clicked);

        onEdt(() -> { area.selectAll(); area.copy(); });
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertTrue(copied.contains("plain words here") && copied.contains("see http://example.com/x now"), copied);
        // The selection made for copying is cleared before the frame goes.
        onEdt(() -> area.removeSelection());
    }

    @Test
    void chatAreaReportsASelectionMadeWithTheArrowKeys() throws Exception
    {
        ChatArea area = new ChatArea(50, FONT, 10);
        List<Boolean> status = new ArrayList<>();
        area.addChatAreaListener(new ChatAreaAdapter() {
            public void chatAreaStatusChanged(ChatAreaEvent e) { status.add(e.getSelectionStatus()); }
        });
        show(area);
        Component transcript = (Component) area.getEventSource();
        onEdt(() -> {
            area.write("alice", "plain words here", Color.black);
            area.validate();
            // Each key listener of the transcript gets a Right arrow press, which starts a
            // selection.
            for(KeyListener l : transcript.getKeyListeners())
                l.keyPressed(new KeyEvent(transcript, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
        });
        // A selection reports true, and removing it then reports false.
        assertEquals(List.of(true), status);
        onEdt(() -> area.removeSelection());
        assertEquals(List.of(true, false), status);
    }

    @Test
    void chatSendFieldSubmitsOnEnterAndBreaksLinesOnCtrlEnter() throws Exception
    {
        // Only the context menu labels are supplied, read as properties from memory.
        STBundle labels = new STBundle(new ByteArrayInputStream(
            "MENUITEM_CUT=Cut\nMENUITEM_COPY=Copy\nMENUITEM_PASTE=Paste\nMENUITEM_CLEAR_ALL=Clear".getBytes()));
        ChatSendField field = new ChatSendField(2, 20, FONT, labels);
        List<String> sent = new ArrayList<>();
        field.addSendFieldListener(new ChatSendFieldAdapter() {
            public void textSubmitted(ChatSendFieldEvent e) { sent.add(e.getMsg()); }
        });
        show(field);
        onEdt(() -> {
            field.setText("hello");
            // Ctrl+Enter inserts a line break and submits nothing.
            field.keyPressed(enter(field, InputEvent.CTRL_DOWN_MASK));
            assertEquals("hello\n", field.getText());
            field.setText("hi bob");
            field.keyPressed(enter(field, 0));
            // A plain Enter submits the text and clears the field.
            assertEquals("", field.getText());
            field.setText("x".repeat(10001));
            field.keyPressed(enter(field, 0));
        });
        assertEquals("hi bob", sent.get(0));
        // A 10001-character message is submitted cut to 10000 characters.
        assertEquals(10000, sent.get(1).length());
        // Exactly two submissions confirm that Ctrl+Enter sent nothing.
        assertEquals(2, sent.size());
    }

    @Test
    void textFieldAndAreaPasteOverTheSelectionOnCtrlV() throws Exception
    {
        STTextField field = new STTextField("hello world", 20);
        STTextArea area = new STTextArea("hello world", 2, 20, TextArea.SCROLLBARS_NONE);
        Panel panel = new Panel();
        panel.add(field);
        panel.add(area);
        show(panel);
        onEdt(() -> {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("bob"), null);
            for(TextComponent text : new TextComponent[] {field, area})
            {
                // Positions 6 to 11 select "world".
                text.select(6, 11);
                ((KeyListener) text).keyPressed(new KeyEvent(text, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_V, 'v'));
                assertEquals("hello bob", text.getText());
                // The caret ends after the pasted text: 6 + 3 = 9.
                assertEquals(9, text.getCaretPosition());
            }
        });
    }

    static KeyEvent enter(Component c, int modifiers)
    {
        return new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, modifiers, KeyEvent.VK_ENTER, '\n');
    }

    @Test
    void stTableShowsRowsAndReportsSelection() throws Exception
    {
        StTableC table = new StTableC(new String[] {"Name", "Status"}, new Object[][] {{"alice", "active"}, {"bob", "away"}});
        List<String> events = new ArrayList<>();
        // Each entry is the row index followed by + for selected or - for deselected.
        table.addItemListener(e -> events.add(e.getItem() + (e.getStateChange() == ItemEvent.SELECTED ? "+" : "-")));
        table.addActionListener(e -> events.add("open " + e.getActionCommand()));
        show(table);
        TableColumn names = find(table, TableColumn.class).get(0);
        // Clicks go to the column's parent, which maps y to a row.
        Container viewport = names.getParent();
        onEdt(() -> {
            table.addRow(new Object[] {"carol", "dnd"});
            table.setValueAt("in a meeting", 1, 1);
            // A single click at 2 row heights + 5 selects row 2, carol.
            viewport.dispatchEvent(new MouseEvent(viewport, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 2 * table.getRowHeight() + 5, 1, false));
            // A double click on row 1 deselects row 2, selects row 1 and fires the open action,
            // giving the last three entries.
            viewport.dispatchEvent(new MouseEvent(viewport, MouseEvent.MOUSE_CLICKED, 0, 0, 5, table.getRowHeight() + 5, 2, false));
        });
        assertEquals(List.of("2+", "2-", "1+", "open 1"), events);
        assertEquals(3, table.getRowCount());
        assertArrayEquals(new Object[] {"bob", "in a meeting"}, table.getRowAt(1));
        BufferedImage cells = paint(names);
        int h = table.getRowHeight();
        // Row 1 is painted with the selection background and row 0 with the plain one.
        assertEquals(table.getSelectionBackground().getRGB(), cells.getRGB(1, h + 1));
        assertEquals(table.getBackground().getRGB(), cells.getRGB(1, 1));

        onEdt(() -> table.removeRow(0));
        // After row 0 is removed, the selection follows bob to index 0.
        assertEquals(0, table.getSelectedRow());
        assertEquals("bob", table.getValueAt(0, 0));
    }

    @Test
    void ubqDialogReportsTheButtonThatClosedIt() throws Exception
    {
        List<String> closed = new ArrayList<>();
        UbqDialog[] dialog = new UbqDialog[1];
        show(new Label());
        onEdt(() -> {
            dialog[0] = new UbqDialog(frame, "Question", new String[] {"Add bob?"}, new String[] {"Yes", "No"}, true, "Always");
            dialog[0].addListener((d, button, check) -> closed.add(button + " " + check));
            dialog[0].setVisible(true);
        });
        List<Button> buttons = find(dialog[0], Button.class);
        assertEquals("Yes", buttons.get(0).getLabel());
        assertEquals("No", buttons.get(1).getLabel());
        onEdt(() -> {
            find(dialog[0], Checkbox.class).get(0).setState(true);
            // No is button index 1, and the box was ticked first, giving "1 true".
            buttons.get(1).dispatchEvent(new ActionEvent(buttons.get(1), ActionEvent.ACTION_PERFORMED, "No"));
        });
        assertFalse(dialog[0].isVisible());
        assertEquals(1, dialog[0].getPressedButton());

        onEdt(() -> {
            dialog[0].resetDialog("Question", "Add carol?~Now", new String[] {"OK"}, false, "");
            dialog[0].setVisible(true);
            // Closing the window instead of pressing a button reports -1 with the box unticked.
            dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING));
        });
        assertEquals(List.of("1 true", "-1 false"), closed);
        // The reset left only the OK button.
        assertEquals(1, find(dialog[0], Button.class).size());
    }

    /**
     * Depth-first search that lists each match before the matches inside it.
     */
    static <T> List<T> find(Container c, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for(Component child : c.getComponents())
        {
            if(type.isInstance(child))
                found.add(type.cast(child));
            if(child instanceof Container)
                found.addAll(find((Container) child, type));
        }
        return found;
    }
}
