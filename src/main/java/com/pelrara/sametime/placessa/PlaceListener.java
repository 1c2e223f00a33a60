package com.pelrara.sametime.placessa;

/**
 * Extended place listener
 * 
 * @see PlacesService
 * @see Place
 * @see PlaceAdapter
 */
public interface PlaceListener extends PlaceMemberListener {
    /**
     * Called when the place has been left.
     * 
     * @param event
     *            the event
     */
    void placeLeft(PlaceEvent event);

    /**
     * Called when failing to add allowed users.
     * 
     * @param event
     *            an object describing the event
     */
    void addAllowedUsersFailed(PlaceEvent event);

    /**
     * Called upon removal failure of allowed users.
     * 
     * @param event
     *            an object describing the event
     */
    void removeAllowedUsersFailed(PlaceEvent event);

    /**
     * Called when allowed users have been added.
     * 
     * @param event
     *            an object describing the event
     */
    void allowedUsersAdded(PlaceEvent event);

    /**
     * Called when allowed users have been removed.
     * 
     * @param event
     *            an object describing the event
     */
    void allowedUsersRemoved(PlaceEvent event);

    /**
     * Called when an activity has been added to the place.
     * 
     * @param event
     *            an activity has been added to the place
     */
    void activityAdded(PlaceEvent event);

    /**
     * Called when an activity has been removed from the place.
     * 
     * @param event
     *            an activity has been removed from the place
     */
    void activityRemoved(PlaceEvent event);

    /**
     * Called when a section has been added to the place.
     * 
     * @param event
     *            a section has been added to the place
     */
    void sectionAdded(PlaceEvent event);

    /**
     * Called when a section has been removed from the place.
     * 
     * @param event
     *            a section has been removed from the place
     */
    void sectionRemoved(PlaceEvent event);

    /**
     * Called when failing to add sections.
     * 
     * @param event
     *            an object describing the event
     */
    void addSectionsFailed(PlaceEvent event);
}
