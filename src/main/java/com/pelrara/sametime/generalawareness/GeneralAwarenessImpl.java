/*
 * Carries general awareness requests between the session's events and a server channel. A login
 * creates and opens a channel, and its opening sends the service-available event; a logout or a
 * channel close sends service-unavailable and drops the channel. CHANGE_ATTRIBUTE and
 * REMOVE_ATTRIBUTE events reaching processSTEvent are encoded as NDR, sent on the channel and kept
 * in m_requests under their request id. Each PUSH_RESPONSE message carries a request id and a
 * success flag. The matching request is taken out of m_requests and turned into a changed, removed
 * or failed AttributeEvent, which is sent out.
 */
package com.pelrara.sametime.generalawareness;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelListener;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STCompImpl;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Hashtable;

public class GeneralAwarenessImpl extends STCompImpl
implements ChannelListener, LoginListener
{
  public GeneralAwarenessImpl(STSession session)
        throws DuplicateObjectException
  {
    super(GeneralAwarenessService.COMP_NAME, session);
    // Both services are looked up under the same STBase component name; either may still be null
    // here, and componentLoaded fills it in later.
    m_channelService = (ChannelService)session.getCompApi("com.pelrara.sametime.community.STBase");
    m_communityService = (CommunityService)session.getCompApi("com.pelrara.sametime.community.STBase");
    if (m_communityService != null)
    {
      m_communityService.addLoginListener(this);
    }
  }

  protected void start()
  {
  }

  protected void stop()
  {
  }

  public void loggedIn(LoginEvent e)
  {
    createChannel();
  }

  public void loggedOut(LoginEvent e)
  {
    cleanup();
  }

  /**
   * The null check makes a second call do nothing, so after a logout a later channelClosed sends
   * no second unavailable event.
   */
  private void cleanup()
  {
    if (m_channel != null)
    {
      m_channel.removeChannelListener(this);
      // service unavailable
      sendEvent(new GeneralAwarenessServiceEvent(this, -2147483646));
      m_channel = null;
    }
  }

  /**
   * Layout: a mark, the request id, the owner's id, the attribute's own dump, then the marks. The
   * request is stored only after sendMsg returns, so a write that throws leaves no entry waiting.
   */
  private void changeAttr(STEvent e)
  {
    AttributeEvent pEvent = (AttributeEvent)e;
    try
    {
      NdrOutputStream o = new NdrOutputStream();
      o.startMark();
      o.writeInt(pEvent.getRequestId());
      STObject object = pEvent.getAttrOwner();
      if (object == null)
      {
          // A null owner is encoded as two empty UTF strings.
          String s = new String ("");
          o.writeUTF(s);
          o.writeUTF(s);
      }
      else
      {
          object.getId().dump(o);
      }
      pEvent.getAttr().dump(o);
      o.dumpMarks();
      m_channel.sendMsg(CHANGE_ATTR, o.toByteArray(), true);
      m_requests.put(pEvent.getRequestId(),  pEvent);
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Marshals a remove request into NDR and sends it on the channel.
   */
  private void removeAttr(STEvent e)
  {
    AttributeEvent pEvent = (AttributeEvent)e;
    try
    {
      NdrOutputStream o = new NdrOutputStream();
      o.startMark();
      o.writeInt(pEvent.getRequestId());
      STObject object = pEvent.getAttrOwner();
      if (object == null)
      {
          String s = new String ("");
          o.writeUTF(s);
          o.writeUTF(s);
      }
      else
      {
          object.getId().dump(o);
      }
      // The removal key follows the owner where a change request carries the attribute.
      o.writeInt(pEvent.getKey());
      o.dumpMarks();
      m_channel.sendMsg(REMOVE_ATTR, o.toByteArray(), true);
      m_requests.put(pEvent.getRequestId(),  pEvent);
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
  }

  private ChannelService m_channelService;
  CommunityService m_communityService;
  private Channel m_channel;
  /**
   * Maps request id to the original request event; an entry is removed only when a response for
   * that id arrives.
   */
  private Hashtable m_requests = new Hashtable();

  /**
   * Only the two request ids are acted on; result events with other AttributeEvent ids fall
   * through the switch untouched.
   */
  protected void processSTEvent(STEvent e)
  {
    int id = e.getId();
    if (e instanceof AttributeEvent)
    {
      switch (id)
      {
      case AttributeEvent.CHANGE_ATTRIBUTE:
        changeAttr(e);
        break;
      case AttributeEvent.REMOVE_ATTRIBUTE:
        removeAttr(e);
        break;
      }
    }
    else
    {
      super.processSTEvent(e);
    }
  }

  /**
   * These are the message types passed to sendMsg and checked on incoming messages.
   */
  static final short CHANGE_ATTR             = (short)0x8002;
  static final short REMOVE_ATTR             = (short)0x8001;
  static final short PUSH_RESPONSE           = (short)0x8003;

  public void channelOpened(ChannelEvent e) {
      // service available
      sendEvent(new GeneralAwarenessServiceEvent(this, -2147483647));
  }

  public void channelClosed(ChannelEvent e) {
    cleanup();
  }

  /**
   * A failed open sends nothing, so listeners get no availability event.
   */
  public void channelOpenFailed(ChannelEvent e) {
  }

  public void channelMsgReceived(ChannelEvent e) {
    Debug.stAssert(m_channel == e.getChannel());
    Debug.stAssert(e.getMessageType() == PUSH_RESPONSE);
    try
    {
      NdrInputStream i = new NdrInputStream(e.getData());
      i.loadMark();
      int requestId = i.readInt();
      boolean success = i.readBoolean();
      i.skipMarks();
      // The int is boxed again so that Hashtable equality finds the stored key; a response for id
      // 7 matches the Integer 7 stored by changeAttr.
      Integer key = new Integer(requestId);
      AttributeEvent pEvent = (AttributeEvent)m_requests.remove(key);
      Debug.stAssert(pEvent != null);
      handleResponse(pEvent, success);
    } catch (IOException ex)
    {
      ex.printStackTrace();
    }

  }

  /**
   * The original request's type decides the kind of result; any other type is asserted against and
   * nothing is sent.
   */
  private void handleResponse(AttributeEvent pEvent, boolean success)
  {
    AttributeEvent response = null;
    int id = pEvent.getId();
    if (id == AttributeEvent.REMOVE_ATTRIBUTE)
    {
      response = createRemovedEvent(pEvent, success);
    }
    else if (id == AttributeEvent.CHANGE_ATTRIBUTE)
    {
      response = createChangedEvent(pEvent, success);
    }
    else
    {
      Debug.stAssert(false);
      return;
    }
    // push response to clients
    sendEvent(response);
  }

  private AttributeEvent createRemovedEvent(AttributeEvent pEvent,
                                          boolean        success)
  {
    AttributeEvent response = null;
    if (success)
    {
      response = new AttributeEvent(this,
                                    AttributeEvent.VPK_EVENT_ATTR_REMOVED,
                                    pEvent.getRequestId(),
                                    pEvent.getAttrOwner(),
                                    pEvent.getKey());
    }
    else
    {
      // Failure results always carry reason 0.
      response = new AttributeEvent(this,
                                    AttributeEvent.VPK_EVENT_REMOVED_ATTR_FAILED,
                                    pEvent.getRequestId(),
                                    pEvent.getAttrOwner(),
                                    pEvent.getKey(), 0);
    }
    return response;
  }

  private AttributeEvent createChangedEvent(AttributeEvent pEvent,
                                          boolean        success)
  {
    AttributeEvent response = null;

    if (success)
    {
      response = new AttributeEvent(this,
                                      AttributeEvent.VPK_EVENT_ATTR_CHANGED,
                                      pEvent.getRequestId(),
                                      pEvent.getAttrOwner(),
                                      pEvent.getAttr());
    }
    else
    {
      // As for removal, a failed change carries reason 0 along with the original attribute.
      response = new AttributeEvent(this,
                                      AttributeEvent.VPK_EVENT_CHANGED_ATTR_FAILED,
                                      pEvent.getRequestId(),
                                      pEvent.getAttrOwner(),
                                      pEvent.getAttr(), 0);
    }
    return response;
  }

  /**
   * The result is false after cleanup and also between createChannel and the channel actually
   * opening.
   */
  public boolean isServiceAvailable()
  {
    if ((m_channel != null) && (m_channel.isOpen()))
    {
      return true;
    }
    return false;
  }

  private void createChannel()
  {
    try
    {
      NdrOutputStream o = new NdrOutputStream();
      o.startMark();
      o.writeBoolean(true);
      // The creation data is a boolean followed by a short, framed by marks like the request
      // messages.
      o.writeShort(0x0008);
      o.dumpMarks();
      // 44 is the general awareness service type
      m_channel = m_channelService.createChannel(44,
                                                 0, 0, EncLevel.ENC_LEVEL_NONE,
                                                 o.toByteArray(), null);
      // The listener is added before open so that channelOpened is not missed.
      m_channel.addChannelListener(this);
      m_channel.open();
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
  }

  protected void componentLoaded(STCompApi pApi) {
    if (m_channelService == null && pApi instanceof ChannelService) {
      m_channelService = (ChannelService)pApi;
    }
    // The login listener is added only when the service was not found earlier, so the constructor
    // and this method never register it twice.
    if (m_communityService == null && pApi instanceof CommunityService) {
      m_communityService = (CommunityService)pApi;
      m_communityService.addLoginListener(this);
    }
  }
}
