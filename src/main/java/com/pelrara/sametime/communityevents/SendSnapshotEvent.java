package com.pelrara.sametime.communityevents;

import com.pelrara.sametime.core.comparch.STEvent;

/**
 * Queued by CommunityEventsComp when a listener joins a list that already has listeners; its id is
 * the event number whose history is replayed to that listener.
 */
class SendSnapshotEvent extends STEvent
{
    private Object m_listener;

    SendSnapshotEvent(Object source, int id, Object listener)
    {
        super(source, id);
        m_listener = listener;
    }

    Object getListner()
    {
        return m_listener;
    }
}
