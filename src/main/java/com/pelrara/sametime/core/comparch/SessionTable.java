/*
 * A process-wide registry of sessions by name, reached through the single instance that
 * getSessionTable returns. STSession registers itself on construction and unregisters in
 * unloadSession. A second session with a taken name throws DuplicateObjectException.
 */
package com.pelrara.sametime.core.comparch;

import com.pelrara.sametime.core.util.Debug;

import java.util.Hashtable;

public class SessionTable
{

    private static SessionTable c_theTable = new SessionTable();
    private Hashtable m_sessions;

    protected void unregisterSession(String name)
    {
        // Asserts that the name is registered before removing it.
        Debug.stAssert(m_sessions.get(name) != null);
        m_sessions.remove(name);
    }

    protected void registerSession(String name, STSession session)
        throws DuplicateObjectException
    {
        if(m_sessions.get(name) != null)
            throw new DuplicateObjectException("Session " + session + "is already registered");
        m_sessions.put(name, session);
    }

    protected SessionTable()
    {
        m_sessions = new Hashtable(1);
    }

    public STSession getSession(String name)
    {
        return (STSession)m_sessions.get(name);
    }

    public static SessionTable getSessionTable()
    {
        return c_theTable;
    }
}
