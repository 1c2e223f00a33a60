/*
 * Server entity that can be watched and keeps its own attribute table; clone gives the copy a
 * separate table, so changes to the copy's entries do not reach the original.
 */
package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STServer;

import java.util.Hashtable;

public class STWatchedServer extends STServer implements STWatchedObject
{
    private Hashtable m_attributes = new Hashtable();

    protected STWatchedServer(STId id, String communityName, String serverName)
    {
        super(id, communityName, serverName);
    }

    public Hashtable getAttributes()
    {
        return m_attributes;
    }


    public Object clone()
    {
        STWatchedServer obj = null;
        try
        {
            obj = (STWatchedServer)super.clone();
            if(m_attributes != null)
            {
                // Hashtable.clone is shallow: the copy has its own table but shares keys and
                // values.
                obj.m_attributes = (Hashtable)m_attributes.clone();
            }
        }
        catch(CloneNotSupportedException ex)
        {
            ex.printStackTrace();
        }
        return obj;
    }

}
