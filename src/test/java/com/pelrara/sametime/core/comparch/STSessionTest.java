/*
 * Exercises the component architecture with a session and two test components: one that loads,
 * registers, starts, receives events and stops, and one whose constructor throws. The first test
 * loads components by class name and checks lookup and duplicate registration. It sends an event
 * before start and checks that it is delivered once started, then stops the session and checks
 * session properties. The second test checks that a session name is refused while a session
 * holding it lives and is free again after unloadSession.
 */
package com.pelrara.sametime.core.comparch;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class STSessionTest
{
    /** A component as an application's own would be written. */
    public static class EchoComp extends STComp implements STCompApi
    {
        public static final String COMP_NAME = "test.EchoComp";
        /**
         * Each latch is counted down once, by start, stop or a PingEvent, so the test thread can
         * await these steps happening on other threads.
         */
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        final CountDownLatch event = new CountDownLatch(1);

        public EchoComp(STSession session) throws DuplicateObjectException
        {
            super(COMP_NAME, session);
            // Registering under the name is what lets getCompApi find the component, and it is
            // what a second registration of the name collides with.
            session.registerComponent(getName(), this);
        }

        protected void start() { started.countDown(); }

        protected void stop() { stopped.countDown(); }

        protected void processSTEvent(STEvent e)
        {
            // Calling the base class first keeps its own event handling before the ping is
            // counted.
            super.processSTEvent(e);
            if(e instanceof PingEvent)
                event.countDown();
        }
    }

    public static class BrokenComp extends STComp implements STCompApi
    {
        public BrokenComp(STSession session) throws DuplicateObjectException
        {
            super("test.BrokenComp", session);
            // The throw comes after the base constructor has run; loadComponents turns it into
            // ComponentInstantiationException.
            throw new IllegalStateException("cannot build");
        }
    }

    static class PingEvent extends STEvent
    {
        PingEvent(Object src) { super(src, 42); }
    }

    @Test
    void sessionLoadsStartsDispatchesAndStopsComponents() throws Exception
    {
        STSession session = new STSession("sessionTest");
        try
        {
            CountDownLatch loaded = new CountDownLatch(1);
            // The listener counts down only for EchoComp, so the await waits for that load.
            session.addComponentListener(api -> { if(api instanceof EchoComp) loaded.countDown(); });
            // The unknown class name does not stop the load; its component is simply absent, as
            // the null lookup shows.
            session.loadComponents(new String[] { EchoComp.class.getName(), "no.such.Comp" });
            assertTrue(loaded.await(5, TimeUnit.SECONDS));
            EchoComp comp = (EchoComp)session.getCompApi(EchoComp.COMP_NAME);
            assertNotNull(comp);
            assertNull(session.getCompApi("no.such.Comp"));
            assertThrows(DuplicateObjectException.class, () -> session.registerComponent(EchoComp.COMP_NAME, comp));

            // Sent before start on purpose: the assertion after start shows that early events are
            // held and then dispatched.
            comp.sendEvent(new PingEvent(this));
            session.start();
            assertTrue(comp.started.await(5, TimeUnit.SECONDS));
            assertTrue(comp.event.await(5, TimeUnit.SECONDS), "event sent before start is dispatched");
            session.stop();
            assertTrue(comp.stopped.await(5, TimeUnit.SECONDS));

            session.setSessionProperty("key", "value");
            assertEquals("value", session.getSessionProperty("key"));
            // Setting null removes the property, so a later get returns null.
            session.setSessionProperty("key", null);
            assertNull(session.getSessionProperty("key"));
        }
        finally
        {
            // Unloading in finally frees the session name in the shared SessionTable even when an
            // assertion fails.
            session.unloadSession();
        }
    }

    @Test
    void takenSessionNameAndBrokenComponentAreRefused() throws Exception
    {
        STSession session = new STSession("takenName");
        try
        {
            assertThrows(DuplicateObjectException.class, () -> new STSession("takenName"));
            assertSame(session, SessionTable.getSessionTable().getSession("takenName"));
            assertThrows(ComponentInstantiationException.class,
                () -> session.loadComponents(new String[] { BrokenComp.class.getName() }));
        }
        finally
        {
            session.unloadSession();
        }
        // A new session can take the name once the old one is unloaded.
        new STSession("takenName").unloadSession();
    }
}
