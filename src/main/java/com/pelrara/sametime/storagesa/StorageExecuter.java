/*
 * Runs storage get and set requests over one on-demand channel to the server given by the
 * constructor's id, which may be null, and turns the replies into StorageEvent results on the
 * session dispatcher. set and get queue a StorageRequest in the waiting table and open the channel
 * if there is none. Once the channel opens, sendWaitingRequests moves each waiting request into
 * the sent table and writes it. channelMsgReceived matches each reply to a sent request by its
 * leading int id, and the channel is closed as soon as both tables are empty. Losing the channel
 * fails every sent request, and fails or, with buffering on, keeps the waiting ones.
 */
package com.pelrara.sametime.storagesa;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelListener;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class StorageExecuter implements LoginListener, ChannelListener {

    public static final short VPCONFIG_STORAGE_GET = 4;

    public static final short VPCONFIG_STORAGE_ONGET = 5;

    public static final short VPCONFIG_STORAGE_SET = 6;

    public static final short VPCONFIG_STORAGE_ONSET = 7;

    public static final short ST_OTM_STORAGE_SUBSCRIBE = -32767;

    public static final short ST_OTM_STORAGE_UNSUBSCRIBE = -32766;

    public static final short ST_OTM_STORAGE_CHANGED = -32765;

    /**
     * Requests already written to the channel and awaiting a reply, keyed by request id; a request
     * is added here before it is sent, so a write failure can remove it again.
     */
    private Hashtable m_sentRequests;

    /**
     * Requests queued by set or get but not yet written, keyed by request id; a second request
     * with the same id replaces the first.
     */
    private Hashtable m_waitingRequests;

    private ChannelService m_channelService;

    private STSession m_session;

    private CommunityService m_comm;

    /**
     * When true, losing the channel leaves waiting requests queued instead of failing them;
     * StorageImpl.enableBuffering writes this field directly.
     */
    protected boolean m_enableBuffering = false;

    /**
     * Null while no channel exists; each path that drops the channel sets this back to null, so
     * the next set, get or login creates a fresh one.
     */
    private Channel m_channel;

    private STId m_serverId;

    /**
     * Clears both tables here without sending any result events for the dropped requests.
     */
    public void stop() {

        destroyChannel();
        m_sentRequests.clear();
        m_waitingRequests.clear();
    }

    /**
     * Sends only when the channel exists, is open and something is waiting; otherwise requests
     * stay queued until channelOpened.
     */
    private void sendWaitingRequests() {
        if (m_channel == null || m_waitingRequests.size() <= 0
                || !m_channel.isOpen()) {
            return;
        }
        for (Enumeration e = m_waitingRequests.elements(); e.hasMoreElements();) {
            StorageRequest request = (StorageRequest) e.nextElement();
            // Registered as sent before writing, because sendRequest removes it again on a write
            // error.
            m_sentRequests.put(request.m_requestId, request);
            sendRequest(request);
        }
        m_waitingRequests.clear();
        // The sent table is empty here only when every write failed and no earlier request is
        // outstanding, so the channel has nothing left to wait for.
        if (m_sentRequests.isEmpty()) {
            destroyChannel();
        }
    }

    private void sendOnGetResponse(StorageRequest request) {
        Vector goodList = null;
        Vector failedList = null;

        // Result 0 reports all returned attributes as good; result 17 returns both the attributes
        // that came back and the requested keys missing from them, e.g. keys [1,2,3] answered with
        // attributes for 1 and 3 give a failed list of [2]; any other result fails the whole
        // requested list and leaves the good list null.
        switch (request.m_rc) {

        case 0:
            goodList = request.m_response;
            break;
        case 17:
            goodList = request.m_response;
            failedList = generateDiffList(request.m_data, request.m_response);
            break;
        default:
            failedList = request.m_data;
            break;
        }

        sendEvent(new StorageEvent(this, StorageEvent.STORAGE_QUERIED,
                request.m_requestId, request.m_rc, goodList, failedList,
                request.m_stUser));
    }

    /**
     * Forgets all pending requests without notifying listeners; the channel itself is left as it
     * is.
     */
    public void loggedOut(LoginEvent levt) {
        m_sentRequests.clear();
        m_waitingRequests.clear();
    }

    public void set(Integer requestId, Vector attrList, STUser memId) {
        StorageRequest request = new StorageRequest(requestId,
                VPCONFIG_STORAGE_SET, attrList, memId);

        // Queued first in every case; if a channel exists but is still opening, channelOpened
        // sends the queue later.
        m_waitingRequests.put(request.m_requestId, request);

        if (m_channel == null) {
            createChannel();
        } else {

            if (m_channel.isOpen()) {
                sendWaitingRequests();
            }
        }
    }

    public void get(Integer requestId, Vector attrList, STUser memId) {
        StorageRequest request = new StorageRequest(requestId,
                VPCONFIG_STORAGE_GET, attrList, memId);
        m_waitingRequests.put(request.m_requestId, request);

        if (m_channel == null) {
            createChannel();
        } else {

            if (m_channel.isOpen()) {
                sendWaitingRequests();
            }
        }
    }

    private void destroyChannel() {
        if (m_channel != null) {
            m_channel.close(0, null);
            m_channel.removeChannelListener(this);
            m_channel = null;
        }
    }

    public String toString() {
        return "{StorageExecuter}";
    }

    public StorageExecuter(STSession sess, STId id) {
        m_sentRequests = new Hashtable();
        m_waitingRequests = new Hashtable();
        m_session = sess;
        m_serverId = id;
        // Both services are looked up under the same component name and cast to two interfaces;
        // either may be null here and is then filled in by componentLoaded.
        m_channelService = (ChannelService) (sess
                .getCompApi("com.pelrara.sametime.community.STBase"));

        m_comm = (CommunityService) (sess
                .getCompApi("com.pelrara.sametime.community.STBase"));

        if (m_comm != null) {
            m_comm.addLoginListener(this);
        }
    }

    /**
     * After login a channel is opened only if the server version is new enough; channelOpened then
     * sends buffered requests, or closes the channel again if none are waiting.
     */
    public void loggedIn(LoginEvent levt) {
        if (isServerSupportingStorage()) {
            createChannel();
        }
    }

    private void sendRequest(StorageRequest request) {
        try {
            NdrOutputStream stream = new NdrOutputStream();
            request.writeToStream(stream);
            byte[] data = stream.toByteArray();
            // request.m_type, VPCONFIG_STORAGE_GET or VPCONFIG_STORAGE_SET as set by get and set,
            // is passed as the channel message type.
            m_channel.sendMsg(request.m_type, data, false);
        } catch (IOException e) {
            // A write failure removes the request from the sent table and reports it at once with
            // result Integer.MIN_VALUE.
            e.printStackTrace();
            m_sentRequests.remove(request.m_requestId);
            request.m_rc = Integer.MIN_VALUE;
            sendResponse(request);
            return;
        }
    }

    private void sendResponse(StorageRequest request) {
        switch (request.m_type) {
        case VPCONFIG_STORAGE_GET:
            sendOnGetResponse(request);
            break;
        case VPCONFIG_STORAGE_SET:
            sendOnSetResponse(request);
            break;
        default:
            System.err.println("StorageComp: Unhandled send response type");
        }
    }

    /**
     * The server version packs the major number in the high 16 bits and the minor in the low 16;
     * storage needs 30.25 or later, so 0x001E0019 (30.25) passes and 0x001E0018 (30.24) does not.
     */
    private boolean isServerSupportingStorage() {
        boolean rc = false;
        int version = m_comm.getLogin().getServerVersion();
        short major = (short) (version >> 16);
        short minor = (short) (version & 0xFFFF);
        if (major > 30 || (major == 30 && minor >= 25)) {
            rc = true;
        }
        return rc;

    }

    /**
     * A channel opened with nothing queued, as after a login without buffered requests, is closed
     * right away.
     */
    public void channelOpened(ChannelEvent chEvt) {
        if (m_waitingRequests.size() > 0) {
            sendWaitingRequests();
        } else {
            destroyChannel();
        }
    }

    public void channelClosed(ChannelEvent chEvt) {
        channelDestroyed(chEvt.getReason());
    }

    /**
     * Shared by a closed and a never-opened channel; the listener is dropped and the field cleared
     * first so a later set or get creates a new channel.
     */
    private void channelDestroyed(int reason) {
        int rc;
        m_channel.removeChannelListener(this);
        m_channel = null;

        // send the failed event
        for (Enumeration e = m_sentRequests.elements(); e.hasMoreElements();) {
            StorageRequest request = (StorageRequest) e.nextElement();
            // Unanswered requests always fail with Integer.MIN_VALUE. Only waiting requests
            // receive the close reason ST_SERVICE_NONAVAIL.
            request.m_rc = Integer.MIN_VALUE;
            sendResponse(request);
        }
        m_sentRequests.clear();

        // Waiting requests get ST_SERVICE_NONAVAIL only when that was the close reason; every
        // other reason becomes Integer.MIN_VALUE.
        if (reason == STError.ST_SERVICE_NONAVAIL) {
            rc = STError.ST_SERVICE_NONAVAIL;
        } else {
            Debug.println("Storage executer, Channel destroyed reason:"
                    + reason);
            rc = Integer.MIN_VALUE;
        }

        // send failed event for waiting requests, unless buffering keeps them. A kept request
        // is sent only when a later set, get or login creates a new channel.
        for (Enumeration e = m_waitingRequests.elements(); !m_enableBuffering && e.hasMoreElements();) {
            StorageRequest request = (StorageRequest) e.nextElement();
            request.m_rc = rc;
            sendResponse(request);
        }

        // If buffering is not enabled, then the waiting requests are cleared, Otherwise, they will be processed when the channel is opened for connection
        if (!m_enableBuffering) {
            m_waitingRequests.clear();
        }

    }

    public void start() {
        Debug.stAssert(m_channelService != null);
        Debug.stAssert(m_comm != null);
    }

    private void sendOnSetResponse(StorageRequest request) {
        sendEvent(new StorageEvent(this, StorageEvent.STORAGE_STORED,
                request.m_requestId, request.m_rc, request.m_data,
                request.m_stUser));
    }

    /**
     * Returns the elements of leftList whose key matches no element of rightList, keeping the
     * original objects; elements may be STAttribute objects or Integer keys, and a null rightList
     * yields all of leftList.
     */
    private Vector generateDiffList(Vector leftList, Vector rightList) {
        Vector diffList = new Vector();
        for (Enumeration e1 = leftList.elements(); e1.hasMoreElements();) {
            Object obj = e1.nextElement();
            boolean bFound = false;
            int objKey = -1;
            if (obj instanceof STAttribute) {
                objKey = ((STAttribute) obj).getKey();
            } else {
                objKey = ((Integer) obj).intValue();
            }

            for (int i = 0; rightList != null && i < rightList.size(); i++) {
                Object obj2 = rightList.elementAt(i);
                int obj2Key = -1;
                if (obj2 instanceof STAttribute) {
                    obj2Key = ((STAttribute) obj2).getKey();
                } else {
                    obj2Key = ((Integer) obj2).intValue();
                }
                if (objKey == obj2Key) {
                    bFound = true;
                    break;
                }
            }

            if (!bFound) {
                diffList.addElement(obj);
            }
        }

        return diffList;
    }

    private void sendEvent(STEvent eventObject) {
        m_session.getDispatcher().sendEvent(eventObject);
    }

    public void channelOpenFailed(ChannelEvent chEvt) {
        channelDestroyed(chEvt.getReason());
    }

    /**
     * The reply starts with the int request id; a reply whose id is not in the sent table, such as
     * one for a request already failed, is read no further and ignored.
     */
    public void channelMsgReceived(ChannelEvent chEvt) {
        NdrInputStream stream = new NdrInputStream(chEvt.getData());
        StorageRequest request = null;

        try {
            int requestId = stream.readInt();
            request = (StorageRequest) m_sentRequests
                    .remove(new Integer(requestId));

            if (request != null) {
                request.readResponse(stream);
                sendResponse(request);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (request != null) {
                request.m_rc = Integer.MIN_VALUE;
                sendResponse(request);
            }
        }

        // The channel only lives while requests are outstanding, so it is closed once the last
        // reply arrives.
        if (m_waitingRequests.isEmpty() && m_sentRequests.isEmpty()) {

            destroyChannel();
        }
    }

    /**
     * Supplies services that were not available when the constructor ran; the login listener is
     * registered only when the community service is first obtained.
     */
    public void componentLoaded(STCompApi comp) {
        if (m_comm == null && comp instanceof CommunityService) {
            m_comm = (CommunityService) comp;
            m_comm.addLoginListener(this);
        }
        if (m_channelService == null && comp instanceof ChannelService) {
            m_channelService = (ChannelService) comp;
        }
    }

    /**
     * Opening is asynchronous, with the outcome arriving in channelOpened or channelOpenFailed;
     * callers must make sure m_channel is null first.
     */
    private void createChannel() {
        Debug.stAssert(m_channel == null);
        m_channel = m_channelService
                .createChannel(SvcTypes.ST_SVC_TYPE_ATTRIBUTES, SvcTypes.ST_PROT_TYPE_ATTRIBUTES_SA, SvcTypes.ST_PROT_VERSION_ATTRIBUTES,
                        EncLevel.ENC_LEVEL_NONE, null, m_serverId);
        m_channel.addChannelListener(this);
        m_channel.open();
    }
}
