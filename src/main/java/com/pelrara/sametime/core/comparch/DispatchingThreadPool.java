/*
 * Runs MessageDispatcher queues on a shared set of worker threads that grows on demand.
 * dispatchLater puts a dispatcher in the waiting queue and wakes an idle worker or starts a new
 * one. A worker takes it in getQueue, which moves it to the active set, flushes it and hands it
 * back through unlockQueue. A dispatcher sits in at most one of the two collections, so only one
 * thread drains it at a time and its events stay in order.
 */
package com.pelrara.sametime.core.comparch;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.Queue;

import java.util.Hashtable;

public class DispatchingThreadPool
{

    private static final long THREAD_SLEEP = 1000L;
    private int m_threadCount = 0;
    private int m_availableThreads = 0;
    private int m_queueCount = 0;
    private Queue m_waitingQueues = new Queue();
    private Hashtable m_activeQueues = new Hashtable();
    private int m_maxThreads;
    private int m_threadTimeout;
    private boolean m_stopped = false;

    public DispatchingThreadPool()
    {
        // The default allows Integer.MAX_VALUE threads. A timeout of -1 disables idle expiry,
        // since getQueue checks the timeout only when it is positive.
        this(0x7fffffff, -1);
    }

    public DispatchingThreadPool(int maxThreads, int threadTimeout)
    {
        m_maxThreads = maxThreads;
        m_threadTimeout = threadTimeout;
    }

    synchronized void unlockQueue(MessageDispatcher messagedispatcher)
    {
        m_activeQueues.remove(messagedispatcher);
        // Events that arrived during the flush would otherwise sit unnoticed, so a non-empty
        // dispatcher is queued again.
        if(!messagedispatcher.isEmpty())
            dispatchLater(messagedispatcher);
    }

    synchronized void registerQueue(MessageDispatcher messagedispatcher)
    {
        if(m_stopped)
            m_stopped = false;
        m_queueCount++;
    }

    void unregisterQueue(MessageDispatcher messagedispatcher)
    {
        synchronized(this)
        {
            m_queueCount--;
        }
        // When the last dispatcher unregisters, idle workers leave getQueue as soon as nothing is
        // waiting.
        if(m_queueCount == 0)
        {
        	Debug.println(4, "Stopping pool threads");
            m_stopped = true;
        }
    }

    synchronized void dispatchLater(MessageDispatcher messagedispatcher)
    {
        if(m_waitingQueues.contains(messagedispatcher) || m_activeQueues.containsKey(messagedispatcher))
            return;
        m_waitingQueues.put(messagedispatcher);
        // An idle worker blocked in getQueue is woken. Otherwise a new thread starts only while
        // below m_maxThreads; beyond that, the dispatcher waits for a busy worker to come back.
        if(m_availableThreads > 0)
        {
            notify();
            return;
        }
        if(m_threadCount < m_maxThreads)
        {
            MessageDispatchingThread messagedispatchingthread = new MessageDispatchingThread(this);
            m_threadCount++;
            messagedispatchingthread.start();
        }
    }

    synchronized MessageDispatcher getQueue()
    {
        m_availableThreads++;
        long idleStart = System.currentTimeMillis() / 1000L;
        while(m_waitingQueues.isEmpty() && !m_stopped)
        {
            try
            {
                wait(1000L);
            } catch(InterruptedException ex)
            { }
            long now = System.currentTimeMillis() / 1000L;
            // Idle time is counted in whole seconds. With m_threadTimeout 30 and an idle start at
            // second 100, the check at second 130 sets m_stopped, which also ends the wait of
            // other idle workers.
            if(m_threadTimeout > 0 && now - idleStart >= (long)m_threadTimeout)
                m_stopped = true;
        }

        m_availableThreads--;
        if(m_waitingQueues.isEmpty())
        {
            // A null return makes the worker thread exit, so the thread is uncounted here.
            m_threadCount--;
            return null;
        } else
        {
            MessageDispatcher messagedispatcher = (MessageDispatcher)m_waitingQueues.getNext();
            m_activeQueues.put(messagedispatcher, messagedispatcher);
            return messagedispatcher;
        }
    }
}
