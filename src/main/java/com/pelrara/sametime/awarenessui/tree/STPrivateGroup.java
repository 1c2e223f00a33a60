/*
 * A tree group that holds its own list of member users and an open/closed flag. It reports itself
 * as not a shortcut, so createAnnouncement expands it into its users instead of addressing the
 * group object.
 */
package com.pelrara.sametime.awarenessui.tree;

import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObjectImpl;
import com.pelrara.sametime.core.types.STUser;

public class STPrivateGroup extends STObjectImpl implements STTreeGroup
{
    private boolean m_open = false;
    /**
     * Stays null when the four-argument constructor is used, and getUsersInGroup then returns
     * null.
     */
    private STUser[] m_users = null;

    public void setGroupOpenStatus(boolean open)
    {
        m_open = open;
    }

    public boolean getGroupOpenStatus()
    {
        return m_open;
    }

    public STPrivateGroup(STId stid, String name, String desc, boolean open, STUser[] users)
    {
        super(stid, name, desc);

        m_open = open;
        m_users = users;
    }

    public STPrivateGroup(STId stid, String name, String desc, boolean open)
    {
        this(stid, name, desc, open, null);
    }

    /**
     * Returning false sends announcement code to the model for this group's users.
     */
    public boolean isShortcut()
    {
        return false;
    }

    public STUser[] getUsersInGroup()
    {
        return m_users;
    }
}
