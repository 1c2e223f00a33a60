package com.pelrara.sametime.placessa;

/**
 * Adapter that implements PlacesAdminListener interface
 * 
 * @see PlacesAdminListener
 * @see PlacesAdminEvent
 */
public class PlacesAdminAdapter implements PlacesAdminListener {

	/**
	 * <p>
	 * Called when a place is created.
	 */
	@Override
	public void placeCreated(PlacesAdminEvent createEvent) {
	}

	/**
	 * <p>
	 * Called if there was an error creating a persistent place.
	 */
	@Override
	public void createPersistentPlaceFailed(PlacesAdminEvent createEvent) {
	}

	/**
	 * <p>
	 * Called if there was an error setting the default activity.
	 */
	@Override
	public void setDefaultActivityFailed(PlacesAdminEvent setActivityEvent) {
	}

	/**
	 * <p>
	 * Called if there was an error setting the default sections.
	 */
	@Override
	public void setDefaultSectionsFailed(PlacesAdminEvent setSectionEvent) {
	}

	/**
	 * <p>
	 * Called if there was an error destroying a place.
	 */
	@Override
	public void destroyPlaceFailed(PlacesAdminEvent destroyEvent) {
	}

	/**
	 * <p>
	 * Called if an activity was successfully added to a place.
	 */
	@Override
	public void activityAdded(PlacesAdminEvent addActivityEvent) {
	}

	/**
	 * <p>
	 * Called when an activity was not successfully removed from a place.
	 */
	@Override
	public void removeActivityFailed(PlacesAdminEvent alterActivityEvent) {
	}

	/**
	 * <p>
	 * Called when the default activity is successfully set on the service.
	 */
	@Override
	public void defaultActivitySet(PlacesAdminEvent setActivityEvent) {
	}

	/**
	 * <p>
	 * Called when a place is destroyed.
	 */
	@Override
	public void placeDestroyed(PlacesAdminEvent destroyEvent) {
	}

	/**
	 * <p>
	 * Called when the default sections are set on the service.
	 */
	@Override
	public void defaultSectionsSet(PlacesAdminEvent setSectionEvent) {
	}

	/**
	 * <p>
	 * Called when an activity is not successfully added to a place.
	 */
	@Override
	public void addActivityFailed(PlacesAdminEvent addActivityEvent) {
	}

	/**
	 * <p>
	 * Called when an activity is successfully removed from a place.
	 */
	@Override
	public void activityRemoved(PlacesAdminEvent alterActivityEvent) {
	}

	/**
	 * Empty by default, like every callback here; subclasses override only the events they need.
	 */
	@Override
	public void serviceAvailable(PlacesAdminEvent connectedEvent) {
	}

	/**
	 * Empty default; override it to react when the places service becomes unavailable.
	 */
	@Override
	public void serviceUnavailable(PlacesAdminEvent disconnectedEvent) {
	}
}
