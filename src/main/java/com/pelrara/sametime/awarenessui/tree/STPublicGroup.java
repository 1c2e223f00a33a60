/*
 * Wraps an existing STGroup as a tree group by copying its id, name and description. It adds an
 * open/closed flag and reports itself as a shortcut, so announcements address it as a whole group.
 */
package com.pelrara.sametime.awarenessui.tree;

import com.pelrara.sametime.core.types.STGroup;

public class STPublicGroup extends STGroup implements STTreeGroup
{

    private boolean m_open = false;

    public void setGroupOpenStatus(boolean open)
    {
        m_open = open;
    }

    public boolean getGroupOpenStatus()
    {
        return m_open;
    }

    public STPublicGroup(STGroup sg, boolean open)
    {
        super(sg.getId(), sg.getName(), sg.getDesc());

        m_open = open;
    }

    public boolean isShortcut()
    {
        return true;
    }

}
