package com.pelrara.sametime.core.util;

import java.util.Vector;

/**
 * Synchronized first-in first-out queue.
 */
public class Queue
{

    private Vector m_items = new Vector();

    public synchronized void put(Object obj)
    {
        m_items.addElement(obj);
    }

    /**
     * Removes and returns the oldest item, or null when the queue is empty.
     */
    public synchronized Object getNext()
    {
        if(m_items.isEmpty())
            return null;
        Object obj = m_items.firstElement();
        m_items.removeElementAt(0);
        return obj;
    }

    public synchronized boolean isEmpty()
    {
        return m_items.isEmpty();
    }

    public synchronized boolean contains(Object obj)
    {
        return m_items.contains(obj);
    }
}
