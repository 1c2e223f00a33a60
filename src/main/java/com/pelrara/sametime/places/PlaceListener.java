package com.pelrara.sametime.places;

/**
 * Listens to a place: entering and leaving it, its sections and activities, failed requests,
 * and (as a PlaceMemberListener) the place's attributes.
 */
public interface PlaceListener extends PlaceMemberListener {
	void entered(PlaceEvent event);
	void enterFailed(PlaceEvent event);
	void left(PlaceEvent event);
	void activityAdded(PlaceEvent event);
	void activityRemoved(PlaceEvent event);
	void addActivityFailed(PlaceEvent event);
	void sectionAdded(PlaceEvent event);
	void sectionRemoved(PlaceEvent event);
	void addAllowedUsersFailed(PlaceEvent event);
	void removeAllowedUsersFailed(PlaceEvent event);
	void invite15UserFailed(PlaceEvent event);
}
