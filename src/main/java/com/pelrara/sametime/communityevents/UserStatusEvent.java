package com.pelrara.sametime.communityevents;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.types.STUserStatus;

/**
 *This event is sent by a server. This event allows
 *a client to know the status of a user.
 */
public class UserStatusEvent extends STEvent
{
    UserStatusEvent(Object source, int id, STUser user, STUserStatus status, STUserInstance server)
    {
	super(source, id);
        m_user = user;
        m_status = status;
	m_server = server;
    }

    /**
     *Returns the user whose status has changed.
     */
    public STUser getUser()
    {
        return m_user;
    }

    /**
     *Returns the new or updated status of the user.
     */
    public STUserStatus getStatus()
    {
        return m_status;
    }

    /**
     *Returns the server from which this status event originated.
     */
    public STUserInstance getServer()
    {
	return m_server;
    }

    /**
     * Package-private fields, as in UserPrivacyEvent: code in this package can change them after
     * the event is built, and the getters return the current values.
     */
    STUser m_user;
    STUserStatus m_status;
    STUserInstance m_server;
}
