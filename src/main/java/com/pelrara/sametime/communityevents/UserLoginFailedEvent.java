package com.pelrara.sametime.communityevents;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STUserInstance;

import java.net.InetAddress;

/**
 *This event is sent by a server. This event allows
 *a client to know of errors from a login attempt.
 */
public class UserLoginFailedEvent extends STEvent
{
    /**
     * Holds the details of one failed login exactly as given; nothing is checked or copied, so any
     * getter can return null where the sender passed null.
     */
    UserLoginFailedEvent(Object source, int id, String loginName, short loginType, InetAddress ip, int reason, String commName, STUserInstance server)
    {
        super(source, id);
        m_loginName = loginName;
        m_loginType = loginType;
        // ip is the address of the client that tried to log in, not of the server; the reporting
        // server is kept separately in m_server.
        m_ip = ip;
        m_reason = reason;
        m_commName = commName;
        m_server = server;
    }

    /**
     *Returns the login name that the user attempted to use to
     *login to the server.
     */
    public String getLoginName()
    {
        return m_loginName;
    }

    /**
     *Returns the type of the login for this login failure event.
     */
    public short getLoginType()
    {
	return m_loginType;
    }

    /**
     *Returns the IP address of the client that attempted the login operation
     */
    public InetAddress getLoginIp()
    {
        return m_ip;
    }

    /**
     *Returns the reason why the login failed.
     */
    public int getReason()
    {
        return m_reason;
    }

    /**
     *Returns the name of the community to which the client
     *attempted to login.
     */
    public String getCommunityName()
    {
        return m_commName;
    }

    /**
     *Returns the server from which this login failed event originated.
     */
    public STUserInstance getServer()
    {
	return m_server;
    }

    private String m_loginName;
    private short m_loginType;
    private InetAddress m_ip;
    private int m_reason;
    private String m_commName;
    private STUserInstance m_server;
}
