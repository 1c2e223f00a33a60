package com.pelrara.sametime.core.util;

/**
 * Synchronized queue with one FIFO per priority, 0 up to the maximum given. getNext returns the
 * oldest item of the highest priority.
 */
public class PriorityQueue
{

    private Queue m_queues[];

    public PriorityQueue(int maxPriority)
    {
        m_queues = new Queue[maxPriority + 1];
        for(int i = 0; i <= maxPriority; i++)
            m_queues[i] = new Queue();
    }

    public synchronized void put(Object msg, byte priority)
    {
        int p = Math.max(0, Math.min(priority, m_queues.length - 1));
        m_queues[p].put(msg);
    }

    public synchronized Object getNext()
    {
        for(int i = m_queues.length - 1; i >= 0; i--)
            if(!m_queues[i].isEmpty())
                return m_queues[i].getNext();
        return null;
    }

    public synchronized boolean isEmpty()
    {
        for(int i = 0; i < m_queues.length; i++)
            if(!m_queues[i].isEmpty())
                return false;
        return true;
    }
}
