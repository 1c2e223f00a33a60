package com.pelrara.sametime.communityevents;

/**
 * Told when a server announces that services start or stop.
 */
public interface ServiceAvailableListener
{
    public abstract void servicesAvailable(ServiceAvailableEvent event);

    public abstract void servicesUnavailable(ServiceAvailableEvent event);
}
