package com.pelrara.sametime.placessa;

/**
 * This class handles all place events. Other classes listen to place events by
 * implementing the PlaceListener or by extending PlaceAdapter.
 * 
 * @see PlacesService
 * @see Place
 * @see PlaceListener
 */
public class PlaceAdapter extends PlaceMemberAdapter implements PlaceListener {
    /**
     * Every callback has an empty body, so a subclass overrides only the notices it cares about.
     */
    public void placeLeft(PlaceEvent event) {
    }

    public void addAllowedUsersFailed(PlaceEvent event) {
    }

    public void removeAllowedUsersFailed(PlaceEvent event) {
    }

    public void allowedUsersAdded(PlaceEvent event) {
    }

    public void allowedUsersRemoved(PlaceEvent event) {
    }

    public void addSectionsFailed(PlaceEvent event) {
    }

    public void sectionAdded(PlaceEvent event) {
    }

    public void sectionRemoved(PlaceEvent event) {
    }

    public void activityAdded(PlaceEvent event) {
    }

    public void activityRemoved(PlaceEvent event) {
    }
}
