/*
 * Immutable result of a locate or alert: the user's id, a server id, and an online flag taken from
 * the third constructor argument.
 */
package com.pelrara.sametime.onlinedirectory;

import com.pelrara.sametime.core.types.STId;

public class LocatedUser
{
public LocatedUser(STId userId, STId serverId, boolean serverOnline)
{
    m_userId = userId;
    m_serverId = serverId;
    m_isOnline = serverOnline;
}
public STId getUserId(){return m_userId;}
public STId getServerId(){return m_serverId;}
public boolean isOnline(){return m_isOnline;}
    private STId m_userId;
    private STId m_serverId;
    private boolean m_isOnline;
}
