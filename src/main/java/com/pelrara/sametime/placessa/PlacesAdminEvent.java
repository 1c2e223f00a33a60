/*
 * Holds one places-administration request or result, told apart by its integer id. Each
 * constructor fills only the fields its ids need and checks the id with Debug.stAssert; fields it
 * leaves out keep Java defaults (null or 0). PlacesAdminComp builds request events and reads
 * result events. Listeners read the results through the public getters, while the password,
 * display name and section values have package-private getters.
 */
package com.pelrara.sametime.placessa;

import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.util.Debug;

/**
  * PlacesAdminEvent corresponds to all the persistence related events
  */
public class
PlacesAdminEvent
  extends PlacesServerEvent {
  /**
   * Request ids that PlacesAdminComp sends out.
   */
  final static int CREATE_PLACE                                                   = 1;
  final static int DESTROY_PLACE                                                  = 2;
  final static int SET_DEFAULT_ACTIVITY                                           = 3;
  final static int SET_DEFAULT_SECTIONS                                           = 4;
  final static int ADD_ACTIVITY                                                   = 5;
  final static int REMOVE_ACTIVITY                                                = 6;
  /**
   * Result ids have the high bit set, so as ints they are negative: 0x80000001 is -2147483647.
   * PlacesDirectoryEvent reuses these same values for its own ids.
   */
  final static int PLACE_CREATED                                                  = 0x80000001;
  final static int PLACE_DESTROYED                                                = 0x80000002;
  final static int SERVICE_AVAILABLE                                              = 0x80000003;
  final static int SERVICE_UNAVAILABLE                                            = 0x80000004;
  final static int CREATE_PLACE_FAILED                                            = 0x80000005;
  final static int DESTROY_PLACE_FAILED                                           = 0x80000006;
  final static int DEFAULT_ACTIVITY_SET                                           = 0x80000007;
  final static int DEFAULT_ACTIVITY_FAILED                                        = 0x80000008;
  final static int DEFAULT_SECTIONS_SET                                           = 0x80000009;
  final static int DEFAULT_SECTIONS_FAILED                                        = 0x8000000A;
  final static int ADD_ACTIVITY_FAILED                                            = 0x8000000B;
  final static int ACTIVITY_ADDED                                                 = 0x8000000C;
  final static int REMOVE_ACTIVITY_FAILED                                         = 0x8000000D;
  final static int ACTIVITY_REMOVED                                               = 0x8000000E;

  private String                  m_placeName;

  private int                     m_placeType;

  private String                  m_orgName;

  private String                  m_displayName;

  private EncLevel                m_encLevel;

  /**
   * Set by the failure constructors and by the six-argument form used for REMOVE_ACTIVITY; 0
   * otherwise.
   */
  private int                     m_reason;

  private int                     m_activityType;

  /**
   * The array reference passed in is stored without copying.
   */
  private byte[]                  m_activityData;

  /**
   * Set only by the CREATE_PLACE constructor; read within the package through getPassword.
   */
  private String                  m_password;

  private int                     m_sectionsNum;

  private int                     m_sectionsCapacity;

  EncLevel
  getEncLevel () {
    return m_encLevel;
  }

  PlacesAdminEvent (Object source, int id, String placeName, String orgName, String displayName, String password, int placeType, EncLevel encLevel) {
    super(source, id);
    // The assertion ties the constructor's signature to its id; building this form with another id
    // trips Debug.stAssert.
    Debug.stAssert((id == CREATE_PLACE));
    m_placeName = placeName;
    m_orgName = orgName;
    m_displayName = displayName;
    m_password = password;
    m_placeType = placeType;
    m_encLevel = encLevel;
  }

  PlacesAdminEvent (Object source, int id, String placeName, int placeType, String orgName, int reason) {
    super(source, id);
    // PlacesAdminComp.removeActivity passes activityType as the last argument, so here reason
    // holds that activity type.
    Debug.stAssert(((id == CREATE_PLACE_FAILED) || (id == DESTROY_PLACE_FAILED) || (id == REMOVE_ACTIVITY)));
    m_placeName = placeName;
    m_orgName = orgName;
    m_placeType = placeType;
    m_reason = reason;
    // Copying reason into m_activityType lets getActivityType work for REMOVE_ACTIVITY. For
    // CREATE_PLACE_FAILED and DESTROY_PLACE_FAILED, it returns the reason code too.
    m_activityType = reason;
  }

  PlacesAdminEvent (Object source, int id, String placeName, String orgName, int placeType) {
    super(source, id);
    Debug.stAssert((id == DESTROY_PLACE));
    m_placeName = placeName;
    m_orgName = orgName;
    m_placeType = placeType;
  }

  /**
   * Told apart from the sections form below only by its third parameter, byte[] here versus int
   * there.
   */
  PlacesAdminEvent (Object source, int id, int placeType, int activityType, byte[] activityData) {
    super(source, id);
    Debug.stAssert(((id == SET_DEFAULT_ACTIVITY) || (id == DEFAULT_ACTIVITY_SET)));
    m_placeType = placeType;
    m_activityType = activityType;
    m_activityData = activityData;
  }

  PlacesAdminEvent (Object source, int id, int placeType, int sectionsNum, int sectionsCapacity) {
    super(source, id);
    Debug.stAssert((id == SET_DEFAULT_SECTIONS));
    m_placeType = placeType;
    m_sectionsNum = sectionsNum;
    m_sectionsCapacity = sectionsCapacity;
  }

  /**
   * Carries no payload; getPlaceType returns 0 for these ids.
   */
  PlacesAdminEvent (Object source, int id) {
    super(source, id);
    Debug.stAssert(((id == SERVICE_AVAILABLE) || (id == SERVICE_UNAVAILABLE)));
  }

  PlacesAdminEvent (Object source, int id, String placeName, int placeType, String orgName) {
    super(source, id);
    Debug.stAssert(((id == PLACE_CREATED) || (id == PLACE_DESTROYED)));
    m_placeName = placeName;
    m_placeType = placeType;
    m_orgName = orgName;
  }

  /**
   * Same as the six-argument success form below, but with an added reason code.
   */
  PlacesAdminEvent (Object source, int id, String placeName, int placeType, int activityType, String orgName, int reason) {
    super(source, id);
    Debug.stAssert(((id == ADD_ACTIVITY_FAILED) || (id == REMOVE_ACTIVITY_FAILED)));
    m_placeName = placeName;
    m_placeType = placeType;
    m_activityType = activityType;
    m_orgName = orgName;
    m_reason = reason;
  }

  PlacesAdminEvent (Object source, int id, String placeName, int placeType, int activityType, String orgName) {
    super(source, id);
    Debug.stAssert(((id == ACTIVITY_ADDED) || (id == ACTIVITY_REMOVED)));
    m_placeName = placeName;
    m_placeType = placeType;
    m_activityType = activityType;
    m_orgName = orgName;
  }

  PlacesAdminEvent (Object source, int id, int placeType) {
    super(source, id);
    Debug.stAssert(((id == DEFAULT_SECTIONS_SET) || (id == DEFAULT_ACTIVITY_SET)));
    m_placeType = placeType;
  }

  /**
   * Both failure ids put the reason in m_reason; m_activityType stays 0.
   */
  PlacesAdminEvent (Object source, int id, int placeType, int reason) {
    super(source, id);
    Debug.stAssert(((id == DEFAULT_SECTIONS_FAILED) || (id == DEFAULT_ACTIVITY_FAILED)));
    m_placeType = placeType;
    m_reason = reason;
  }

  /**
   * PlacesAdminComp.addActivity builds its ADD_ACTIVITY request with this constructor.
   */
  PlacesAdminEvent (Object source, int id, String placeName, int placeType, String orgName, int activityType, byte[] activityData) {
    super(source, id);
    Debug.stAssert(((id == SET_DEFAULT_ACTIVITY) || (id == DEFAULT_ACTIVITY_SET)));
    m_placeName = placeName;
    m_placeType = placeType;
    m_orgName = orgName;
    m_activityType = activityType;
    m_activityData = activityData;
  }

  /**
   * Returns the name of the place that this event is associated with.
   *
   * @return The name of the place that this event is associated with.
   */

  public String
  getPlaceName () {
    return m_placeName;
  }

  /**
   * Returns the reason code that this event is associated with.
   *
   * @return The reason code that this event is associated with.
   */

  public int
  getReason () {
    // Returns 0 for events built by a constructor that takes no reason.
    return m_reason;
  }

  /**
   * Returns the name of the organization that this event is associated with.
   *
   * @return The name of the organization that this event is associated with.
   */

  public String
  getOrganizationName () {
    return m_orgName;
  }

  /**
   * Returns the type of the place that this event is associated with.
   *
   * @return The type of the place that this event is associated with.
   */

  public int
  getPlaceType () {
    // Set by every constructor except the id-only one used for SERVICE_AVAILABLE and
    // SERVICE_UNAVAILABLE.
    return m_placeType;
  }

  int
  getSectionsCapacity () {
    return m_sectionsCapacity;
  }

  String
  getPassword () {
    return m_password;
  }

  int
  getSectionsNum () {
    return m_sectionsNum;
  }

  String
  getDisplayName () {
    return m_displayName;
  }

  /**
   * Returns the data associated with an activity.
   *
   * @return The data associated with an activity.
   */

  public byte[]
  getActivityData () {
    // Returns the stored array itself, so changes a caller makes to it show up in this event.
    return m_activityData;
  }

  /**
   * Returns the type of an activity that is associated with this event.
   *
   * @return The type of an activity that is associated with this event.
   */

  public int
  getActivityType () {
    return m_activityType;
  }
}
