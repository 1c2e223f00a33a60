package com.pelrara.sametime.communityevents;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUserInstance;

/**
 *This event is sent by a server. This event allows
 *a client to know that a user is using the server 
 *for storage of information.
 */
public class UserStorageEvent extends STEvent
{
    /**
     * Carries only the user's STId and the reporting server; the stored information itself is not
     * part of this event.
     */
    UserStorageEvent(Object source, int id, STId userId, STUserInstance server)
    {
        super(source, id);
        m_id = userId;
	m_server = server;
    }

    /**
     *Returns the id associated with this event.
     */
    public STId getUser()
    {
        return m_id;
    }

    /**
     *Returns the server from which this storage event originated.
     */
    public STUserInstance getServer()
    {
        return m_server;
    }

    private STId m_id;
    private STUserInstance m_server;
}
