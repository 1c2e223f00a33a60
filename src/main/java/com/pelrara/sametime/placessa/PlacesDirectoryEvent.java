package com.pelrara.sametime.placessa;

import com.pelrara.sametime.core.util.Debug;

/**
 * Carries directory traffic for PlacesAdminComp. Ids without the top bit (START, STOP,
 * REQUEST_SNAPSHOT) are requests it sends. Ids with the top bit set are results it dispatches to
 * directory listeners.
 */
public class
PlacesDirectoryEvent
  extends PlacesServerEvent {
  static final int START                   = 0x00000001;
  static final int STOP                    = 0x00000002;
  static final int REQUEST_SNAPSHOT        = 0x00000003;
  final static int PLACES_CREATED          = 0x80000001;
  final static int PLACE_DESTROYED         = 0x80000002;
  final static int PLACE_UPDATED           = 0x80000003;
  final static int FIRE_SNAPSHOT           = 0x80000004;

  /**
   * This is filled for both PLACES_CREATED and FIRE_SNAPSHOT, so getCreatedPlaces serves a
   * snapshot the same way as new places.
   */
  private PlaceInfo[]                   m_newPlaces;

  private PlaceInfo                     m_updatedPlace;

  private String                        m_destroyedPlaceName;

  private int                           m_destroyedPlaceType;

  /**
   * This is set only for REQUEST_SNAPSHOT and FIRE_SNAPSHOT. It names the single listener the
   * snapshot is meant for.
   */
  private PlacesDirectoryListener       m_snapshotListener;
  /**
   * START and STOP carry no data.
   */
  PlacesDirectoryEvent (Object source, int id) {
    super(source, id);
    Debug.stAssert(((id == START) || (id == STOP)));
  }

  PlacesDirectoryEvent (Object source, int id, PlaceInfo[] newPlaces) {
    super(source, id);
    Debug.stAssert((id == PLACES_CREATED));
    m_newPlaces = newPlaces;
  }

  PlacesDirectoryEvent (Object source, int id, String destroyedPlaceName, int destroyedPlaceType) {
    super(source, id);
    Debug.stAssert((id == PLACE_DESTROYED));
    m_destroyedPlaceName = destroyedPlaceName;
    m_destroyedPlaceType = destroyedPlaceType;
  }

  PlacesDirectoryEvent (Object source, int id, PlaceInfo updatedPlace) {
    super(source, id);
    Debug.stAssert((id == PLACE_UPDATED));
    m_updatedPlace = updatedPlace;
  }

  PlacesDirectoryEvent (Object source, int id, PlacesDirectoryListener snapshotListener) {
    super(source, id);
    Debug.stAssert((id == REQUEST_SNAPSHOT));
    m_snapshotListener = snapshotListener;
  }

  PlacesDirectoryEvent (Object source, int id, PlacesDirectoryListener snapshotListener, PlaceInfo[] places) {
    super(source, id);
    Debug.stAssert((id == FIRE_SNAPSHOT));
    m_snapshotListener = snapshotListener;
    m_newPlaces = places;
  }

  /**
   * Returns the name of the place that was destroyed.
   *
   * @return The name of the place that was destroyed.
   */

  public String
  getDestroyedPlaceName () {
    return m_destroyedPlaceName;
  }

  /**
   * Returns the type of place that was destroyed
   *
   * @return The type of place that was destroyed.
   */

  public int
  getDestroyedPlaceType () {
    return m_destroyedPlaceType;
  }

  PlacesDirectoryListener
  getSnapshotListener () {
    return m_snapshotListener;
  }

  /**
   * Returns the PlaceInfo objects of the created places carried by this event.
   *
   * @return Array of PlaceInfo objects of the created places.
   */

  public PlaceInfo[]
  getCreatedPlaces () {
    return m_newPlaces;
  }

  /**
   * Returns the PlaceInfo of the place that has been updated.
   *
   * @return PlaceInfo of the updated place.
   */

  public PlaceInfo
  getUpdatedPlace () {
    return m_updatedPlace;
  }
}
