package com.pelrara.sametime.places;

/**
 * Tells that the places service of the community went up or down.
 */
public class PlacesServiceEvent extends PlacesEvent {

	public static final int SERVICE_AVAILABLE = Integer.MIN_VALUE + 1;
	public static final int SERVICE_UNAVAILABLE = Integer.MIN_VALUE + 2;

	PlacesServiceEvent(Object source, int id) {
		super(source, id);
	}
}
