/*
 * Carries a Runnable to the Invoker that is the event's source, with an optional time to invoke,
 * where -1 means no time was given. Only id 0, INVOKE_LATER, passes the constructor assertions.
 */
package com.pelrara.sametime.core.comparch;

import com.pelrara.sametime.core.util.Debug;

public class InvokeEvent extends STEvent
{

    static final int INVOKE_LATER = 0;
	private Runnable m_runnable;
	private long m_timeToInvoke = -1;

	public long getTimeToInvoke() {
		return m_timeToInvoke;
	}
	
    InvokeEvent(Invoker invoker, int id, Runnable runnable)
    {
        super(invoker, id);
        Debug.stAssert(id == 0);
        m_runnable = runnable;
    }

    InvokeEvent(Invoker invoker, int id, Runnable runnable, long timeToInvoke)
    {
        super(invoker, id);
        Debug.stAssert(id == 0);
        m_runnable = runnable;
		m_timeToInvoke = timeToInvoke;
    }
    
    Invoker getInvoker() {
        return (Invoker)getSource();
    }

    public Runnable getRunnable()
    {
        return m_runnable;
    }
}
