package com.pelrara.sametime.placessa;

/**
  * A PlacesAdminEvent is fired when management-type operations are completed
  */
public interface
PlacesAdminListener {
  /**
   * This method is invoked upon notification that a new place has been
   * successfully created.
   *
   * @param event The PlacesAdminEvent received from the PlacesAdminComp.
   */

  public void
  placeCreated (PlacesAdminEvent event);

  /**
   * This method is invoked upon notification that a request to create a place
   * has unsuccessfully completed.
   *
   * @param event The PlacesAdminEvent received from the PlacesAdminComp.
   */

  public void
  createPersistentPlaceFailed (PlacesAdminEvent event);

  /**
   * This method is invoked upon notification that a request to set the default
   * activity of a place has unsuccessfully completed.
   *
   * @param event The PlacesAdminEvent received from the PlacesAdminComp.
   */

  public void
  setDefaultActivityFailed (PlacesAdminEvent event);

  /**
   * This method is invoked upon notification that a request to set the default
   * sections of a place has unsuccessfully completed.
   *
   * @param event The PlacesAdminEvent received from the PlacesAdminComp.
   */

  public void
  setDefaultSectionsFailed (PlacesAdminEvent event);

  /**
   * This method is invoked upon notification that a request to destroy a place
   * has unsuccessfully completed.
   *
   * @param event The PlacesAdminEvent received from the PlacesAdminComp.
   */

  public void
  destroyPlaceFailed (PlacesAdminEvent event);

  /**
   * This method is invoked upon notification that a request to add an activity
   * has successfully completed.
   *
   * @param event The PlacesAdminEvent received from the PlacesAdminComp.
   */

  public void
  activityAdded (PlacesAdminEvent event);

  /**
   * This method is invoked upon notification that a request to remove an
   * activity has unsuccessfully completed.
   *
   * @param event The PlacesAdminEvent received from the PlacesAdminComp.
   */

  public void
  removeActivityFailed (PlacesAdminEvent event);

  /**
   * This method is invoked upon notification that the default activity of a
   * place has successfully been set.
   *
   * @param event The PlacesAdminEvent received from the PlacesAdminComp.
   */

  public void
  defaultActivitySet (PlacesAdminEvent event);

  /**
   * This method is invoked upon notification that a place has successfully been
   * destroyed.
   *
   * @param event The PlacesAdminEvent received from the PlacesAdminComp.
   */

  public void
  placeDestroyed (PlacesAdminEvent event);

  /**
   * This method is invoked upon notification that the default section of a
   * place has successfully been set.
   *
   * @param event The PlacesAdminEvent received from the PlacesAdminComp.
   */

  public void
  defaultSectionsSet (PlacesAdminEvent event);

  /**
   * This method is invoked upon notification that a request to add an activity
   * has unsuccessfully completed.
   *
   * @param event The PlacesAdminEvent received from the PlacesAdminComp.
   */

  public void
  addActivityFailed (PlacesAdminEvent event);

  /**
   * This method is invoked upon notification that an activity has successfully
   * been removed from the place.
   *
   * @param event The PlacesAdminEvent received from the PlacesAdminComp.
   */

  public void
  activityRemoved (PlacesAdminEvent event);

  /**
   * This method is invoked upon notification that the service is available.
   *
   * @param event The PlacesAdminEvent received from the PlacesAdminComp.
   */

  public void
  serviceAvailable (PlacesAdminEvent event);

  /**
   * This method is invoked upon notification that the service is unavailable.
   *
   * @param event The PlacesAdminEvent received from the PlacesAdminComp.
   */

  public void
  serviceUnavailable (PlacesAdminEvent event);
}
