package com.pelrara.sametime.communityevents;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STUserInstance;

/**
 *This event is sent by a server. This event allows
 *a client to know the UserInstance of a user logged 
 *in to the server.
 */
public class UserLoginEvent extends STEvent
{
    /**
     * instance is the user who logged in or out and server is the reporting server; neither is
     * checked, so null goes through unchanged.
     */
    UserLoginEvent(Object source, int id, STUserInstance instance, STUserInstance server)
    {
	super(source, id);
        m_instance = instance;
        m_server = server;
    }
    
    /**
     *Returns the UserInstance of the user who
     *logged in or out. 
     */
    public STUserInstance getUserInstance()
    {
        return m_instance;
    } 
    
    /**
     *Returns the server from which this login event originated.
     */
    public STUserInstance getServer()
    {
	return m_server;
    }
    
    private STUserInstance m_instance;
    private STUserInstance m_server;
}
