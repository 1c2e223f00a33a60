package com.pelrara.sametime.community;

/**
 * Implement a ServiceListener to be told of the services that were sensed.
 */
public interface ServiceListener {

    /**
     * Called when a sensed service is available.
     */
    public void serviceAvailable(ServiceEvent event);
}
