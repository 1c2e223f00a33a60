package com.pelrara.sametime.places;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.constants.EncLevel;

/**
 * The client places API: creates place objects to enter, and reports whether the service is up.
 */
public interface PlacesService extends STCompApi {

	String COMP_NAME = "com.pelrara.sametime.places.PlacesComp";

	/**
	 * Makes a place object; nothing is sent until Place.enter.
	 */
	Place createPlace(String name, String displayName, EncLevel encLevel, int placeType, short publishMode);

	boolean isServiceAvailable();

	void addPlacesServiceListener(PlacesServiceListener listener);

	void removePlacesServiceListener(PlacesServiceListener listener);
}
