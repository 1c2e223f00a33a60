package com.pelrara.sametime.communityevents;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STPrivacyList;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;

/**
 *This event is sent by a server. This event allows
 *a client to know when a user's privacy list changes.
 */
public class UserPrivacyEvent extends STEvent
{
    UserPrivacyEvent(Object source, int id, STUser user, STPrivacyList privacyList, STUserInstance server)
    {
	super(source, id);
        m_user = user;
        m_privacyList = privacyList;
	m_server = server;
    }

    /**
     *Returns the user whose privacy list has changed.
     */
    public STUser getUser()
    {
        return m_user;
    }

    /**
     *Returns the new or updated privacy list for this user.
     */
    public STPrivacyList getPrivacyList()
    {
        return m_privacyList;
    }

    /**
     *Returns the server from which this privacy event originated.
     */
    public STUserInstance getServer()
    {
	return m_server;
    }

    /**
     * These fields are package-private, not private, so code in this package can replace them
     * after construction, and the getters return whatever value is current.
     */
    STUser m_user;
    STPrivacyList m_privacyList;
    STUserInstance m_server;
}
