package com.pelrara.sametime.communityevents;

/**
 * Told when the community events service becomes available or unavailable.
 */
public interface CommunityEventsServiceListener
{
    public abstract void serviceAvailable(CommunityEventsServiceEvent event);

    public abstract void serviceUnavailable(CommunityEventsServiceEvent event);
}
