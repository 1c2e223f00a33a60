/*
 * Event for the online alert flow: an ALERT_USER request carrying the user to watch, a USER_ONLINE
 * reply carrying a LocatedUser, or an ALERT_FAILED reply carrying a reason code. Each constructor
 * asserts its own id, so only the field for that id is set.
 */
package com.pelrara.sametime.onlinedirectory;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;

public class AlertEvent
    extends STEvent
{
AlertEvent(Object source, int id, STUser user)
{
    super(source, id);
    Debug.stAssert(id == ALERT_USER);

    m_user = user;
}
AlertEvent(Object source, int id, LocatedUser locatedUser)
{
    super(source, id);
    Debug.stAssert(id == USER_ONLINE);

    m_locatedUser = locatedUser;
}
AlertEvent(Object source, int id, int reason)
{
    super(source, id);
    Debug.stAssert(id == ALERT_FAILED);

    m_reason = reason;
}

/**@exclude Insert's the source into this AlertEvent for reporting it back to the listener*/
protected void setSource(Object source)
{
    this.source = source;
}
public STUser getUser()
{
    return m_user;
}
public int getReason()
{
    return m_reason;
}
public LocatedUser getLocatedUser()
{
    return m_locatedUser;
}
void setUser(STUser user)
{
    m_user = user;
}

/**
 * With the sign bit set these ids are negative, and they equal LocateEvent.USER_LOCATED and
 * GROUP_LOCATED; OnlineDirectoryComp.processSTEvent tells them apart by class before switching on
 * the id.
 */
public static final int USER_ONLINE = 1<<31 | 1;
public static final int ALERT_FAILED = 1<<31 | 1<<1;
public static final int ALERT_USER = 1;

    private int m_reason;
    private STUser m_user;
    private LocatedUser m_locatedUser;
}
