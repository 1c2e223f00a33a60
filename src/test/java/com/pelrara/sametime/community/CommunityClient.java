/*
 * Builds a client for tests: it loads STBase and any named components into a new session, starts
 * the session and points STBase at a socket on localhost at the given port. One dynamic proxy
 * serves as every listener. Its invoke method appends each callback, as a method name and its
 * event, to a queue guarded by this object's monitor, then wakes any waiter. take removes the
 * oldest entry of one name, waiting up to ten seconds, so events of other names stay queued for
 * later takes in any order. login, awaitPrivacy and close all rest on take; close logs out if
 * needed, then stops and unloads the session.
 */
package com.pelrara.sametime.community;

import static org.junit.jupiter.api.Assertions.fail;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STPrivacyList;
import com.pelrara.sametime.core.util.connection.Connection;
import com.pelrara.sametime.core.util.connection.SocketConnection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.function.Predicate;

/**
 * A test application: an STSession with STBase (and any other components named) loaded and started, connected to the stand-in
 * server on loopback, and one listener that records every callback it gets.
 */
public class CommunityClient implements InvocationHandler
{
    /**
     * Shared by all instances and only incremented, so each session in the JVM gets a distinct
     * name: client1, client2 and so on.
     */
    private static int c_count;
    public final STSession session;
    public final STBase base;
    /** Implements every listener of the package; each call is recorded by method name. */
    public final Object listener;
    /** When set, received channels are accepted at this level inside channelReceived. */
    public volatile EncLevel acceptLevel;
    /**
     * Callbacks in arrival order, each an array of method name and event. invoke adds to it from
     * the library's threads and take removes from it; both hold this object's monitor.
     */
    private final LinkedList<Object[]> m_calls = new LinkedList<>();

    public CommunityClient(int port, String... components) throws Exception
    {
        session = new STSession("client" + (++c_count));
        session.loadComponents(new String[] { "com.pelrara.sametime.community.STBase" });
        session.loadComponents(components);
        // STBase is loaded by its own loadComponents call before the extra components, so this
        // lookup finds it whatever the components list holds.
        base = (STBase)session.getCompApi("com.pelrara.sametime.community.STBase");
        session.start();
        base.setConnectivity(new Connection[] { new SocketConnection("localhost", port, 5000) });
        // The proxy implements eleven interfaces. Six are registered on STBase just below and
        // three on the Login in login(). ChannelListener is added per channel, in openChannel and
        // in invoke, and AwarenessPermissionListener is left for tests to register.
        listener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {
            LoginListener.class, ChannelServiceListener.class, ChannelListener.class,
            OTMServiceListener.class, MultiCastListener.class, AdminMsgListener.class,
            ServiceListener.class, MyStatusListener.class, MyNameListener.class,
            MyPrivacyListener.class, AwarenessPermissionListener.class }, this);
        base.addLoginListener((LoginListener)listener);
        base.addChannelServiceListener((ChannelServiceListener)listener);
        base.addOTMServiceListener((OTMServiceListener)listener);
        base.addMultiCastListener((MultiCastListener)listener);
        base.addAdminMsgListener((AdminMsgListener)listener);
        base.addServiceListener((ServiceListener)listener);
    }

    public Login login(String user, String password) throws InterruptedException
    {
        base.loginByPassword("localhost", user, password);
        // A refused login reports loggedOut rather than loggedIn, so this take fails after ten
        // seconds and names the callbacks that did arrive.
        Login login = ((LoginEvent)take("loggedIn")).getLogin();
        // These listeners can only go on the Login that loggedIn delivers, so status, name or
        // privacy changes told before this point are not recorded.
        login.addMyStatusListener((MyStatusListener)listener);
        login.addMyNameListener((MyNameListener)listener);
        login.addMyPrivacyListener((MyPrivacyListener)listener);
        return login;
    }

    /** Creates a channel through the ChannelService, listens to it and opens it. */
    public Channel openChannel(int service, EncLevel level, byte data[], STId to)
    {
        Channel channel = base.createChannel(service, 0x1000, 3, level, data, to);
        // The listener is added before open(), so the channelOpened or channelOpenFailed that open
        // leads to reaches the recorder.
        channel.addChannelListener((ChannelListener)listener);
        channel.open();
        return channel;
    }

    public Object invoke(Object proxy, Method method, Object[] args)
    {
        // equals, hashCode and toString calls on the proxy are answered by identity and are not
        // recorded, so the proxy can be added to and removed from listener lists like an ordinary
        // object.
        if(method.getDeclaringClass() == Object.class)
        {
            if(method.getName().equals("equals"))
                return proxy == args[0];
            return method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "recorder";
        }
        // The received channel gets the recorder as its listener before accept, so its later
        // events are recorded. The call is recorded only after accept, so a test that takes
        // channelReceived finds the channel already accepted.
        if(method.getName().equals("channelReceived") && acceptLevel != null)
        {
            Channel channel = ((ChannelEvent)args[0]).getChannel();
            channel.addChannelListener((ChannelListener)listener);
            channel.accept(acceptLevel, "accepted".getBytes());
        }
        synchronized(this)
        {
            // Only the first argument is kept: the event each recorded callback carries.
            m_calls.add(new Object[] { method.getName(), args[0] });
            // notifyAll wakes every waiting take; each one rescans the queue for its own name.
            notifyAll();
        }
        return null;
    }

    /** A listener of these interfaces whose callbacks are recorded with the others. */
    public Object listener(Class... types)
    {
        // The extra proxies share this handler, so their callbacks join the same queue, while
        // identity equality keeps them distinct from the main listener.
        return Proxy.newProxyInstance(getClass().getClassLoader(), types, this);
    }

    /** Waits up to ten seconds for the next callback of that name and returns its event. */
    public synchronized Object take(String name) throws InterruptedException
    {
        // The deadline is fixed once. wait may return early on any notify, so the loop rescans and
        // recomputes the time left. For example, if an unrelated callback arrives after 3 seconds,
        // the next wait lasts about 7 seconds.
        long end = System.currentTimeMillis() + 10000;
        while(true)
        {
            // The scan starts at the oldest entry and removes only the first match, so two
            // callbacks of one name are handed out one per call, in arrival order.
            for(Iterator<Object[]> i = m_calls.iterator(); i.hasNext();)
            {
                Object call[] = i.next();
                if(call[0].equals(name))
                {
                    i.remove();
                    return call[1];
                }
            }
            long left = end - System.currentTimeMillis();
            // fail throws, so wait is never reached with zero or less; wait(0) would block with no
            // time limit.
            if(left <= 0)
                fail("no " + name + " callback; got " + names());
            wait(left);
        }
    }

    private String names()
    {
        StringBuffer buf = new StringBuffer();
        for(Object call[] : m_calls)
            buf.append(call[0]).append(' ');
        return buf.toString();
    }

    /** Waits for privacy changes until my privacy list passes the test. */
    public STPrivacyList awaitPrivacy(Predicate<STPrivacyList> test) throws InterruptedException
    {
        // The list is checked before any wait, so one that already passes returns at once.
        // Otherwise each privacyChanged is consumed and the list is read again, until the test
        // passes or take fails.
        while(!test.test(base.getLogin().getMyPrivacy()))
            take("myPrivacyChanged");
        return base.getLogin().getMyPrivacy();
    }

    public void close() throws InterruptedException
    {
        // A client whose login was refused, or that already logged out, goes straight to stopping.
        // Otherwise close waits for loggedOut and fails if none comes within ten seconds.
        if(base.isLoggedIn())
        {
            base.logout();
            take("loggedOut");
        }
        session.stop();
        session.unloadSession();
    }
}
