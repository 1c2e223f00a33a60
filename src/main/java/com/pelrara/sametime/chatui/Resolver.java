/*
 * Resolves a set of names through CommUI and reports the outcome to one ResolveListener. Each
 * reply fills the slot of the first equal name and lowers m_repliesToReceive; when it reaches zero
 * the CommUI listener is removed and the matches go out in input order. A failure for a listed
 * name removes the listener and reports the reason instead.
 */
package com.pelrara.sametime.chatui;

import com.pelrara.sametime.commui.CommUI;
import com.pelrara.sametime.commui.CommUIEvent;
import com.pelrara.sametime.commui.CommUIListener;
import com.pelrara.sametime.core.types.STUser;

// internal class used for name and address resolution
class Resolver implements CommUIListener
{
	CommUI m_commui;
	int m_repliesToReceive;
	STUser[] m_matches;
	String[] m_namesToResolve;
	ResolveListener m_listener;
	
	/**
	 * Registers before sending requests so no reply is missed; holding the lock makes replies that
	 * arrive during the loop wait until all requests are sent. An empty name array sends nothing
	 * and never reports.
	 */
	Resolver(String[] namesToResolve, CommUI commui, ResolveListener listener)
	{
		m_commui = commui;
		m_listener = listener;
		m_namesToResolve = namesToResolve;
		m_matches = new STUser[m_namesToResolve.length];
		m_repliesToReceive = m_namesToResolve.length;
		m_commui.addCommUIListener(this);
		
		synchronized(this)
		{
			for (int i=0; i<m_namesToResolve.length; i++)
			{
				m_commui.resolve(m_namesToResolve[i]);
			}
		}
	}
	
	
	/**
	 * Example: names ["a", "b"] start with 2 pending; a reply for "b" fills slot 1 and leaves 1,
	 * then a reply for "a" fills slot 0 and the listener gets both. A reply matching no name
	 * changes nothing.
	 */
	public void resolved(CommUIEvent commUIEvent)
	{
		STUser user = commUIEvent.getUser();
		String resolvedAddress = commUIEvent.getName();
		
		synchronized(this)
		{
			// find the (first) slot this belongs in
			for (int i=0; i<m_namesToResolve.length; i++)
			{
				if (resolvedAddress.equals(m_namesToResolve[i]))
				{
					m_matches[i] = user;
					m_repliesToReceive--;
					break;
				}
			}
		}
		
		if (m_repliesToReceive == 0)
		{
			m_commui.removeCommUIListener(this);
			m_listener.resolved(this, m_matches);
		}
	}
	
	
	public synchronized void resolveFailed(CommUIEvent commUIEvent)
	{
		String resolveNameFailed = commUIEvent.getName();
		
		// fail on the address that failed
		// we can't return the array of partial addresses anyway
		synchronized(this)
		{
			for (int i=0; i<m_namesToResolve.length; i++)
			{
				if (m_namesToResolve[i].equals(resolveNameFailed))
				{
					// remove listener
					m_commui.removeCommUIListener(this);
					// tell parent
					m_listener.resolveFailed(this, commUIEvent.getReason());
				}
			}
		}
	}
	
}
