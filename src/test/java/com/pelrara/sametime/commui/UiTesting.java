package com.pelrara.sametime.commui;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.pelrara.sametime.guiutils.misc.TextPanel;
import com.pelrara.sametime.guiutils.tree.TreeNode;
import com.pelrara.sametime.guiutils.tree.TreeView;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.Predicate;

/** Helpers for the commui and directoryui tests: the event thread, waiting on AWT state, finding widgets. */
public class UiTesting
{
    public interface Edt<T> { T get() throws Exception; }

    /** Runs on the AWT event thread and returns the result. */
    public static <T> T onEdt(Edt<T> r) throws Exception
    {
        if(EventQueue.isDispatchThread())
            return r.get();
        Object[] out = new Object[2];
        EventQueue.invokeAndWait(() -> { try { out[0] = r.get(); } catch(Exception x) { out[1] = x; } });
        if(out[1] != null)
            throw (Exception)out[1];
        return (T)out[0];
    }

    /** Waits up to ten seconds, checking on the event thread, until the value passes the test; returns it. */
    public static <T> T await(Edt<T> value, Predicate<T> test) throws Exception
    {
        long end = System.currentTimeMillis() + 10000;
        while(true)
        {
            T v = null;
            try
            {
                // the components change on the service's thread, so a look may meet them half-way
                if(test.test(v = onEdt(value)))
                    return v;
            }
            catch(RuntimeException e)
            {
                v = (T)e;
            }
            if(System.currentTimeMillis() > end)
                fail("still " + v);
            Thread.sleep(20);
        }
    }

    /** Waits for a shown dialog with this title. */
    public static Dialog dialog(String title) throws Exception
    {
        return (Dialog)await(() -> {
            for(Window w : Window.getWindows())
                if(w instanceof Dialog && w.isVisible() && title.equals(((Dialog)w).getTitle()))
                    return w;
            return null;
        }, w -> w != null);
    }

    /** The components of that type in the container, depth first. */
    public static <T> List<T> find(Container c, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for(Component child : c.getComponents())
        {
            if(type.isInstance(child))
                found.add(type.cast(child));
            if(child instanceof Container)
                found.addAll(find((Container)child, type));
        }
        return found;
    }

    /** The texts of the labels and text panels (a dialog's message lines) in the container. */
    public static List<String> texts(Container c) throws Exception
    {
        List<String> texts = new ArrayList<>();
        for(Label l : find(c, Label.class))
            texts.add(l.getText());
        Field lines = TextPanel.class.getDeclaredField("m_text");
        lines.setAccessible(true);
        for(TextPanel t : find(c, TextPanel.class))
            texts.addAll(Arrays.asList((String[])lines.get(t)));
        return texts;
    }

    public static Button button(Container c, String label)
    {
        for(Button b : find(c, Button.class))
            if(b.getLabel().equals(label) && b.isShowing())
                return b;
        return null;
    }

    /** Clicks the button as AWT does: an action event with its label as command, through its listeners. */
    public static void click(Button b) throws Exception
    {
        onEdt(() -> { b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand())); return null; });
    }

    /** Presses a key on the component, as its key listeners get it. */
    public static void key(Component view, int code) throws Exception
    {
        onEdt(() -> {
            for(KeyListener l : view.getKeyListeners())
                l.keyPressed(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
    }

    /** The view's rows top to bottom, as it holds them. */
    public static List<String> rows(TreeView view) throws Exception
    {
        Field items = TreeView.class.getDeclaredField("m_items");
        items.setAccessible(true);
        return onEdt(() -> {
            List<String> rows = new ArrayList<>();
            for(Object node : (Vector)((Vector)items.get(view)).clone())
                rows.add(((TreeNode)node).getValue());
            return rows;
        });
    }

    /** Selects the row with that text with the Home and Down keys. */
    public static void select(TreeView view, String row) throws Exception
    {
        int index = rows(view).indexOf(row);
        assertTrue(index >= 0, row + " not in " + rows(view));
        key(view, KeyEvent.VK_HOME);
        for(int i = 0; i < index; i++)
            key(view, KeyEvent.VK_DOWN);
    }

    public static void disposeAll() throws Exception
    {
        onEdt(() -> { for(Window w : Window.getWindows()) w.dispose(); return null; });
    }
}
