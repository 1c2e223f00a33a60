package com.pelrara.sametime.awarenessui.tree;

import com.pelrara.sametime.core.types.STObject;

/**
 * A group shown in an STTree: a private group (with its own users) or a shortcut to a public
 * group, which is watched as a whole.
 */
public interface STTreeGroup extends STObject
{
    public boolean isShortcut();

    public boolean getGroupOpenStatus();

    public void setGroupOpenStatus(boolean open);
}
