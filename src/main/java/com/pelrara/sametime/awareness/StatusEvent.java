package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.util.Debug;

/**
 * An StatusEvent is an STEvent that is fired when there is a change in status of a user.
 * This class also contains various events types which are dispatched by a
 * WatchList
 * when significant changes to the awareness model occur.
 *
 * @see StatusListener
 */

public class StatusEvent extends STEvent
{
  /** Event that is fired when list is created 
   * @see WatchList
   */
  protected static final int CREATE_LIST = 1;

  /** Event that is fired when list is destroyed 
   * @see WatchList
   */
  protected static final int DESTROY_LIST = 2;

  /** Event that is fired when list is reset. 
   * @see WatchList
   */
  protected static final int RESET_LIST = 3;

  /** Event that is fired when user has been added to the list 
   * @see WatchList
  */
  protected static final int WATCH_OBJECTS = 5;

  /** This event is fired when users are removed from the list of users being watched 
   * @see WatchList*/
  protected static final int UNWATCH_OBJECTS = 6;

  /** Event that is fired when the status of any user in the list changes. 
   * @see WatchList
   * @see StatusListener#userStatusChanged
   */
  public static final int USERS_STATUS_CHANGED = 0x80000001;

  /** Event that is fired when the content of a group is cleared.
   * @see StatusListener#groupCleared
   */
  public static final int CLEAR_GROUP_CONTENT = 0x80000006; 

  /** Handle of the watch list */
  private Integer m_listId; 
  /** Reason */
  private int m_reason; 
  /** Affected Objects */
  private STObject[] m_stObjects; 
  /** Affected Users */
  private STWatchedUser[] m_users;
  /** Affected Group */ 
  private STGroup m_groupId;

  /**
   * Retrieves the handle of the watch list.
   *
   */
  protected Integer getListId()
  {
    return m_listId;
  }

  /**
   * Creates a StatusEvent from a source object and a type
   * @param source Object that created the StatusEvent.
   * @param type The defined type of some event.
   * @param listId handle of the watch list
   */
  protected StatusEvent(Object source, int type, Integer listId)
  {
    super(source, type);
    // Only list-level types are accepted here; the objects, users and group fields stay null.
    Debug.stAssert(
     type == CREATE_LIST || type == DESTROY_LIST || type == RESET_LIST);
    m_listId = listId;
  }

  /**
   * Creates a StatusEvent from a source object and a type
   * @param source	Object that created the StatusEvent.
   * @param type	The defined type of some event.
   * @param listId	handle of the watch list
   * @param objects	affected STObjects
   */
  protected StatusEvent(Object source, int type, Integer listId, STObject[] objects)
  {
    super(source, type);
    // Only watch and unwatch types carry an object array; users and group stay null.
    Debug.stAssert(
     (type == WATCH_OBJECTS) ||
     (type == UNWATCH_OBJECTS) );
    m_listId = listId;
    m_stObjects = objects;
  }

  /**
   * Creates a StatusEvent from a source object and a type
   * @param source  Object that created the StatusEvent.
   * @param type    The defined type of some event.
   * @param listId  handle of the watch list
   * @param users   affected watched users
   */
  protected StatusEvent(Object source, int type, Integer listId, STWatchedUser[] users)
  {
    super(source, type);
    // A status-change event carries users only; getSTObjects and getGroup return null for it.
    Debug.stAssert(type == USERS_STATUS_CHANGED);
    m_listId = listId;
    m_users = users;
  }

  /**
   * Creates a StatusEvent from a source object and a type
   * @param source	Object that created the StatusEvent.
   * @param type	The defined type of some event.
   * @param listId	handle of the watch list
   * @param group	group that is being cleared
   */
  protected StatusEvent(Object source, int type, Integer listId, STGroup group)
  {
    super(source, type);
    // A group-clear event carries only the group; getWatchedUsers returns null for it.
    Debug.stAssert(
     type == CLEAR_GROUP_CONTENT);
    m_listId = listId;
    m_groupId = group;
  }

  /** 
   * This method is where the user can access the reason for an event.
   * @return This is the reason why an event fired. 
   */
  int getReason()
  {
    return m_reason;
  }

  /**
   * Returns the affected objects.
   */
  STObject[] getSTObjects()
  {
    // The array is returned as held, so a change by one listener is seen by later listeners of the
    // same event.
    return m_stObjects;
  }

  /** 
   * Returns the group that is being cleared.
   */
  public STGroup getGroup()
  {
    return m_groupId;
  }

  /**
   * Returns the users whose status changed.
   */
  public STWatchedUser[] getWatchedUsers()
  {
    return m_users;
  }

  protected void setSource(Object source)
  {
    // WatchList calls this before dispatch, so listeners see the list rather than the creator
    // passed to the constructor as the source.
    this.source = source;
  }
}
