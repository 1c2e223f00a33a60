/*
 * Base for a component bound to one STSession. The constructor subscribes to the session's
 * dispatcher and to its component-load notifications. Session start and stop events therefore
 * reach processSTEvent on a dispatching thread and run the start and stop hooks, while
 * componentLoaded hears of each component registered later. sendEvent posts through the same
 * dispatcher.
 */
package com.pelrara.sametime.core.comparch;

public class STCompPart
{

    private String m_name;
    private STSession m_session;
    private boolean m_active;
    private static int c_nextUniqueId = 1;

    /**
     * Ids come from one counter shared by all parts, giving 1, 2, 3 and so on. The lock keeps two
     * callers from getting the same value.
     */
    public static synchronized Integer getUniqueId()
    {
        return new Integer(c_nextUniqueId++);
    }

    protected void stop()
    {
    }

    public String toString()
    {
        return "{" + m_name + "(part), STSession = " + m_session + "}";
    }

    public STCompPart(String name, STSession session)
        throws DuplicateObjectException
    {
        m_name = null;
        m_session = null;
        m_active = false;
        m_session = session;
        m_name = name;
        m_session.getDispatcher().addSTEventListener(new STEventListener() {

            public void processSTEvent(STEvent stevent)
            {
                STCompPart.this.processSTEvent(stevent);
            }

        });
        m_session.addComponentListener(new ComponentListener() {

            public void componentLoaded(STCompApi stcompapi)
            {
                STCompPart.this.componentLoaded(stcompapi);
            }
            
        });
    }

    public STSession getSession()
    {
        return m_session;
    }

    protected void start()
    {
    }

    public String getName()
    {
        return m_name;
    }

    protected void processSTEvent(STEvent stevent)
    {
        if(!(stevent instanceof STCompEvent))
            return;
        switch(stevent.getId())
        {
        // Id 0 is what STSession.start sends and id 1 is what STSession.stop sends. The part
        // becomes active only after its start hook returns, and inactive before its stop hook
        // runs.
        case 0: // '\0'
            start();
            m_active = true;
            stevent.setConsumed(true);
            return;

        case 1: // '\001'
            m_active = false;
            stop();
            stevent.setConsumed(true);
            return;
        }
    }

    protected void componentLoaded(STCompApi stcompapi)
    {
    }

    protected void sendEvent(STEvent stevent)
    {
        m_session.getDispatcher().sendEvent(stevent);
    }

    public boolean isActive()
    {
        return m_active;
    }
}
