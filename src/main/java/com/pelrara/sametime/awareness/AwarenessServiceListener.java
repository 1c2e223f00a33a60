package com.pelrara.sametime.awareness;

/**
 * Implement an AwarenessServiceListener to be told when the awareness service comes and goes.
 */
public interface AwarenessServiceListener
{
    public void serviceAvailable(AwarenessServiceEvent event);

    public void serviceUnavailable(AwarenessServiceEvent event);
}
