/*
 * Implements each PlaceListener callback as a no-op, and inherits the same for the member
 * callbacks from PlaceMemberAdapter, so a subclass overrides only the place notices it cares about
 * and the rest are ignored.
 */
package com.pelrara.sametime.places;

/**
 * Empty callbacks, so subclasses override only the place notices they handle.
 */
public class PlaceAdapter extends PlaceMemberAdapter implements PlaceListener {
	public void entered(PlaceEvent event) {}
	public void enterFailed(PlaceEvent event) {}
	public void left(PlaceEvent event) {}
	public void activityAdded(PlaceEvent event) {}
	public void activityRemoved(PlaceEvent event) {}
	public void addActivityFailed(PlaceEvent event) {}
	public void sectionAdded(PlaceEvent event) {}
	public void sectionRemoved(PlaceEvent event) {}
	public void addAllowedUsersFailed(PlaceEvent event) {}
	public void removeAllowedUsersFailed(PlaceEvent event) {}
	public void invite15UserFailed(PlaceEvent event) {}
}
