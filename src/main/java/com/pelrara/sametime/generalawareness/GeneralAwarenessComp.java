package com.pelrara.sametime.generalawareness;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STCompPart;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STObject;

import java.util.Enumeration;
import java.util.Vector;

/**
    public methods for calls from the application into the general awareness service.
*/

public class GeneralAwarenessComp extends STComp implements GeneralAwarenessService
{
  GeneralAwarenessImpl m_impl;

  /** Implementation detail - do not use*/
  public GeneralAwarenessComp(STSession session)
    throws DuplicateObjectException
  {
    super(GeneralAwarenessService.COMP_NAME, session);
    m_impl = new GeneralAwarenessImpl(session);
    session.registerComponent(getName(), this);
  }

  protected void start()
  {
  }

  /** Implementation detail - do not use*/
  protected void stop()
  {
  }

  /** Register for general awareness events*/
  public synchronized void addGeneralAwarenessListener(GeneralAwarenessListener l)
  {
    // Copy-on-write: a broadcast walks the Vector it started with, so adding or removing a
    // listener during a broadcast does not disturb that enumeration. The change takes effect from
    // the next event.
    Vector listeners = (Vector)m_listeners.clone();
    listeners.addElement(l);
    m_listeners = listeners;
  }

  private Vector m_listeners = new Vector();

  /**
   * Dispatches by event id. The CHANGE_ATTRIBUTE and REMOVE_ATTRIBUTE request ids match no case
   * and are ignored here.
   */
  private void broadcastEvent(AttributeEvent e)
  {
    for (Enumeration i = m_listeners.elements(); i.hasMoreElements(); )
    {
      GeneralAwarenessListener listener = (GeneralAwarenessListener)i.nextElement();
      switch(e.getId())
      {
        case AttributeEvent.VPK_EVENT_ATTR_CHANGED:
        {
            listener.attrChanged(e);
            break;
          }
        case AttributeEvent.VPK_EVENT_CHANGED_ATTR_FAILED:
        {
            listener.changeAttrFailed(e);
            break;
          }
        case AttributeEvent.VPK_EVENT_ATTR_REMOVED:
        {
            listener.attrRemoved(e);
            break;
          }
        case AttributeEvent.VPK_EVENT_REMOVED_ATTR_FAILED:
        {
            listener.removeAttrFailed(e);
            break;
          }
      }
    }
  }

  private void broadcastServiceEvent(GeneralAwarenessServiceEvent e)
  {
    for (Enumeration i = m_listeners.elements(); i.hasMoreElements(); )
    {
      GeneralAwarenessListener listener = (GeneralAwarenessListener)i.nextElement();
      // These ids must match the values GeneralAwarenessImpl sends from channelOpened and cleanup.
      switch(e.getId())
      {
        // service available
        case -2147483647:
        {
            listener.serviceAvailable(e);
            break;
          }
        // service unavailable
        case -2147483646:
        {
            listener.serviceUnavailable(e);
            break;
          }
      }
    }
  }

  /** Remove a listener*/
  public synchronized void removeGeneralAwarenessListener(GeneralAwarenessListener l)
  {
    Vector listeners = (Vector)m_listeners.clone();
    listeners.removeElement(l);
    m_listeners = listeners;
  }

  /** Associate the given general awareness attribute with the given object.
      On completion, an AttributeEvent.VPK_EVENT_ATTR_CHANGED or
      AttributeEvent.VPK_EVENT_CHANGED_ATTR_FAILED event is sent to
      registered listeners.*/
  public Integer changeAttr(STObject object, STAttribute attr)
  {
    // The id is returned at once. The outcome arrives later through listeners, carrying the same
    // id.
    Integer key = STCompPart.getUniqueId();
    // GeneralAwarenessImpl.processSTEvent handles this request type.
    sendEvent(new AttributeEvent(this, AttributeEvent.CHANGE_ATTRIBUTE, key, object, attr));
    return key;
  }
  /** Remove an attribute association for a given object.
      On completion, an AttributeEvent.VPK_EVENT_ATTR_REMOVED or
      AttributeEvent.VPK_EVENT_REMOVED_ATTR_FAILED event is sent to registered listeners.*/
  public Integer removeAttr(STObject object, int key)
  {
    // The attribute key is passed through as given. The returned id identifies the request, not
    // the attribute.
    Integer requestKey = STCompPart.getUniqueId();
    sendEvent(new AttributeEvent(this, AttributeEvent.REMOVE_ATTRIBUTE, requestKey, object, key));
    return requestKey;
  }

  protected void processSTEvent(STEvent e)
  {
    if (e instanceof AttributeEvent)
    {
      broadcastEvent((AttributeEvent)e);
    }
    else if (e instanceof GeneralAwarenessServiceEvent )
    {
      broadcastServiceEvent((GeneralAwarenessServiceEvent)e);
    }
    else super.processSTEvent(e);
  }

  /** Return true if the general awareness service is available*/
  public boolean isServiceAvailable()
  {
    return m_impl.isServiceAvailable();
  }
}
