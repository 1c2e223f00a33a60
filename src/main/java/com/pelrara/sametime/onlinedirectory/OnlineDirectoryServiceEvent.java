/*
 * Availability event of the online directory service, carrying one of the two ids below.
 */
package com.pelrara.sametime.onlinedirectory;

import com.pelrara.sametime.core.comparch.STEvent;

/**
 * The online directory service's availability: SERVICE_AVAILABLE or SERVICE_UNAVAILABLE.
 */
public class OnlineDirectoryServiceEvent extends STEvent
{
    /**
     * 1<<31 sets the sign bit, so the ids are 0x80000001 and 0x80000002.
     */
    public static final int SERVICE_AVAILABLE = 1<<31 | 1;
    public static final int SERVICE_UNAVAILABLE = 1<<31 | 1<<1;

    OnlineDirectoryServiceEvent(Object source, int id)
    {
        super(source, id);
    }
}
