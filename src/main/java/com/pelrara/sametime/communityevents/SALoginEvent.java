/*
 * Holds one SA login or logout notice: the package-private constructor stores the user instance,
 * application name and a single int, and the getters return those values unchanged.
 */
package com.pelrara.sametime.communityevents;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STUserInstance;

/**
 *Based on notification this event contains information
 *about an SA user who logged in or logged out.
 */
public class SALoginEvent extends STEvent
{
    SALoginEvent(Object source, int id, STUserInstance loginId, String appName, int version)
    {
	super(source, id);
        m_loginId = loginId;
        m_name = appName;
        m_versionOrReason = version;
    }  
    
    public String getAppName()
    {
        return m_name;
    }
    
    public int getVersion()
    {
        return m_versionOrReason;
    }
    
    public int getReason()
    {
        return m_versionOrReason;
    }
    
    public STUserInstance getLoginInfo()
    {
        return m_loginId;
    }
    
    private STUserInstance m_loginId;
    private String m_name;
    /**
     * Shared slot returned by both getVersion and getReason; the constructor fills it from its
     * version argument.
     */
    private int m_versionOrReason;
}
