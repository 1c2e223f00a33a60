/*
 * Resolves names to users and groups over a resolve channel that is opened on demand, and passes
 * group-content requests to a GroupGetterImpl. A RESOLVE_NAMES event comes in through
 * processSTEvent and goes to resolveNames. From there the request is either encoded and sent at
 * once, or queued in m_waitingToResolve until channelOpened sends the queue. Each reply reaches
 * channelMsgReceived, is parsed by handleResolved into ResolveResponse entries, and is reported as
 * a NAMES_RESOLVED or RESOLVE_NAMES_FAILED event. When no replies remain outstanding the channel
 * is closed and dropped, and a close or failed open fails every queued and sent request.
 */
package com.pelrara.sametime.lookup;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelListener;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STCompImpl;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STObjectImpl;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Vector;

/**
  * Component that implements the name services.
  */
class LookupImpl extends STCompImpl implements ChannelListener {
    /**
     * Type codes read from each match entry in readObjectEntry: 1 builds an STUser and 2 builds an
     * STGroup.
     */
    private static final int TYPE_USER = 1;
    private static final int TYPE_GROUP = 2;
    /**
     * Message type used both to send resolve requests and to recognize their replies in
     * channelMsgReceived.
     */
    private static final short VP_RESOLVE = 2;

    private Channel m_channel;
    private ChannelService m_channelService;
    /**
     * Set while an open is pending, so requests that arrive before channelOpened only queue and do
     * not create a second channel; cleared on open, close or failed open.
     */
    private boolean m_requestedChannelOpen = false;
    private GroupGetterImpl m_groupGetter;
    /**
     * Requests held while the channel is absent or not yet open; channelOpened sends them in
     * arrival order and channelClosed fails them.
     */
    private Vector m_waitingToResolve = new Vector();
    /**
     * Replies still expected on the current channel: it goes up once per sent message and down
     * once per VP_RESOLVE reply, and the channel is closed when it reaches zero.
     */
    private int m_repliesToReceive = 0;
    /**
     * Requests sent and not yet answered, so channelClosed can fail them.
     */
    private Vector m_sentRequests = new Vector();

public void stop() {
    Debug.println(this + ": Stop Called.");
}

/**
 * Sends the request now if the channel is open; otherwise it queues the request and opens a
 * channel only if no open is pending. For example, three calls made before the channel opens
 * create one channel and leave three queued requests.
 */
public void resolveNames(Integer resolveId, String namesList[], boolean onlyUnique, boolean exhaustiveLookup, boolean resolveUsers, boolean resolveGroups) {
    CommResolveRequest req;

    if (!(resolveGroups || resolveUsers)) {
        // Fails at once with a fixed reason code, without using the channel, when both
        // resolveUsers and resolveGroups are false.
        sendEvent(new ResolveImplEvent(this, ResolveImplEvent.RESOLVE_NAMES_FAILED, resolveId, -2147287040));
        return;
    }

    req = new CommResolveRequest(resolveId, namesList, onlyUnique, exhaustiveLookup, resolveUsers, resolveGroups);
    if ((m_channel != null) && m_channel.isOpen())
        sendResolveMessage(req);
    else {
        if (!m_requestedChannelOpen) {
            m_requestedChannelOpen = true;
            initChannel();
        }
        logRequest(req);
    }
}

private void logRequest(CommResolveRequest req) {
        m_waitingToResolve.addElement(req);
    }

/**
 * Handles only RESOLVE_NAMES; events with other ids are left unconsumed.
 */
protected void processResolveImplEvent(ResolveImplEvent evt) {
    switch (evt.getId()) {
    case ResolveImplEvent.RESOLVE_NAMES:
        resolveNames(evt.getResolveId(), evt.getNamesList(), evt.getOnlyUnique(), evt.getExhaustiveLookup(), evt.getResolveUsers(), evt.getResolveGroups());
        evt.setConsumed(true);
        break;
    }
}

/**
 * Parses one reply in order: request id, reason, entry count, then that many entries. A parse
 * error logs a line and sends no event, so the matching request stays in m_sentRequests.
 */
private void handleResolved(byte b[]) {
        NdrInputStream ins = new NdrInputStream(b);
        ResolveResponse[] response;
        int id, reason;

        try {
            ins.loadMark();
            id = ins.readInt();
            reason = ins.readInt();

            int numEntries = ins.readInt();
            // Each entry takes several bytes, so a count above the message's byte length cannot be
            // valid; rejecting it, along with negative counts, stops the loop from running on a
            // corrupt count.
            if (numEntries < 0 || numEntries > b.length)
                throw new IOException("Invalid number of entries: " + numEntries);
            Vector entries = new Vector();
            for (int i = 0; i < numEntries; i++)
                entries.addElement(readResolvedUserEntry(ins));
            response = new ResolveResponse[entries.size()];
            entries.copyInto(response);
            ins.skipMarks();
        } catch (IOException e) {
            Debug.println("IOExeption while reading resolve results " + e);
            return;
        }

        // Removes only the first sent request whose id matches the reply, so channelClosed will
        // not fail it later; a request with a null id is never matched here.
        for (int i = 0; i < m_sentRequests.size(); i++) {
            CommResolveRequest sent = (CommResolveRequest) m_sentRequests.elementAt(i);
            if (sent.m_resolveId != null && sent.m_resolveId.intValue() == id) {
                m_sentRequests.removeElementAt(i);
                break;
            }
        }

        ResolveImplEvent evt;

        // Reason 0 means success and carries the parsed entries; any other value becomes a failure
        // event with that reason, and the entries are dropped.
        if (reason == 0) {
            evt = new ResolveImplEvent(this, ResolveImplEvent.NAMES_RESOLVED, new Integer(id), response);

            if (Debug.isDebugLevel(3)) {
                StringBuffer names = new StringBuffer();
                for (int i = 0; i < response.length; i++) {
                    names.append(response[i].m_resolveString);
                    names.append(", ");
                }
                Debug.println(3, "Resolve Success, id: " + id + " " + names.toString());
            }
        } else {
            evt = new ResolveImplEvent(this, ResolveImplEvent.RESOLVE_NAMES_FAILED, new Integer(id), reason);
            Debug.println(3, "Resolve Failed, id: " + id + " reason: " + reason);
        }
        sendEvent(evt);
    }

/**
 * Creates the unencrypted resolve channel and adds this object as listener before open(), so the
 * open outcome reaches channelOpened or channelOpenFailed.
 */
private void initChannel() {
        // Needs the channel service that the constructor or componentLoaded set.
        Debug.stAssert(m_channelService != null);
        m_channel = m_channelService.createChannel(SvcTypes.ST_SVC_TYPE_RESOLVE, SvcTypes.ST_PROT_TYPE_RESOLVE, SvcTypes.ST_PROT_VERSION_RESOLVE, EncLevel.ENC_LEVEL_NONE, null, null);
        m_channel.addChannelListener(this);
        m_channel.open();
    }

/**
 * Looks up the channel service by the STBase component name. If that service is not loaded yet,
 * componentLoaded supplies it later, and the group getter is created only once a service is known.
 */
public LookupImpl(STSession session) throws DuplicateObjectException {
    super(LookupService.COMP_NAME, session);
    m_channelService = (ChannelService) session.getCompApi("com.pelrara.sametime.community.STBase");
    if (m_channelService != null)
        m_groupGetter = new GroupGetterImpl(getSession(), this);
}

public void getGroupContent(Integer requestId, STGroup group) {
    // Holds only after a channel service was found, because the group getter is created only then.
    Debug.stAssert(m_groupGetter != null);
    m_groupGetter.getGroupContent(requestId, group);
}

/**
 * Reads login name, display name, short name and type code, in that order. The community name of
 * the channel's remote side completes the STId, so m_channel must be set while a reply is parsed.
 * An unknown type code trips the assertion and yields null.
 */
private STObject readObjectEntry(NdrInputStream ins) throws IOException {
    STObjectImpl resObject = null;

    String loginName = ins.readUTF();
    String internetAddress = m_channel.getRemoteInfo().getCommunityName();
    STId stId = new STId(loginName, internetAddress);
    String displayName = ins.readUTF();
    String shortName = ins.readUTF();
    int type = ins.readInt();

    switch (type) {
    case TYPE_USER :
        resObject = new STUser(stId, displayName, shortName);
        break;

    case TYPE_GROUP :
        resObject = new STGroup(stId, displayName, shortName);
        break;

    default:
        Debug.stAssert(false);
    }
    return resObject;
}

/**
 * Reads one entry between loadMark and skipMarks: a status code, the string that was resolved, a
 * match count, and then that many matches.
 */
private ResolveResponse readResolvedUserEntry(NdrInputStream ins) throws IOException {
    ResolveResponse resolved = new ResolveResponse();

    ins.loadMark();
    resolved.m_statusCode = ins.readInt();
    resolved.m_resolveString = ins.readUTF();

    int numMatches = ins.readInt();
    // A negative count throws, which makes handleResolved drop the whole reply.
    if (numMatches < 0)
        throw new IOException("Invalid number of matches: " + numMatches);
    Vector matches = new Vector();
    for (int i = 0; i < numMatches; i++)
        matches.addElement(readObjectEntry(ins));
    resolved.m_matches = new STObject[matches.size()];
    matches.copyInto(resolved.m_matches);

    ins.skipMarks();
    return resolved;
}

/**
 * Handles only GET_GROUP_CONTENT; other ids are left unconsumed.
 */
protected void processGroupContentEvent(GroupContentEvent evt) {
    switch (evt.getId()) {
    case GroupContentEvent.GET_GROUP_CONTENT:
        getGroupContent(evt.getRequestId(), evt.getGroup());
        evt.setConsumed(true);
        break;
    }
}

/**
 * Reports a group-content failure for requestId as a GROUP_CONTENT_FAILED event.
 */
public void groupContentFailed(Integer requestId, int reason) {
    sendEvent(new GroupContentEvent(this, GroupContentEvent.GROUP_CONTENT_FAILED, requestId, reason));
}

/**
 * Encodes the request through its dump method. An encoding error returns false with nothing sent,
 * counted or recorded.
 */
private boolean sendResolveMessage(CommResolveRequest req) {

    Debug.stAssert((m_channel != null) && m_channel.isOpen());

    byte b[];
    NdrOutputStream outs = new NdrOutputStream();

    try {
        req.dump(outs);
    } catch (IOException e) {
        Debug.println("IO Exception:\n" + e);
        return false;
    }
    b = outs.toByteArray();

    if (Debug.isDebugLevel(3)) {
        StringBuffer names = new StringBuffer();

        for (int i = 0; i < req.m_names.length; i++) {
            names.append(req.m_names[i]);
            names.append(", ");
        }
        Debug.println(3, "Resolving: id " + req.m_resolveId + " " + names.toString());
    }

    m_channel.sendMsg(VP_RESOLVE, b, false);
    // Counting and recording happen only after sending, so channelClosed fails exactly the
    // requests that went out.
    m_repliesToReceive++;
    m_sentRequests.addElement(req);

    return true;
}

/**
 * Clears the pending flag and sends every queued request in arrival order.
 */
public void channelOpened(ChannelEvent evt) {
        Debug.stAssert(evt.getChannel() == m_channel);

        m_requestedChannelOpen = false;
        for (int i = 0; i < m_waitingToResolve.size(); i++)
            sendResolveMessage((CommResolveRequest) m_waitingToResolve.elementAt(i));
        // The queue is emptied only after the loop, so the indices stay valid while the requests
        // are being sent.
        m_waitingToResolve.removeAllElements();
    }

public void channelClosed(ChannelEvent evt) {
        // Every queued or sent but unanswered request fails with the channel's close reason.
        evt.getChannel().removeChannelListener(this);

        // With the flag cleared, the next resolveNames sees a closed channel and starts a new
        // open.
        m_requestedChannelOpen = false;
        for (int i = 0; i < m_sentRequests.size(); i++) {
            CommResolveRequest req = (CommResolveRequest) m_sentRequests.elementAt(i);
            sendEvent(new ResolveImplEvent(this, ResolveImplEvent.RESOLVE_NAMES_FAILED, req.m_resolveId, evt.getReason()));
        }
        m_sentRequests.removeAllElements();
        // No replies will arrive on a closed channel, so the outstanding count starts again from
        // zero.
        m_repliesToReceive = 0;
        for (int i = 0; i < m_waitingToResolve.size(); i++) {
            CommResolveRequest req = (CommResolveRequest) m_waitingToResolve.elementAt(i);
            sendEvent(new ResolveImplEvent(this, ResolveImplEvent.RESOLVE_NAMES_FAILED, req.m_resolveId, evt.getReason()));
        }
        m_waitingToResolve.removeAllElements();
    }

public void start() {
    Debug.println(this + ": Start Called.");
}

/**
 * Routes resolve and group-content events to their handlers; any other event goes to the base
 * class.
 */
public void processSTEvent(STEvent evt) {
    if (evt instanceof ResolveImplEvent)
        processResolveImplEvent((ResolveImplEvent) evt);
    else if (evt instanceof GroupContentEvent)
        processGroupContentEvent((GroupContentEvent) evt);
    else
        super.processSTEvent(evt);
}

public void channelOpenFailed(ChannelEvent evt) {
        // A failed open is treated exactly like a close, so queued requests fail with the event's
        // reason.
        channelClosed(evt);
    }

public void channelMsgReceived(ChannelEvent evt) {
        Debug.stAssert(evt.getChannel() == m_channel);
        // Messages of other types are ignored and do not reduce the outstanding count.
        if (evt.getMessageType() == VP_RESOLVE) {
            handleResolved(evt.getData());
            // For example, with two replies outstanding, the first reply leaves the count at 1 and
            // the second closes the channel. Removing the listener and clearing m_channel make a
            // later resolveNames open a fresh channel.
            if (--m_repliesToReceive == 0) {
                m_sentRequests.removeAllElements();
                m_channel.close(0, null);
                m_channel.removeChannelListener(this);
                m_channel = null;
            }
        }
    }

//
//  STCompImpl methods
//

public void componentLoaded(STCompApi compApi) {
    // Takes the first loaded ChannelService only when the constructor found none, then creates the
    // group getter with it.
    if (m_channelService == null && compApi instanceof ChannelService) {
        m_channelService = (ChannelService) compApi;
        m_groupGetter = new GroupGetterImpl(getSession(), this);
    }
}

public void gotGroupContent(Integer requestId, STGroup group, STObject[] groupContent) {
        // Passes a successful group-content result on as a GOT_GROUP_CONTENT event.
        sendEvent(new GroupContentEvent(this, GroupContentEvent.GOT_GROUP_CONTENT,
                requestId, group, groupContent));
    }

}
