package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.comparch.STEvent;

/**
 * AwarenessServiceEvent objects are delivered to AwarenessServiceListener objects. Id 0x80000004
 * tells that the service is available, 0x80000005 that it is not.
 */
public class AwarenessServiceEvent extends STEvent
{
    public AwarenessServiceEvent(Object source, int id)
    {
        super(source, id);
    }
}
