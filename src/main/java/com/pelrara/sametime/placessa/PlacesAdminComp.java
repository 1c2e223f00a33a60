/*
 * Turns public admin requests into PlacesAdminEvent or PlacesDirectoryEvent objects and passes
 * them to sendEvent. Results come back through processSTEvent, which routes each event by class
 * and id to a fan-out method that calls every registered listener. Both listener lists are
 * copy-on-write Vectors: the synchronized add and remove methods clone the list, change the copy
 * and swap it in, so dispatch loops walk a fixed snapshot without locking. The number of directory
 * listeners drives the directory lifecycle: the first listener sends START, each later one sends
 * REQUEST_SNAPSHOT, and removing the last sends STOP.
 */
package com.pelrara.sametime.placessa;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Vector;

/**
  * The PlacesAdminComp is the main interface component to any PTG
  * service. It can be queried for the status of the PTG "service" (i.e. is the
  * "service" both running and reachable on the network?). It can also be used
  * to specify policy/configuration for the PTG service (i.e. set the default
  * activity for new places).
  *
  * @see PlacesAdminService
  */
public class
PlacesAdminComp
  extends STComp
  implements PlacesAdminService {
  /**
   * Built from the session in the constructor; used here only to answer isServiceAvailable.
   */
  private PlacesAdminImpl m_impl;
  /**
   * Replaced as a whole rather than edited in place, so an Enumeration taken by a dispatch method
   * keeps its own list even if listeners change during delivery.
   */
  private Vector m_adminServiceListeners;
  /**
   * Uses the same copy-on-write scheme; its size after each add or remove decides whether START or
   * STOP is sent.
   */
  private Vector m_placesDirListeners;

  public void
  destroyPlace (String placeName, int placeType) {
    // Uses an empty organization name.
    destroyPlace(placeName, "", placeType);
  }

  public synchronized void
  removePlacesAdminListener (PlacesAdminListener listener) {
    // Clones before removing so that any loop already enumerating the old Vector is unaffected.
    // removeElement drops only the first match; removing a listener that was never added leaves
    // the list as it was.
    Vector vector = (Vector)m_adminServiceListeners.clone();
    vector.removeElement(listener);
    m_adminServiceListeners = vector;
  }

  public synchronized void
  addPlacesDirectoryListener (PlacesDirectoryListener listener) {
    Vector vector = (Vector)m_placesDirListeners.clone();
    // Duplicates are not checked, so a listener added twice is called twice for each event.
    vector.addElement(listener);
    m_placesDirListeners = vector;

    // the first directory listener starts the directory:
    if (m_placesDirListeners.size() == 1) {
      // The first listener triggers only START and gets no REQUEST_SNAPSHOT of its own.
      sendEvent(new PlacesDirectoryEvent(this, PlacesDirectoryEvent.START));
      return;
    }

    // later listeners request a snapshot of the existing places for themselves.
    sendEvent(
      new PlacesDirectoryEvent(this, PlacesDirectoryEvent.REQUEST_SNAPSHOT, listener));
  }

  protected void
  stop () {
    // Only logs; no listener is told about the stop.
    Debug.println(this + " Stopped");
  }

  protected void
  processPTGEvent (PlacesDirectoryEvent event) {
    // Handles only response ids. Any other id returns unconsumed, and processSTEvent does not pass
    // it on to super.
    switch (event.getId()) {
    case PlacesDirectoryEvent.PLACES_CREATED:
      ptgPlacesCreated(event);
      event.setConsumed(true);
      return;
    case PlacesDirectoryEvent.PLACE_DESTROYED:
      ptgPlaceDestroyed(event);
      event.setConsumed(true);
      return;
    case PlacesDirectoryEvent.PLACE_UPDATED:
      ptgPlaceUpdated(event);
      event.setConsumed(true);
      return;
    // FIRE_SNAPSHOT is not broadcast; ptgFireSnapshot hands it to the one listener the event
    // names.
    case PlacesDirectoryEvent.FIRE_SNAPSHOT:
      ptgFireSnapshot(event);
      event.setConsumed(true);
      return;
    default:
      return;
    }
  }

  protected void
  setDefaultActivitySucceded (PlacesAdminEvent event) {
    // Reads the field once, so an add or remove on another thread during this loop swaps in a new
    // Vector and leaves this pass unchanged. The other fan-out methods below work the same way.
    Enumeration enumeration = m_adminServiceListeners.elements();

    while (enumeration.hasMoreElements()) {
      ((PlacesAdminListener)enumeration.nextElement()).defaultActivitySet(event);
    }
  }

  protected void
  setDefaultSectionsSucceded (PlacesAdminEvent event) {
    Enumeration enumeration = m_adminServiceListeners.elements();

    while (enumeration.hasMoreElements()) {
      ((PlacesAdminListener)enumeration.nextElement()).defaultSectionsSet(event);
    }
  }

  protected void
  ptgPlaceDestroyed (PlacesDirectoryEvent event) {
    Enumeration enumeration = m_placesDirListeners.elements();

    while (enumeration.hasMoreElements()) {
      ((PlacesDirectoryListener)enumeration.nextElement()).placeDestroyed(event);
    }
  }

  protected void
  activityAdded (PlacesAdminEvent event) {
    Enumeration enumeration = m_adminServiceListeners.elements();

    while (enumeration.hasMoreElements()) {
      ((PlacesAdminListener)enumeration.nextElement()).activityAdded(event);
    }
  }

  protected void
  addActivityFailed (PlacesAdminEvent event) {
    Enumeration enumeration = m_adminServiceListeners.elements();

    while (enumeration.hasMoreElements()) {
      ((PlacesAdminListener)enumeration.nextElement()).addActivityFailed(event);
    }
  }

  protected void
  ptgPlaceUpdated (PlacesDirectoryEvent event) {
    Enumeration enumeration = m_placesDirListeners.elements();

    while (enumeration.hasMoreElements()) {
      ((PlacesDirectoryListener)enumeration.nextElement()).placeUpdated(event);
    }
  }

  protected void
  serviceUp (PlacesAdminEvent event) {
    Enumeration enumeration = m_adminServiceListeners.elements();

    while (enumeration.hasMoreElements()) {
      ((PlacesAdminListener)enumeration.nextElement()).serviceAvailable(event);
    }
  }

  public boolean
  isServiceAvailable () {
    // Reports the current state held by the impl, whereas serviceUp and serviceDown report changes
    // as they arrive.
    return m_impl.isServiceUp();
  }

  protected void
  start () {
    Debug.println(this + " Started");
  }

  public synchronized void
  removePlacesDirectoryListener (PlacesDirectoryListener listener) {
    // If the listener is absent and the list is already empty, the size is still 0 and STOP is
    // sent again.
    Vector vector = (Vector)m_placesDirListeners.clone();
    vector.removeElement(listener);
    m_placesDirListeners = vector;

    // Once the last listener has left, a later add brings the size back to 1 and sends START anew.
    if (m_placesDirListeners.size() == 0) {
      sendEvent(new PlacesDirectoryEvent(this, PlacesDirectoryEvent.STOP));
    }
  }

  public void
  setDefaultSections (int placeType, int sectionsNum, int sectionsCapacity) {
    // Returns at once; the outcome arrives later through processAdminEvent as DEFAULT_SECTIONS_SET
    // or DEFAULT_SECTIONS_FAILED.
    sendEvent(
      new PlacesAdminEvent(this, PlacesAdminEvent.SET_DEFAULT_SECTIONS,
                placeType, sectionsNum, sectionsCapacity));
  }

  public void
  addActivity (String placeName, int placeType, String organizationName, int activityType, byte[] activityData) {
    // The outcome arrives later as ACTIVITY_ADDED or ADD_ACTIVITY_FAILED.
    sendEvent(
      new PlacesAdminEvent(this, PlacesAdminEvent.ADD_ACTIVITY, placeName, placeType,
               organizationName, activityType, activityData));
  }

  protected void
  adminPlaceDestroyed (PlacesAdminEvent event) {
    Enumeration enumeration = m_adminServiceListeners.elements();

    while (enumeration.hasMoreElements()) {
      ((PlacesAdminListener)enumeration.nextElement()).placeDestroyed(event);
    }
  }

  protected void
  serviceDown (PlacesAdminEvent event) {
    Enumeration enumeration = m_adminServiceListeners.elements();

    while (enumeration.hasMoreElements()) {
      ((PlacesAdminListener)enumeration.nextElement()).serviceUnavailable(event);
    }
  }

  protected void
  setDefaultActivityFailed (PlacesAdminEvent event) {
    Enumeration enumeration = m_adminServiceListeners.elements();

    while (enumeration.hasMoreElements()) {
      ((PlacesAdminListener)enumeration.nextElement()).setDefaultActivityFailed(event);
    }
  }

  protected void
  setDefaultSectionsFailed (PlacesAdminEvent event) {
    Enumeration enumeration = m_adminServiceListeners.elements();

    while (enumeration.hasMoreElements()) {
      ((PlacesAdminListener)enumeration.nextElement()).setDefaultSectionsFailed(event);
    }
  }

  public
  PlacesAdminComp(STSession session) throws DuplicateObjectException {
    // Registers under the fixed COMP_NAME, so each session can hold only one component under that
    // name.
    super(PlacesAdminService.COMP_NAME, session);
    m_adminServiceListeners = new Vector();
    m_placesDirListeners = new Vector();
    // Lists and impl are set up before registerComponent, so anything reaching the component
    // through the session never finds them null.
    m_impl = new PlacesAdminImpl(session);
    session.registerComponent(getName(), this);
  }

  protected void
  adminPlaceCreated (PlacesAdminEvent event) {
    Enumeration enumeration = m_adminServiceListeners.elements();

    while (enumeration.hasMoreElements()) {
      ((PlacesAdminListener)enumeration.nextElement()).placeCreated(event);
    }
  }

  protected void
  destroyPlaceFailed (PlacesAdminEvent event) {
    Enumeration enumeration = m_adminServiceListeners.elements();

    while (enumeration.hasMoreElements()) {
      ((PlacesAdminListener)enumeration.nextElement()).destroyPlaceFailed(event);
    }
  }

  protected void
  removeActivityFailed (PlacesAdminEvent event) {
    Enumeration enumeration = m_adminServiceListeners.elements();

    while (enumeration.hasMoreElements()) {
      ((PlacesAdminListener)enumeration.nextElement()).removeActivityFailed(event);
    }
  }

  protected void
  ptgPlacesCreated (PlacesDirectoryEvent event) {
    Enumeration enumeration = m_placesDirListeners.elements();

    while (enumeration.hasMoreElements()) {
      ((PlacesDirectoryListener)enumeration.nextElement()).placesCreated(event);
    }
  }

  public synchronized void
  addPlacesAdminListener (PlacesAdminListener listener) {
    Vector vector = (Vector)m_adminServiceListeners.clone();
    vector.addElement(listener);
    m_adminServiceListeners = vector;
  }

  protected void
  ptgFireSnapshot (PlacesDirectoryEvent event) {
    PlacesDirectoryListener snapshotListener = event.getSnapshotListener();
    // Delivers the snapshot through placesCreated, so the asking listener receives existing places
    // the same way it receives newly created ones.
    snapshotListener.placesCreated(event);
  }

  public void
  setDefaultActivity (int placeType, int activityType, byte[] activityData) {
    sendEvent(
       new PlacesAdminEvent(this, PlacesAdminEvent.SET_DEFAULT_ACTIVITY,
              placeType, activityType, activityData));
  }

  public void
  createPersistentPlace (String placeName, String displayName, int placeType, String password, EncLevel encLevel) {
    // Uses an empty organization name.
    createPersistentPlace(placeName, "", displayName, placeType, password, encLevel);
  }

  public void
  createPersistentPlace (
    String placeName, String organizationName, String displayName, int placeType, String password, EncLevel encLevel) {
    // Argument order differs from this method's: password comes before placeType to match the
    // CREATE_PLACE constructor of PlacesAdminEvent.
    sendEvent(
      new PlacesAdminEvent(this, PlacesAdminEvent.CREATE_PLACE,
               placeName, organizationName, displayName, password, placeType, encLevel));
  }

  public void
  removeActivity (String placeName, int placeType, String organizationName, int activityType) {
    // This six-argument form stores activityType in both the activity-type and reason fields of
    // the event.
    sendEvent(new PlacesAdminEvent(this, PlacesAdminEvent.REMOVE_ACTIVITY, placeName,
                 placeType, organizationName, activityType));
  }

  protected void
  processSTEvent (STEvent event) {
    // Dispatches on the concrete class first. Both event classes use the same numeric ids, for
    // example 0x80000001 is PLACE_CREATED in one and PLACES_CREATED in the other, so checking the
    // id alone would be ambiguous.
    if (event instanceof PlacesAdminEvent) {
      processAdminEvent((PlacesAdminEvent)event);
      return;
    }

    if (event instanceof PlacesDirectoryEvent) {
      processPTGEvent((PlacesDirectoryEvent)event);
      return;
    }

    // Only events of other classes reach STComp's own handling.
    super.processSTEvent(event);
  }

  protected void
  processAdminEvent (PlacesAdminEvent event) {
    // Only response ids, which have the high bit set, are matched. Request ids 1 to 6 fall to
    // default and stay unconsumed.
    switch (event.getId()) {
    case PlacesAdminEvent.PLACE_CREATED:
      adminPlaceCreated(event);
      event.setConsumed(true);
      return;
    case PlacesAdminEvent.PLACE_DESTROYED:
      adminPlaceDestroyed(event);
      event.setConsumed(true);
      return;
    case PlacesAdminEvent.SERVICE_AVAILABLE:
      serviceUp(event);
      event.setConsumed(true);
      return;
    case PlacesAdminEvent.SERVICE_UNAVAILABLE:
      serviceDown(event);
      event.setConsumed(true);
      return;
    case PlacesAdminEvent.CREATE_PLACE_FAILED:
      createPlaceFailed(event);
      event.setConsumed(true);
      return;
    case PlacesAdminEvent.DESTROY_PLACE_FAILED:
      destroyPlaceFailed(event);
      event.setConsumed(true);
      return;
    case PlacesAdminEvent.DEFAULT_ACTIVITY_SET:
      setDefaultActivitySucceded(event);
      event.setConsumed(true);
      return;
    case PlacesAdminEvent.DEFAULT_ACTIVITY_FAILED:
      setDefaultActivityFailed(event);
      event.setConsumed(true);
      return;
    case PlacesAdminEvent.DEFAULT_SECTIONS_SET:
      setDefaultSectionsSucceded(event);
      event.setConsumed(true);
      return;
    case PlacesAdminEvent.DEFAULT_SECTIONS_FAILED:
      setDefaultSectionsFailed(event);
      event.setConsumed(true);
      return;
    case PlacesAdminEvent.ADD_ACTIVITY_FAILED:
      addActivityFailed(event);
      event.setConsumed(true);
      return;
    case PlacesAdminEvent.ACTIVITY_ADDED:
      activityAdded(event);
      event.setConsumed(true);
      return;
    case PlacesAdminEvent.REMOVE_ACTIVITY_FAILED:
      removeActivityFailed(event);
      event.setConsumed(true);
      return;
    case PlacesAdminEvent.ACTIVITY_REMOVED:
      activityRemoved(event);
      event.setConsumed(true);
      return;
    default:
      return;
    }
  }

  protected void
  createPlaceFailed (PlacesAdminEvent event) {
    // Reports to listeners through createPersistentPlaceFailed, the name the listener interface
    // uses for this outcome.
    Enumeration enumeration = m_adminServiceListeners.elements();

    while (enumeration.hasMoreElements()) {
      ((PlacesAdminListener)enumeration.nextElement()).createPersistentPlaceFailed(event);
    }
  }

  protected void
  activityRemoved (PlacesAdminEvent event) {
    Enumeration enumeration = m_adminServiceListeners.elements();

    while (enumeration.hasMoreElements()) {
      ((PlacesAdminListener)enumeration.nextElement()).activityRemoved(event);
    }
  }

  public void
  destroyPlace (String placeName, String organizationName, int placeType) {
    // The outcome arrives later as PLACE_DESTROYED or DESTROY_PLACE_FAILED.
    sendEvent(
      new PlacesAdminEvent(this, PlacesAdminEvent.DESTROY_PLACE,
               placeName, organizationName, placeType));
  }
}
