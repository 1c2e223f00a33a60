package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.im.ServiceTestBase;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.Vector;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;

/**
 * Base of the UI tests (run under Xvfb): logged-in sessions on the stand-in server, the windows
 * that open and close recorded as AWT window events, and buttons pressed as a click does.
 */
public abstract class UiTestBase extends ServiceTestBase
{
    protected Vector<CommunityClient> m_clients = new Vector<>();
    private CommunityClient m_windows;
    private AWTEventListener m_windowListener;

    @AfterEach
    void closeAll() throws Exception
    {
        EventQueue.invokeAndWait(() -> { for(Window w : Window.getWindows()) w.dispose(); });
        Toolkit.getDefaultToolkit().removeAWTEventListener(m_windowListener);
        for(CommunityClient client : m_clients)
            client.close();
    }

    /** A session with these components, logged in as the user once before has run on it; the first one records the windows. */
    protected CommunityClient user(STUser user, Consumer<CommunityClient> before, String... components) throws Exception
    {
        CommunityClient client = new CommunityClient(server.getPort(), components);
        m_clients.add(client);
        before.accept(client);
        client.login(user.getId().getId(), user.getId().getId() + "-pw");
        if(m_windows == null)
        {
            m_windows = client;
            m_windowListener = (AWTEventListener)client.listener(AWTEventListener.class);
            Toolkit.getDefaultToolkit().addAWTEventListener(m_windowListener, AWTEvent.WINDOW_EVENT_MASK);
        }
        return client;
    }

    /** Waits for the next window of that class to open. */
    protected <T extends Window> T opened(Class<T> type) throws Exception
    {
        return (T)windowEvent(WindowEvent.WINDOW_OPENED, type);
    }

    /** Waits for the next window event of that id on a window of that class; skips the others. */
    protected Window windowEvent(int id, Class type) throws Exception
    {
        while(true)
        {
            WindowEvent e = (WindowEvent)m_windows.take("eventDispatched");
            if(e.getID() == id && type.isInstance(e.getWindow()))
                return e.getWindow();
        }
    }

    /** Presses the button of that label, as a click does. */
    protected static void click(Container c, String label) throws Exception
    {
        EventQueue.invokeAndWait(() -> {
            Button b = find(c, label);
            b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
        });
    }

    /** The first component of that class inside the container, else the button of that label. */
    protected static <T extends Component> T find(Container c, Class<T> type, String label)
    {
        for(Component child : c.getComponents())
        {
            if(type.isInstance(child) && (label == null || ((Button)child).getLabel().equals(label)))
                return (T)child;
            T inner = child instanceof Container ? find((Container)child, type, label) : null;
            if(inner != null)
                return inner;
        }
        return null;
    }

    static Button find(Container c, String label)
    {
        return find(c, Button.class, label);
    }
}
