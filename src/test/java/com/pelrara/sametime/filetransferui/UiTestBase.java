package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.commui.UiTesting;
import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.im.ServiceTestBase;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterEach;

/**
 * Base of the UI tests (run under Xvfb): logged-in sessions on the stand-in server, the windows
 * that open and close recorded as AWT window events.
 */
public abstract class UiTestBase extends ServiceTestBase
{
    private CommunityClient m_windows;
    private AWTEventListener m_windowListener;

    /** Ahead of the clients' close and the server's stop. */
    @AfterEach
    void closeWindows() throws Exception
    {
        UiTesting.disposeAll();
        Toolkit.getDefaultToolkit().removeAWTEventListener(m_windowListener);
    }

    /** A session with these components, logged in as the user once before has run on it; the first one records the windows. */
    protected CommunityClient user(STUser user, Consumer<CommunityClient> before, String... components) throws Exception
    {
        CommunityClient client = client(components);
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
}
