/*
 * Carries locate and alert requests from session events to the server over one channel, and turns
 * the server's replies back into events. The constructor feeds in the community component, which
 * supplies the login listener; each login creates and opens a new channel. Requests made while the
 * channel is not open are serialized at once and queued in m_waiting, then sent in order when the
 * channel opens. A close or failed open drops the queue and the channel, reports a failed locate
 * and, if the service was up, reports it unavailable.
 */
package com.pelrara.sametime.onlinedirectory;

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
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Vector;

/**
 * The online directory's protocol part: one locate channel, opened at login.
 * Requests: 1 locate user (int reqId, STId user), 2 locate group (int reqId, STId group),
 * 3 alert (STId user). Replies to 1 and 2: int reqId, int rc, int n, n located users; an alert
 * reply (3) is one located user. A located user is STId user, STId server, boolean online.
 */
class OnlineDirectoryImpl extends STCompImpl implements LoginListener, ChannelListener
{
    /**
     * channelMsgReceived also tells replies apart by these same types.
     */
    static final short MSG_LOCATE_USER = 1, MSG_LOCATE_GROUP = 2, MSG_ALERT = 3;

    private ChannelService m_channelService;
    private CommunityService m_communityService;
    private Channel m_channel;
    /**
     * Set by channelOpened and cleared by channelClosed; it makes SERVICE_UNAVAILABLE follow only
     * a SERVICE_AVAILABLE.
     */
    private boolean m_serviceUp = false;
    /** Requests made before the channel opened: Object[] {Short type, byte[] data}. */
    private Vector m_waiting = new Vector();

    OnlineDirectoryImpl(STSession session)
        throws DuplicateObjectException
    {
        // componentLoaded is called directly with the community API, so the channel and community
        // fields can be set before any login event; one object may fill both fields.
        super(OnlineDirectoryService.COMP_NAME, session);
        componentLoaded(session.getCompApi("com.pelrara.sametime.community.STBase"));
    }

    boolean isServiceUp()
    {
        return m_serviceUp;
    }

    protected void componentLoaded(STCompApi comp)
    {
        // Each field is set at most once; later components leave a set field unchanged.
        if(m_channelService == null && comp instanceof ChannelService)
            m_channelService = (ChannelService)comp;
        if(m_communityService == null && comp instanceof CommunityService)
        {
            m_communityService = (CommunityService)comp;
            // This registration is what lets loggedIn open the locate channel.
            m_communityService.addLoginListener(this);
        }
    }

    public void loggedIn(LoginEvent event)
    {
        // A new channel on every login; it replaces any earlier reference.
        m_channel = m_channelService.createChannel(SvcTypes.ST_SVC_TYPE_LOCATE_USER,
            SvcTypes.ST_PROT_TYPE_LOCATE, SvcTypes.ST_PROT_VERSION_LOCATE, EncLevel.ENC_LEVEL_NONE, null, null);
        m_channel.addChannelListener(this);
        m_channel.open();
    }

    public void loggedOut(LoginEvent event)
    {
    }

    /**
     * Locate and alert events become channel messages and stop here; any other event goes to the
     * superclass. An IOException while serializing is only logged, and no failure event is sent.
     */
    protected void processSTEvent(STEvent event)
    {
        try
        {
            if(event instanceof LocateEvent)
            {
                LocateEvent locate = (LocateEvent)event;
                // A LocateEvent with any other id matches neither test and is dropped without
                // sending anything.
                if(locate.getId() == LocateEvent.LOCATE_USER)
                    send(MSG_LOCATE_USER, locate.getRequestId(), locate.getUser().getId());
                else if(locate.getId() == LocateEvent.LOCATE_GROUP)
                    send(MSG_LOCATE_GROUP, locate.getRequestId(), locate.getGroup().getId());
                return;
            }
            if(event instanceof AlertEvent)
            {
                // Alerts carry no request id, so send writes only the user's STId.
                if(event.getId() == AlertEvent.ALERT_USER)
                    send(MSG_ALERT, null, ((AlertEvent)event).getUser().getId());
                return;
            }
        }
        catch(IOException e)
        {
            Debug.println("OnlineDirectoryImpl: request not sent " + e);
            return;
        }
        super.processSTEvent(event);
    }

    /**
     * Shares the object lock with channelOpened and channelClosed, so the queue is not changed
     * while they flush or clear it.
     */
    private synchronized void send(short type, Integer requestId, STId id) throws IOException
    {
        NdrOutputStream out = new NdrOutputStream();
        // Payload is the optional int request id, then the dumped STId; a user locate with request
        // id 7 is int 7 followed by the user's STId.
        if(requestId != null)
            out.writeInt(requestId.intValue());
        id.dump(out);
        // The bytes are built before this check, so a queued request holds exactly what would have
        // been sent.
        if(m_channel != null && m_channel.isOpen())
            m_channel.sendMsg(type, out.toByteArray(), false);
        else
            m_waiting.addElement(new Object[] { new Short(type), out.toByteArray() });
    }

    public synchronized void channelOpened(ChannelEvent event)
    {
        // The queue is flushed before SERVICE_AVAILABLE is sent, so requests made by listeners of
        // that event go straight to the open channel after the older ones.
        m_serviceUp = true;
        for(int i = 0; i < m_waiting.size(); i++)
        {
            Object[] msg = (Object[])m_waiting.elementAt(i);
            m_channel.sendMsg(((Short)msg[0]).shortValue(), (byte[])msg[1], false);
        }
        // Cleared after the loop because the loop reads by index.
        m_waiting.removeAllElements();
        sendEvent(new OnlineDirectoryServiceEvent(this, OnlineDirectoryServiceEvent.SERVICE_AVAILABLE));
    }

    public void channelOpenFailed(ChannelEvent event)
    {
        // A failed open is handled as a close: the queue is dropped and LOCATE_FAILED carries the
        // reason.
        channelClosed(event);
    }

    /** Every waiting request fails with the close reason; the component fails every pending one. */
    public synchronized void channelClosed(ChannelEvent event)
    {
        m_channel = null;
        m_waiting.removeAllElements();
        // One LOCATE_FAILED with no request id stands for every pending request.
        sendEvent(new LocateEvent(this, LocateEvent.LOCATE_FAILED, event.getReason()));
        if(m_serviceUp)
        {
            m_serviceUp = false;
            sendEvent(new OnlineDirectoryServiceEvent(this, OnlineDirectoryServiceEvent.SERVICE_UNAVAILABLE));
        }
    }

    public void channelMsgReceived(ChannelEvent event)
    {
        try
        {
            NdrInputStream in = new NdrInputStream(event.getData());
            // Alert replies hold one located user and no header; every other type is read as
            // request id, rc, count and users.
            if(event.getMessageType() == MSG_ALERT)
            {
                sendEvent(new AlertEvent(this, AlertEvent.USER_ONLINE, readLocatedUser(in)));
                return;
            }
            Integer requestId = new Integer(in.readInt());
            int rc = in.readInt();
            // A failed rc ends the read before the count, and the failure event carries rc but not
            // the request id.
            if(STError.VpkFailed(rc))
            {
                sendEvent(new LocateEvent(this, LocateEvent.LOCATE_FAILED, rc));
                return;
            }
            LocatedUser[] users = new LocatedUser[in.readInt()];
            for(int i = 0; i < users.length; i++)
                users[i] = readLocatedUser(in);
            // Any type other than a group locate is taken as a user reply, and only the first
            // located user is delivered.
            if(event.getMessageType() == MSG_LOCATE_GROUP)
                sendEvent(new LocateEvent(this, LocateEvent.GROUP_LOCATED, requestId, users));
            else
                sendEvent(new LocateEvent(this, LocateEvent.USER_LOCATED, requestId, users[0]));
        }
        catch(IOException e)
        {
            // A short or malformed reply is logged and dropped; no event is sent.
            Debug.println("OnlineDirectoryImpl: bad reply " + e);
        }
    }

    private static LocatedUser readLocatedUser(NdrInputStream in) throws IOException
    {
        // Reads in wire order: user STId, server STId, then the online flag.
        STId user = new STId(in);
        STId server = new STId(in);
        return new LocatedUser(user, server, in.readBoolean());
    }
}
