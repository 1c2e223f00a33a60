/*
 * Event for locating users and groups: LOCATE_USER and LOCATE_GROUP requests, USER_LOCATED and
 * GROUP_LOCATED replies, and LOCATE_FAILED with a reason. A request id ties each reply to its
 * request, and each constructor asserts the one id it serves. Before a reply reaches the Locator,
 * the component puts the user or group back on it through the package setters.
 */
package com.pelrara.sametime.onlinedirectory;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;

public class LocateEvent
    extends STEvent
{
LocateEvent(Object source, int id, Integer requestId, STUser user)
{
    super(source, id);
    Debug.stAssert(id == LOCATE_USER);

    m_user = user;
    m_requestId = requestId;
}

LocateEvent(Object source, int id, Integer requestId, STGroup group)
{
    super(source, id);
    Debug.stAssert(id == LOCATE_GROUP);

    m_requestId = requestId;
    m_group = group;
}
LocateEvent(Object source, int id, Integer requestId,
    LocatedUser locatedUser)
{
    super(source, id);
    Debug.stAssert(id == USER_LOCATED);

    m_requestId = requestId;
    m_locatedUser = locatedUser;
}
LocateEvent(Object source, int id, Integer requestId,
    LocatedUser[] locatedUsers)
{
    super(source, id);
    Debug.stAssert(id == GROUP_LOCATED);

    m_requestId = requestId;
    m_locatedUsers = locatedUsers;
}

LocateEvent(Object source, int id, int reason)
{
    super(source, id);
    Debug.stAssert(id == LOCATE_FAILED);

    m_reason = reason;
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

public STGroup getGroup()
{
    return m_group;
}

public LocatedUser[] getLocatedUsers()
{
    return m_locatedUsers;
}
/**@exclude Insert's the source into this LocateEvent for reporting it back to the listener*/
protected void setSource(Object source)
{
    this.source = source;
}

/**
 * Package setters let OnlineDirectoryComp put the original request's user or group back on a reply
 * or failure event; passing null clears a value left from an earlier request.
 */
void setUser(STUser user)
{
    m_user = user;
}

void setGroup(STGroup group)
{
    m_group = group;
}
Integer getRequestId(){return m_requestId;}
private Integer m_requestId;
/**
 * Reply ids have the sign bit set, so they are negative and never equal the request ids 1 and 2.
 */
public static final int USER_LOCATED = 1<<31 | 1;
public static final int GROUP_LOCATED = 1<<31 | 1<<1;
public static final int LOCATE_FAILED = 1<<31 | 3;
public static final int LOCATE_USER = 1;
public static final int LOCATE_GROUP = 2;
    private STUser m_user;
    private LocatedUser m_locatedUser;
    private STGroup m_group;
    private LocatedUser[] m_locatedUsers;
    private int m_reason;
}
