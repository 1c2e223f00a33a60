/*
 * The calls the awareness core makes on its attribute handler: replay the filter and attributes,
 * send attribute snapshots to watching sessions, and pass on server messages and application
 * events.
 */
package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.comparch.STEvent;

import java.util.Vector;

public interface AttributeProtocol
{
	public void setFilter();
	public void resendAttributes();
	public void sendAttributesSnapshot( Vector a_watchedEntities );
    public void sendAttributesSnapshot( STWatchedObject a_entity, 
		Integer a_sessionId);
    public void handleMsg( short a_msgType, byte[] a_msgBody, 
    	boolean a_forwarded);
    public void processSTEvent(STEvent a_event);
	
}
