package com.pelrara.sametime.places;

/**
 * Listens to the places service going up and down.
 */
public interface PlacesServiceListener {
	void serviceAvailable(PlacesServiceEvent event);
	void serviceUnavailable(PlacesServiceEvent event);
}
