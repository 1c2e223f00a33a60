package com.pelrara.sametime.generalawareness;

import com.pelrara.sametime.core.comparch.STEvent;

/**
 * GeneralAwarenessServiceEvent objects are delivered to GeneralAwarenessListener objects. Id
 * 0x80000001 tells that the service is available, 0x80000002 that it is not.
 */
public class GeneralAwarenessServiceEvent extends STEvent
{
    public GeneralAwarenessServiceEvent(Object source, int id)
    {
        super(source, id);
    }
}
