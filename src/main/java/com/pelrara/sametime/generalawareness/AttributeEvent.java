package com.pelrara.sametime.generalawareness;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STObject;

/** The event class for the GeneralAwareness Service.  This event is distributed
    to listeners when a general awareness attribute has changed, failed to change,
    has been removed, or has failed to remove.*/

public class AttributeEvent extends STEvent
{

  /** The request id returned by changeAttr and removeAttr*/
  public Integer getRequestId() { return m_requestId; }

  /**
   * Fields a constructor does not set keep their defaults: m_attr is null for key-based events,
   * and m_key and m_reason are 0.
   */
  Integer m_requestId;
  private STObject     m_object;
  private int          m_key;
  private STAttribute  m_attr;
  private int          m_reason;

  // Event types
  static final int CHANGE_ATTRIBUTE               = 1;
  /**
   * CHANGE_ATTRIBUTE and REMOVE_ATTRIBUTE are the request types passed from the component to its
   * implementation. The VPK_ values are the outcomes delivered to listeners.
   */
  static final int REMOVE_ATTRIBUTE               = 2;
  public static final int VPK_EVENT_ATTR_CHANGED         = 3;
  public static final int VPK_EVENT_CHANGED_ATTR_FAILED = 4;
  public static final int VPK_EVENT_ATTR_REMOVED         = 5;
  public static final int VPK_EVENT_REMOVED_ATTR_FAILED  = 6;

  AttributeEvent(
    Object       source,
    int          type,
    Integer      reqId,
    STObject     object,
    int          key)
  {
    super(source, type);
    m_requestId = reqId;
    m_object = object;
    m_key = key;
  }

  AttributeEvent(
    Object       source,
    int          type,
    Integer      reqId,
    STObject     object,
    STAttribute  attr)
  {
    super(source, type);
    m_requestId = reqId;
    m_object = object;
    m_attr = attr;
  }

  /**
   * The failure variants add a reason code. GeneralAwarenessImpl passes 0 here.
   */
  AttributeEvent(
    Object       source,
    int          type,
    Integer      reqId,
    STObject     object,
    int          key,
    int          reason)
  {
    super(source, type);
    m_requestId = reqId;
    m_object = object;
    m_key = key;
    m_reason = reason;
  }

  AttributeEvent(
    Object       source,
    int          type,
    Integer      reqId,
    STObject     object,
    STAttribute  attr,
    int          reason)
  {
    super(source, type);
    m_requestId = reqId;
    m_object = object;
    m_attr = attr;
    m_reason = reason;
  }

  /** The reason code carried by the event.*/
  public int getReason() { return m_reason; }
  /** Returns  a reference to the STObject specified by the application
      to carry the general awareness attribute*/
  public STObject getAttrOwner()
  {
    return m_object;
  }

  /** Returns a reference to the STAttribute specified by the application*/
  public STAttribute getAttr()
  {
    return m_attr;
  }

  /**
     Returns the key of the STAttribute removed from the
     STObject associated with the VPK_EVENT_ATTR_REMOVED event
     id*/
  public int getKey()
  {
    return m_key;
  }
}
