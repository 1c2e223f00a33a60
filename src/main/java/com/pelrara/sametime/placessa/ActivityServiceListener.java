package com.pelrara.sametime.placessa;

/**
 * Told when a place asks this server application to provide an activity.
 */
public interface ActivityServiceListener
{
    void activityRequested(ActivityServiceEvent event);
}
