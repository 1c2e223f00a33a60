package com.pelrara.sametime.communityevents;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STUserInstance;

/**
 *This event is sent by a server. The server 
 *defines the type of services that are available on this server.
 */
public class ServiceAvailableEvent extends STEvent
{
    ServiceAvailableEvent(Object source, int id, STUserInstance loginId, int[] services)
    {
	super(source, id);
        m_loginId = loginId;
        // The array is stored as passed and getServiceTypes returns it directly, so a change to
        // its elements is seen by every holder of this event.
        m_services = services;
    }
    
    /**
     *Returns one or more ServiceTypes available on the
     *server.
     */
    public int[] getServiceTypes()
    {
        return m_services;
    }
    
    public STUserInstance getLoginInfo()
    {
        return m_loginId;
    }
    
    private STUserInstance m_loginId;
    private int[] m_services;
}
