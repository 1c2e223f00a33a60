package com.pelrara.sametime.placessa;

/**
  * This class provides the default implementation for the PlacesDirectoryListener interface.
  * Useful if a custom class only needs to override a subset of the directory listener events.
  *
  * @see com.pelrara.sametime.placessa.PlacesDirectoryListener
  */
public class
PlacesDirectoryAdapter
  implements PlacesDirectoryListener {
  /**
   * This method is invoked upon notification that a place created in the
   * PlacesDirectoryEvent has been updated.
   *
   * @param event Information about the place that was updated, received from
   * the PlacesAdminComp.
   */

  public void
  placeUpdated (PlacesDirectoryEvent event) {
  }

  /**
   * This method is invoked upon notification that a place created in the
   * PlacesDirectoryEvent has been destroyed.
   *
   * @param event Information about the place that was destroyed, received from
   * the PlacesAdminComp.
   */

  public void
  placeDestroyed (PlacesDirectoryEvent event) {
  }

  /**
   * This method is invoked in order to:<br>
   * <ul>
   * <li>notify that any places in the PlacesDirectoryEvent
   * have been created.</li>
   * <li>indicate places which are already present when a new
   * listener is added.</li>
   * </ul>
   *
   * @param event Information about the places that were created, received from
   * the PlacesAdminComp.
   */

  public void
  placesCreated (PlacesDirectoryEvent event) {
  }
}
