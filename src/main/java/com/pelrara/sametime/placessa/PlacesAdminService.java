package com.pelrara.sametime.placessa;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.constants.EncLevel;

/**
 * The PlacesAdminService is a component that handles administration functions
 * for places.
 */
public interface
PlacesAdminService
  extends STCompApi {
  /**
   * Constant indicating the current version of this API.
   */
  public final static String COMP_VERSION = "2.0.0";

  /**
   * Constant indicating the name of this API.
   */
  public final static String COMP_NAME = "com.pelrara.sametime.placessa.PlacesAdminComp";

  /**
   * Requests that a place be destroyed. Listeners are notified with the
   * placeDestroyed or destroyPlaceFailed event.
   *
   * @param placeName The name of the place to destroy.
   * @param organizationName The name of the organization.
   * @param placeType The type of place to destroy.
   */
  public void
  destroyPlace (String placeName, String organizationName, int placeType);

  /**
   * Removes the specified listener for PlacesAdminEvents from the listener
   * list.
   *
   * @param listener The listener for PlacesAdminEvents to be removed.
   *
   * @see #addPlacesAdminListener
   */
  public void
  removePlacesAdminListener (PlacesAdminListener listener);

  /**
   * Adds a place directory listener to the component.
   *
   * @param listener The listener for place directory events.
   * @see #removePlacesDirectoryListener
   */
  public void
  addPlacesDirectoryListener (PlacesDirectoryListener listener);

  /**
   * Adds a listener for PlacesAdminEvents to the listener list.
   *
   * @param listener The listener for PlacesAdminEvents.
   * @see #removePlacesAdminListener
   */
  public void
  addPlacesAdminListener (PlacesAdminListener listener);

  /**
   * Requests that the default activity for a type of place be set. Listeners
   * are notified with the defaultActivitySet or setDefaultActivityFailed event.
   *
   * @param placeType The type of place.
   * @param activityType The type of activity.
   * @param activityData The activity data.
   */
  public void
  setDefaultActivity (int placeType, int activityType, byte[] activityData);

  /**
   * Returns true if the places service is available.
   *
   * @return true if the places service is available.
   */
  public boolean
  isServiceAvailable ();

  /**
   * Requests that a persistent place be created with an empty organization
   * name. Listeners are notified with the placeCreated or
   * createPersistentPlaceFailed event.
   *
   * @param placeName The place name for the place to create.
   * @param displayName The display name for the place to create.
   * @param placeType The type of place to create.
   * @param password The password to the place.
   * @param encLevel The level of encryption for messages sent in the place.
   */
  public void
  createPersistentPlace (String placeName, String displayName, int placeType, String password, EncLevel encLevel);

  /**
   * Requests that a persistent place be created. Listeners are notified with
   * the placeCreated or createPersistentPlaceFailed event.
   *
   * @param placeName The place name for the place to create.
   * @param organizationName The organization name.
   * @param displayName The display name for the place to create. This string is
   * human readable. It should describe or identify the place.
   * @param placeType The type of place to create.
   * @param password The password to the place.
   * @param encLevel The level of encryption for messages sent in the place.
   */
  public void
  createPersistentPlace (
    String placeName, String organizationName, String displayName, int placeType, String password, EncLevel encLevel);

  /**
   * Removes the specified place directory listener from the component.
   *
   * @param listener The listener for place directory events to be removed.
   * @see #addPlacesDirectoryListener
   */
  public void
  removePlacesDirectoryListener (PlacesDirectoryListener listener);

  /**
   * Requests that an activity be removed from a place. Listeners are notified
   * with the activityRemoved or removeActivityFailed event.
   *
   * @param placeName The name of the place.
   * @param placeType The type of place.
   * @param organizationName The organization name.
   * @param activityType The type of activity.
   */
  public void
  removeActivity (String placeName, int placeType, String organizationName, int activityType);

  /**
   * Requests that the default sections for a type of place be set. Listeners
   * are notified with the defaultSectionsSet or setDefaultSectionsFailed event.
   *
   * @param placeType The type of place.
   * @param sectionsNum The number of sections to make the place.
   * @param sectionsCapacity The maximum capacity of all sections in the place.
   */
  public void
  setDefaultSections (int placeType, int sectionsNum, int sectionsCapacity);

  /**
   * Requests that an activity be added to a place. Listeners are notified
   * with the activityAdded or addActivityFailed event.
   *
   * @param placeName The name of the place.
   * @param placeType The type of place.
   * @param organizationName The organization name.
   * @param activityType The type of activity.
   * @param activityData The activity data.
   */
  public void
  addActivity (String placeName, int placeType, String organizationName, int activityType, byte[] activityData);

  /**
   * Requests that a place be destroyed, using an empty organization name.
   *
   * @param placeName The name of the place to destroy.
   * @param placeType The type of place to destroy.
   */
  public void
  destroyPlace (String placeName, int placeType);
}
