package com.pelrara.sametime.awarenessui.tree;

import com.pelrara.sametime.awareness.STWatchedUser;
import com.pelrara.sametime.core.types.STUserStatus;

/**
 * A copy of a watched user whose status the tree sets itself, for example offline when the
 * awareness service goes away. It keeps the original's group, attributes and nickname.
 */
class STFakedWatchedUser extends STWatchedUser
{
    public STFakedWatchedUser(STWatchedUser original)
    {
        super(original.getId(), original.getName(), original.getDesc());
        setNickName(original.getNickName());
        setAttributes(original.getAttributes());
        setGroup(original.getGroup());
        setStatus(original.getStatus());
    }

    public void setStatus(STUserStatus status)
    {
        super.setStatus(status);
    }
}
