/*
 * Queues STEvents and delivers them to registered listeners on a DispatchingThreadPool thread.
 * sendEvent always enqueues, but asks the pool to schedule the dispatcher only after start has
 * registered it. Events sent earlier wait until start schedules them. A worker then calls flush,
 * which takes events one at a time and passes each to every listener. The listener array is
 * replaced on each add or remove, never changed in place, so dispatch iterates a snapshot without
 * the lock.
 */
package com.pelrara.sametime.core.comparch;

import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.Queue;

public class MessageDispatcher extends Queue
{

    private STEventListener[] m_listenerList;
    private DispatchingThreadPool m_pool;
    private boolean m_started;

    void stop()
    {
        m_started = false;
        m_pool.unregisterQueue(this);
    }

    protected void dispatch(STEvent stevent)
    {
        STEventListener listeners[] = m_listenerList;
        for (int i=0; i< listeners.length; i++) {
        	STEventListener listener = listeners[i];
            try
            {
                listener.processSTEvent(stevent);
            }
            catch(Throwable t)
            {
                t.printStackTrace();
            }
        }
    }

    public MessageDispatcher()
    {
        this(null);
    }

    public MessageDispatcher(DispatchingThreadPool dispatchingthreadpool)
    {
        m_started = false;
        m_listenerList = new STEventListener[0];
        if(dispatchingthreadpool != null)
        {
            m_pool = dispatchingthreadpool;
            return;
        } else
        {
            // Without a shared pool, each dispatcher gets a private pool with the default limits.
            m_pool = new DispatchingThreadPool();
            return;
        }
    }

    public synchronized void removeSTEventListener(STEventListener listener)
    {
        boolean found = false;
        int len1 = m_listenerList.length;
        int i;
        for(i = 0; i < m_listenerList.length; i++)
        {
            if(listener != m_listenerList[i])
                continue;
            found = true;
            break;
        }

        if(found)
        {
            // Removing B from [A, B, C] finds i = 1, copies A, then copies the one element after B
            // to index 1, giving [A, C]. Only the first reference that is the same object is
            // removed.
            STEventListener newlist[] = new STEventListener[len1 - 1];
            System.arraycopy(m_listenerList, 0, newlist, 0, i);
            if(i < len1 - 1)
                System.arraycopy(m_listenerList, i + 1, newlist, i, (len1 - i) - 1);
            m_listenerList = newlist;
        }
    }

    void start()
    {
        m_pool.registerQueue(this);
        m_started = true;
        if(!isEmpty())
            m_pool.dispatchLater(this);
    }

    public synchronized void addSTEventListener(STEventListener listener)
    {
        boolean found = false;
        for(int i = 0; i < m_listenerList.length; i++)
        {
            if(listener != m_listenerList[i])
                continue;
            found = true;
            break;
        }

        // Listeners are compared by reference, so adding the same object twice keeps a single
        // entry.
        if(!found)
        {
            int len1 = m_listenerList.length;
            STEventListener newlist[] = new STEventListener[len1 + 1];
            System.arraycopy(m_listenerList, 0, newlist, 0, len1);
            newlist[len1] = listener;
            m_listenerList = newlist;
        }
    }

    public DispatchingThreadPool getThreadPool()
    {
        return m_pool;
    }

    public void flush()
    {
        STEvent ev;
        while(!isEmpty()) 
        {
        	ev = null;
            ev = (STEvent)getNext();
            if (Debug.isDebugLevel(5))
            {
            	Debug.println(5, this + ": Dispatching event: " + (ev != null ? ev.toString() : "null event"));
            }
            
            dispatch(ev);
        }
    }

    public void sendEvent(STEvent stevent)
    {
        put(stevent);
        if(m_started)
            m_pool.dispatchLater(this);
    }
}
