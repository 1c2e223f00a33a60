package com.pelrara.sametime.core.comparch;

import java.util.EventObject;

/**
 * An event with an int id and a consumed flag; STCompPart sets the flag after handling session
 * start and stop events. toString shows the id in hex, so id 26 appears as 1a.
 */
public abstract class STEvent extends EventObject
{

    private int m_id;
    private boolean m_consumed;

    public int getId()
    {
        return m_id;
    }

    public boolean isConsumed()
    {
        return m_consumed;
    }

    public String toString()
    {
        return getClass().getName() + " Id: " + Integer.toHexString(m_id);
    }

    public STEvent(Object source, int id)
    {
        super(source);
        m_consumed = false;
        m_id = id;
    }

    public void setConsumed(boolean flag)
    {
        m_consumed = flag;
    }
}
