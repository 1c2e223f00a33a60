package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.types.STObject;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A WatchList represents a list of users
 * or groups whose status the user has interest in.
 * The list is destroyed by calling the close method.
 */

public class WatchList
{
  /** reference to implementation */
  private AwarenessComp m_wioComp;
  /** list of StatusListeners */
  private Vector m_statuslisteners = new Vector();
  /** list of AttributeListeners */
  private Vector m_attrListeners = new Vector();
  /** handle of this list */
  private Integer m_listId;

  /**
   * Adds a status listener to this list.
   * @param listener Listener to add
   */
  public synchronized void addStatusListener(final StatusListener listener)
  {
    // Listener vectors are copy-on-write: synchronized methods build a new vector and swap it in,
    // so an unsynchronized dispatch keeps walking an unchanged snapshot.
    Vector newv = (Vector) m_statuslisteners.clone();
    newv.addElement(listener);
    m_statuslisteners = newv;
  }

  /**
   * Close watch list
   */
  public synchronized void close()
  {
	// The component drops the list first. The listeners are then replaced by empty vectors rather
	// than cleared in place, so a dispatch already running still finishes on its snapshot.
	m_wioComp.destroyList(m_listId);
    Vector newv = (Vector) m_statuslisteners.clone();
    newv.removeAllElements();
    m_statuslisteners = newv;
    newv = (Vector) m_attrListeners.clone();
    newv.removeAllElements();
    m_attrListeners = newv;
  }

  /**
   * Resets this WatchList.
   */
  public void reset()
  {
    m_wioComp.resetList(m_listId);
  }

  /**
   * Construct WatchList from an AwarenessComp
   */
  WatchList(AwarenessComp wioComp, Integer listId)
  {
    m_wioComp = wioComp;
    m_listId = listId;
  }

  /**
   * Queries the content of the given attribute of an object.
   */
  public void queryAttributeContent(final STObject object, int attrKey)
  {
    m_wioComp.getAttributeContent(m_listId, object, attrKey);
  }

  /**
   * Dispatch a status event to all status listeners
   * registered with the object
   */
  protected void dispatchStatusEvent(final StatusEvent e)
  {
    // The snapshot is taken once; listeners added or removed during dispatch take effect from the
    // next event.
    final Enumeration enu = m_statuslisteners.elements();

    // The source is set before any listener runs, so every listener sees this list as the source.
    e.setSource(this);
    while (enu.hasMoreElements())
    {
      final StatusListener listener = (StatusListener)enu.nextElement();
      // Event ids other than the two handled here are passed over silently.
      switch (e.getId())
      {
      case StatusEvent.USERS_STATUS_CHANGED:
        listener.userStatusChanged(e);
        break;
      case StatusEvent.CLEAR_GROUP_CONTENT:
    	  listener.groupCleared(e);
    	  break;
      }
    }
  }

  /**
   * Dispatch an attribute event to all attribute listeners
   * registered with the object
   */
  protected void dispatchAttrEvent(final AttributeEvent e)
  {
    final Enumeration enu = m_attrListeners.elements();

    e.setSource(this);
    while (enu.hasMoreElements())
    {
      final AttributeListener listener =
        (AttributeListener)enu.nextElement();
      // Ids not listed below are ignored.
      switch (e.getId())
      {
      case AttributeEvent.ATTRIB_CHANGED:
        listener.attrChanged(e);
        break;
      case AttributeEvent.ATTRIB_REMOVED:
        listener.attrRemoved(e);
        break;
        
      case AttributeEvent.QUERY_CONTENT_SUCCESS:
        listener.attrContentQueried(e);
        break;
      case AttributeEvent.QUERY_CONTENT_FAILED:
        listener.queryAttrContentFailed(e);
        break;
      }
    }
  }

  /**
   * Adds an STObject to the awareness service for watching.
   *
   * @param stObject STObject to add
   */
  public void addItem(final STObject stObject) 
  {
    // A single item goes through the array path, so both entry points share one component call.
    addItems(new STObject[] { stObject });
  }

  /**
   * Adds a array of STObject's to the awareness service for watching.
   *
   * @param stObjects STObject's to add
   */
  public void addItems(final STObject[] stObjects)
  {
    m_wioComp.watchObjects(
      m_listId,
      stObjects);
  }

  /**
   * Adds an AttributeListener for all attribute related activities for
   * this objects attributes
   */
  public synchronized void addAttrListener(final AttributeListener listener)
  {
    final Vector newv = (Vector) m_attrListeners.clone();
    newv.addElement(listener);
    m_attrListeners = newv;
  }

  /**
   * Removes an STObject from the awareness service for watching.
   *
   * @param stObject STObject to remove
   */
  public void removeItem(final STObject stObject)
  {
    removeItems(new STObject[] { stObject });
  }

  /**
   * Removes an array of STObject's from the awareness service for watching.
   *
   * @param stObjects STObject's to remove
   */
  public void removeItems(final STObject[] stObjects)
  {
    m_wioComp.stopWatch(
      m_listId,
      stObjects);
  }

  
  public synchronized void removeAttrListener(AttributeListener listener) {
	  Vector newv = (Vector) m_attrListeners.clone();
	  newv.removeElement(listener);
	  m_attrListeners = newv;
  }
  
  /**
   * Removes a status listener from this list.
   * @param listener Listener to remove
   */
  public synchronized void removeStatusListener(StatusListener listener)
  {
    Vector newv = (Vector) m_statuslisteners.clone();
    newv.removeElement(listener);
    m_statuslisteners = newv;
  }
}
