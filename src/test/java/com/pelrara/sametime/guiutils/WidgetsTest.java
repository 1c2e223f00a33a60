package com.pelrara.sametime.guiutils;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.guiutils.tree.CellData;
import com.pelrara.sametime.guiutils.tree.ColumnAttributes;
import com.pelrara.sametime.guiutils.tree.DefaultContentProvider;
import com.pelrara.sametime.guiutils.tree.McListView;
import com.pelrara.sametime.guiutils.tree.McTitleView;
import com.pelrara.sametime.guiutils.tree.ModelNode;
import com.pelrara.sametime.guiutils.tree.TreeModel;
import com.pelrara.sametime.guiutils.tree.TreeNode;
import com.pelrara.sametime.guiutils.tree.TreeView;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The widget library on its own, shown in a frame (run under Xvfb). */
class WidgetsTest
{
    Frame frame;

    interface Edt { void run() throws Exception; }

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
        onEdt(() -> { if(frame != null) frame.dispose(); });
    }

    /** The view's rows top to bottom, walked with the arrow keys; a placeholder row reads "()". */
    static List<String> rows(TreeView view) throws Exception
    {
        List<String> rows = new ArrayList<>();
        onEdt(() -> {
            int key = KeyEvent.VK_HOME;
            for(String last = null; rows.size() < 50; key = KeyEvent.VK_DOWN)
            {
                view.keyPressed(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
                Vector sel = view.getSelectedNodes();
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
        model.addTreeModelListener(view);
        show(view);
        ModelNode friends = new ModelNode("f", "Friends");
        model.insertNode(new ModelNode("w", "Work"));
        model.insertNode(friends);
        for(String name : new String[] {"carol", "Alice", "bob"})
            model.insertNode(new ModelNode(name, name), friends);
        assertEquals(List.of("Friends", "Alice", "bob", "carol", "Work", "()"), rows(view));

        model.setFilter(n -> !n.getValue().startsWith("b"));
        assertEquals(List.of("Friends", "Alice", "carol", "Work", "()"), rows(view));
        model.setSorter((a, b) -> b.getValue().compareToIgnoreCase(a.getValue()));
        assertEquals(List.of("Work", "()", "Friends", "carol", "Alice"), rows(view));
        model.setFilter(null);
        model.sortOnOff(false);
        assertEquals(List.of("Work", "()", "Friends", "carol", "Alice", "bob"), rows(view));
    }

    @Test
    void mcListViewSortsByTheClickedColumnAndFilters() throws Exception
    {
        Vector right = new Vector();
        ColumnAttributes age = new ColumnAttributes(null, 1, new DefaultContentProvider(new CellData("Age"), null, null), 40);
        age.setSorter((a, b) -> Integer.parseInt(age(a)) - Integer.parseInt(age(b)));
        right.addElement(age);
        McListView list = new McListView(true, null, right);
        TreeModel model = new TreeModel();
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
        assertEquals(List.of("alice", "bob", "carol"), rows(view));

                click(list.getTitleView(), view.getMinNameWidth() + 10);
        assertEquals(List.of("bob", "carol", "alice"), rows(view));
        model.setFilter(n -> Integer.parseInt(age(n)) > 30);
        assertEquals(List.of("carol", "alice"), rows(view));
        click(list.getTitleView(), 5);
        assertEquals(List.of("alice", "carol"), rows(view));
    }

    static String age(ModelNode n)
    {
        return ((CellData) n.getRightData().firstElement()).getText();
    }

    static void click(McTitleView title, int x) throws Exception
    {
        onEdt(() -> {
            title.mousePressed(new MouseEvent(title, MouseEvent.MOUSE_PRESSED, 0, 0, x, 5, 1, false));
            title.mouseReleased(new MouseEvent(title, MouseEvent.MOUSE_RELEASED, 0, 0, x, 5, 1, false));
        });
    }
}
