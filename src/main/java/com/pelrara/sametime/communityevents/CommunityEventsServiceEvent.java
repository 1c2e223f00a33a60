package com.pelrara.sametime.communityevents;

import com.pelrara.sametime.core.comparch.STEvent;

/**
 * Tells whether the community events service is available: id 9 when its channel opens, 16 when
 * it closes or fails to open.
 */
public class CommunityEventsServiceEvent extends STEvent
{
    CommunityEventsServiceEvent(Object source, int id)
    {
        super(source, id);
    }
}
