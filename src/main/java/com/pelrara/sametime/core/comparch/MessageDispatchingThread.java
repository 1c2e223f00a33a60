/*
 * Worker for DispatchingThreadPool. Its loop takes a dispatcher from getQueue, flushes it and
 * returns it through unlockQueue, and ends once getQueue returns null. start names the backing
 * thread with a class-wide running number and does nothing while a thread is already set.
 */
package com.pelrara.sametime.core.comparch;

import com.pelrara.sametime.core.util.Debug;

class MessageDispatchingThread implements Runnable
{

    private static final String THREAD_NAME = "Chuck the postman's dispatching thread.";
    private static int c_threadCount = 0;
    private Thread m_dispatcherThread;
    private DispatchingThreadPool m_pool;

    MessageDispatchingThread(DispatchingThreadPool dispatchingthreadpool)
    {
        m_dispatcherThread = null;
        m_pool = dispatchingthreadpool;
    }

    synchronized void start()
    {
        if(m_dispatcherThread != null)
            return;
        String str = "Chuck the postman's dispatching thread." + ++c_threadCount;
        m_dispatcherThread = new Thread(this, str);
        m_dispatcherThread.start();
    }

    public void run()
    {
    	Debug.println(4, "Dispatching thread " + this + " started.");
        MessageDispatcher messagedispatcher;
        while((messagedispatcher = m_pool.getQueue()) != null) 
        {
            messagedispatcher.flush();
            m_pool.unlockQueue(messagedispatcher);
        }
        Debug.println(4, "Dispatching thread " + this + " exiting.");
		synchronized(this)
		{
            // Clearing the reference lets start create a fresh thread later.
            m_dispatcherThread = null;
        }
    }
}
