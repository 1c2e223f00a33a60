package com.pelrara.sametime.names;

import com.pelrara.sametime.core.types.STUser;

import java.util.EventObject;

/**
 * NamesEvent objects are delivered to NamesServiceListener objects: the user whose nickname was
 * set (none for a delimiter change) and the name delimiter.
 */
public class NamesEvent extends EventObject
{
    private STUser m_user;
    private String m_nameDelimiter;

    public NamesEvent(Object source, String nameDelimiter)
    {
        this(source, null, nameDelimiter);
    }

    public NamesEvent(Object source, STUser user, String nameDelimiter)
    {
        super(source);
        m_user = user;
        m_nameDelimiter = nameDelimiter;
    }

    public STUser getUser()
    {
        return m_user;
    }

    public String getNameDelimiter()
    {
        return m_nameDelimiter;
    }
}
