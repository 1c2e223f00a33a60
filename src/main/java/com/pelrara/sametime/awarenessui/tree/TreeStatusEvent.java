package com.pelrara.sametime.awarenessui.tree;

import com.pelrara.sametime.awareness.STWatchedUser;
import com.pelrara.sametime.awareness.StatusEvent;

/**
 * A status change the tree makes up itself (users shown offline when the service is gone); it
 * carries no group and no watch list.
 */
class TreeStatusEvent extends StatusEvent
{
    public TreeStatusEvent(Object source, STWatchedUser[] users)
    {
        super(source, StatusEvent.USERS_STATUS_CHANGED, null, users);
    }
}
