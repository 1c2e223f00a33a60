/*
 * Runs the storage protocol over a channel to the attributes service. Requests arriving as
 * StorageEvents join m_waitingRequests. Once the service is up and a channel is open, they move to
 * m_sentRequests, keyed by request id, and are written to the channel. Each reply is matched back
 * by id, decoded, and turned into a STORAGE_STORED or STORAGE_QUERIED event, and the channel is
 * closed when both tables are empty. Login, service and channel callbacks drive m_serviceUp and
 * the channel's life. Channel loss or a timeout fails outstanding requests with Integer.MIN_VALUE.
 */
package com.pelrara.sametime.storage;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelListener;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.community.OTMEvent;
import com.pelrara.sametime.community.OTMServiceListener;
import com.pelrara.sametime.community.OneTimeMsgService;
import com.pelrara.sametime.community.ServiceEvent;
import com.pelrara.sametime.community.ServiceListener;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STCompImpl;
import com.pelrara.sametime.core.comparch.STCompPart;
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

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Our implementation class
 */
public class StorageImpl extends STCompImpl implements LoginListener,
ChannelListener, ServiceListener, OTMServiceListener {

    // VPConfig constants

    public static final short VPCONFIG_STORAGE_GET = 4;

    public static final short VPCONFIG_STORAGE_ONGET = 5;

    public static final short VPCONFIG_STORAGE_SET = 6;

    public static final short VPCONFIG_STORAGE_ONSET = 7;

    // OTM constants

    public static final short ST_OTM_STORAGE_SUBSCRIBE = -32767;

    public static final short ST_OTM_STORAGE_UNSUBSCRIBE = -32766;

    public static final short ST_OTM_STORAGE_CHANGED = -32765;

    private static final int ST_PROT_TYPE_ATTRIBUTES_SERVER = 38;

    /**
     * Requests written to the channel and awaiting a reply, keyed by request id. A reply, a
     * timeout or channel loss removes them.
     */
    private Hashtable m_sentRequests = new Hashtable();

    /**
     * Requests accepted but not yet written, kept in arrival order while the channel is absent or
     * still opening.
     */
    private Vector m_waitingRequests = new Vector();

    private ChannelService m_channelService;

    private CommunityService m_comm;

    private OneTimeMsgService m_otmService;

    /**
     * Set by serviceAvailable. Cleared on logout and when a channel closes with the service-down
     * code.
     */
    private boolean m_serviceUp = false;

    /**
     * Written by StorageComp.enableBuffering. When true, requests outlive a down service and
     * channel loss in m_waitingRequests.
     */
    protected boolean m_enableBuffering = false;

    /**
     * Null whenever no channel exists; createChannel expects it to be null.
     */
    private Channel m_channel;

    /**
     * Called by the parent component when it stops
     */
    public void stop() {
	// Queued and sent requests are discarded without any result event.
	destroyChannel();
	m_sentRequests.clear();
	m_waitingRequests.removeAllElements();
    }

    /**
     * Acts only on an open channel; otherwise requests stay queued until channelOpened.
     */
    private void sendWaitingRequests() {
        if (m_channel != null && m_waitingRequests.size() > 0
                && m_channel.isOpen()) {
            Enumeration e = m_waitingRequests.elements();
            while (e.hasMoreElements()) {
                StorageRequest request = (StorageRequest) e.nextElement();
                // Registered before sending because sendRequest removes it again and answers it if
                // the write fails.
                m_sentRequests.put(request.m_requestId, request);
                sendRequest(request);
            }

            m_waitingRequests.removeAllElements();
            // Empty only if every write failed, so nothing awaits a reply and the channel is
            // dropped.
            if (m_sentRequests.isEmpty()) {
                destroyChannel();
            }
        }
    }

    /**
     * The result code picks the lists. Code 0 gives the returned attributes and no failures. Code
     * 17 gives the returned attributes plus the requested entries missing from them. Any other
     * code, such as Integer.MIN_VALUE from a timeout, gives no attributes and marks every
     * requested entry failed.
     */
    private void sendOnGetResponse(StorageRequest request) {
        Vector v = null;
        Vector failed = null;

        switch (request.m_rc) {
        case /* Storage_Status_Success = */0:
            v = request.m_response;
            break;
        case /* Storage_Status_FailList = */17:
            v = request.m_response;
            failed = generateDiffList(request.m_data, request.m_response);
            break;
        default:
            // we assume that all attributes requested failed
            // to be fetched.
            failed = request.m_data;
            break;
        }

        sendEvent(new StorageEvent(this, StorageEvent.STORAGE_QUERIED,
                request.m_requestId, request.m_rc, v,
                failed, request.m_stUser));

    }

    /**
     * Listeners get no result event for the dropped requests.
     */
    public void loggedOut(LoginEvent e) {
        // Drop all pending requests.
        m_sentRequests.clear();
        m_waitingRequests.removeAllElements();
        m_serviceUp = false;
    }

    public void otmRecieved(OTMEvent otm) {

        // Only storage-change notices are decoded. Their payload is a count followed by that many
        // ints, the keys of the changed attributes.
        if (otm.getServiceType() == SvcTypes.ST_SVC_TYPE_STORAGE_EVENT_OTM
                && otm.getPrVersion() >= 0
                && otm.getMsgType() == ST_OTM_STORAGE_CHANGED) {
            try {
                DataInputStream in = new NdrInputStream(otm.getData());
                int no = in.readInt();
                // Each key takes four bytes, so with 12 bytes left after the count at most 3 keys
                // are accepted. A negative or larger count is rejected before the array is
                // allocated.
                if (no < 0 || no > in.available() / 4) {
                    throw new IOException("Invalid attribute count: " + no);
                }
                StorageEvent evt = new StorageEvent(this,
                        StorageEvent.STORAGE_ATTRIB_UPDATED);
                evt.m_updatedAttribList = new int[no];
                for (int i = 0; i < no; i++) {
                    evt.m_updatedAttribList[i] = in.readInt();
                }
                sendEvent(evt);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendOTMDenied(OTMEvent e) {
    }

    /**
     * With the service up and no channel, one is created and channelOpened later sends the queue.
     * With an open channel, the queue is sent now. With a channel still opening, the request
     * waits. When only buffering is on, the request stays queued until serviceAvailable.
     */
    public void set(Integer reqId, Vector v, STUser user) {
        StorageRequest request = new StorageRequest(reqId, VPCONFIG_STORAGE_SET,
                v, user);

        if (m_serviceUp || m_enableBuffering) {
            m_waitingRequests.addElement(request);
            if (m_serviceUp && m_channel == null) {
                createChannel();
            }
            else if (m_channel != null && m_channel.isOpen()) {
                sendWaitingRequests();
            }
        }
        // Neither up nor buffering: the request is answered at once with ST_SERVICE_NONAVAIL and
        // never queued.
        if (!m_serviceUp && !m_enableBuffering) {
            request.m_rc = STError.ST_SERVICE_NONAVAIL;
            sendResponse(request);
        }
    }

    public String toString() {
	return "{StorageImpl}";
    }

    /**
     * All three services are looked up under the same component name. Any that come back null are
     * bound later in componentLoaded.
     */
    public StorageImpl(STSession parent) throws DuplicateObjectException {
        super("com.pelrara.sametime.storage.StorageComp", parent);

        m_channelService = (ChannelService) parent.getCompApi("com.pelrara.sametime.community.STBase");
        m_comm = (CommunityService) parent.getCompApi("com.pelrara.sametime.community.STBase");
        if (m_comm != null) {// the community comp may be missing
            m_comm.addLoginListener(this);
            m_comm.addServiceListener(this);
        }
        m_otmService = (OneTimeMsgService) parent.getCompApi("com.pelrara.sametime.community.STBase");
        if (m_otmService != null) {// the otm comp may be missing
            m_otmService.addOTMServiceListener(this);
        }
    }

    /**
     * Same queuing rules as set, applied to a GET request.
     */
    public void get(Integer reqId, Vector v, STUser user) {
        StorageRequest request = new StorageRequest(reqId,
                VPCONFIG_STORAGE_GET, v, user);

        if (m_serviceUp || m_enableBuffering) {
            m_waitingRequests.addElement(request);
            if (m_serviceUp && m_channel == null) {
                createChannel();
            }
            else if (m_channel != null && m_channel.isOpen()) {
                sendWaitingRequests();
            }

        }
        if (!m_serviceUp && !m_enableBuffering) {
            request.m_rc = STError.ST_SERVICE_NONAVAIL;
            sendResponse(request);
        }

    }

    /**
     * Does nothing when no channel exists. Afterwards m_channel is null, so the next request
     * creates a fresh channel.
     */
    private void destroyChannel() {
        if (m_channel != null) {
            m_channel.close(0, null);
            m_channel.removeChannelListener(this);
            m_channel = null;
        }
    }

    /**
     * The subscription is what lets otmRecieved get change notices. The channel and the service
     * probe are started only for servers at version 30.25 or later.
     */
    public void loggedIn(LoginEvent e) {
        // Subscribe to storage change notifications
        m_otmService.sendOTM(STCompPart.getUniqueId(), new STId("", ""),
                SvcTypes.ST_SVC_TYPE_STORAGE_EVENT_OTM, 0, 0,
                ST_OTM_STORAGE_SUBSCRIBE, new byte[0]);

        if (isServerSupportingStorage()) {
            createChannel();
            m_comm.senseService(SvcTypes.ST_SVC_TYPE_ATTRIBUTES);
        }
    }

    private void sendRequest(StorageRequest req) {
        try {
            NdrOutputStream out = new NdrOutputStream();
            req.writeToStream(out);
            byte[] request = out.toByteArray();
            // The message type is the request's op constant, VPCONFIG_STORAGE_GET or
            // VPCONFIG_STORAGE_SET.
            m_channel.sendMsg(req.m_type, request, false);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write is removed and answered at once with Integer.MIN_VALUE, so neither a
            // reply nor a timeout handles it again.
            m_sentRequests.remove(req.m_requestId);
            req.m_rc = Integer.MIN_VALUE;
            sendResponse(req);
        }
    }

    // For the checkTimeout feature, we are using this variable m_issueTime to
    // determine how
    // long this request has been in the sending queue.
    public void checkTimeout(int timeout) {
        // Iterates over a clone because expired entries are removed from m_sentRequests inside the
        // loop.
        Hashtable cloneHashTable = (Hashtable) m_sentRequests.clone();
        long currTime = System.currentTimeMillis();
        // Example: timeout 60000 and now 100000 give threshold 40000. A request issued at 30000
        // fails with Integer.MIN_VALUE, and one issued at 50000 is kept.
        long thresholdTime = currTime - timeout;

        Enumeration e = cloneHashTable.elements();
        while (e.hasMoreElements()) {
            StorageRequest request = (StorageRequest) e.nextElement();
            if (request.m_issueTime < thresholdTime) {
                request.m_rc = Integer.MIN_VALUE;
                sendResponse(request);

                // Remove the request from the request queue.

                m_sentRequests.remove(request.m_requestId);
            }
        }
    }

    /**
     * Routes by op type, so a GET yields STORAGE_QUERIED and a SET yields STORAGE_STORED. Other
     * types only print a message.
     */
    private void sendResponse(StorageRequest req) {
        switch (req.m_type) {
        case VPCONFIG_STORAGE_GET:
            sendOnGetResponse(req);
            break;
        case VPCONFIG_STORAGE_SET:
            sendOnSetResponse(req);
            break;
        default:
            System.err.println("StorageComp: Unhandled send response type" );
            
            break;
        }
    }

    /**
     * If the queue emptied while the channel was opening, the channel is closed straight away.
     */
    public void channelOpened(ChannelEvent ce) {
        if (m_waitingRequests.size() > 0) {
            sendWaitingRequests();
        }
        else
            destroyChannel();
    }

    public void channelClosed(ChannelEvent ce) {
        channelDestroyed(ce.getReason());
    }

    /**
     * Reached on both close and failed open. Every sent request fails with Integer.MIN_VALUE.
     * Without buffering, waiting requests get the close reason if it is the service-down code,
     * else Integer.MIN_VALUE.
     */
    private void channelDestroyed(int reason) {
        // Requires m_channel to still be set when this callback arrives.
        m_channel.removeChannelListener(this);
        this.m_channel = null;

        Enumeration e = m_sentRequests.elements();
        // Put failed status to all un-answered requests
        while (e.hasMoreElements()) {
            StorageRequest req = (StorageRequest) e.nextElement();
            req.m_rc = Integer.MIN_VALUE;
            sendResponse(req);
        }
        m_sentRequests.clear();

        int status = Integer.MIN_VALUE;
        if (reason == STError.ST_SERVICE_NONAVAIL) {
            status = STError.ST_SERVICE_NONAVAIL;
        }
        else {
            Debug.println("Storage Impl, Channel destroyed reason:" + reason);
        }
        // The buffering test sits in the loop condition. With buffering on, no waiting request is
        // answered, and all stay queued for the next channel.
        for (e = m_waitingRequests.elements(); !m_enableBuffering && e.hasMoreElements();) {
            StorageRequest req = (StorageRequest) e.nextElement();
            req.m_rc = status;
            sendResponse(req);
        }
        if (!m_enableBuffering)
            m_waitingRequests.removeAllElements();

        // After a service loss, a new probe is sent so that serviceAvailable can fire again when
        // the service returns.
        if (reason == STError.ST_SERVICE_NONAVAIL) {
            m_serviceUp = false;
            sendEvent(new StorageEvent(this, StorageEvent.STORAGE_SERVICE_UNAVAILABLE));
            if (isServerSupportingStorage()) {
                m_comm.senseService(SvcTypes.ST_SVC_TYPE_ATTRIBUTES);
            }
        }
    }

    /**
     * The server version packs the major number in the high 16 bits and the minor in the low 16.
     */
    private boolean isServerSupportingStorage() {
        boolean bStoreAv = false;
        // check the actual server version
        int _ver = m_comm.getLogin().getServerVersion(); // server
        short Major = (short) (_ver >> 16);
        short Minor = (short) (_ver & 0xffff);
        // Example: 0x001E0019 gives Major 30 and Minor 25, which qualifies. Version 30.24 does not
        // qualify, while 31.0 does.
        if (Major > 30
                || (Major == 30 && Minor >= 25)) {
            bStoreAv = true; // storage needs server version 30.25 or later
        }
        return bStoreAv;
    }

    /**
     * Only asserts that the channel and community services were found.
     */
    public void start() {
        Debug.stAssert(m_channelService != null);
        Debug.stAssert(m_comm != null);
    }

    /**
     * A SET result echoes the submitted attributes as its attribute list.
     */
    private void sendOnSetResponse(StorageRequest req) {
        sendEvent(new StorageEvent(this, StorageEvent.STORAGE_STORED,
                req.m_requestId, req.m_rc, req.m_data, req.m_stUser));
    }

    /**
     * Construct a list of the atttributes which have not been returned by an
     * STORAGE_GET
     * 
     * @param requested
     * @param returned
     * @return
     */
    private Vector generateDiffList(Vector requested, Vector returned) {
        // Entries in either list may be STAttribute or Integer and are compared by key. Example:
        // requested keys 1, 2, 3 against returned attributes with keys 1 and 3 give [2]. A null
        // returned list gives every requested entry.
        Vector result = new Vector();

        for (Enumeration e = requested.elements(); e.hasMoreElements();) {
            Object toCheck = e.nextElement();
            boolean inList = false;
            int key;
            if (toCheck instanceof STAttribute) {
                key = ((STAttribute) toCheck).getKey();
            }
            else
                key = ((Integer) toCheck).intValue();

            for (int i = 0; returned != null && i < returned.size(); i++) {
                Object colAttr = returned.elementAt(i);
                if (key == (colAttr instanceof STAttribute ? ((STAttribute) colAttr).getKey()
                        : ((Integer) colAttr).intValue())) {
                    inList = true;
                    break;
                }
            }

            if (!inList) {
                result.addElement(toCheck);
            }

        }
        return result;
    }

    /**
     * Each of the three op ids is marked consumed once handled. Other storage event ids pass
     * through without action.
     */
    public void processSTEvent(STEvent evt) {
        if (evt instanceof StorageEvent) {
            StorageEvent StorageEvt = (StorageEvent) evt;

            switch (StorageEvt.getId()) {
            case StorageEvent.STORAGE_SET:
                set(StorageEvt.m_requestId, StorageEvt.m_requestList, StorageEvt.getSTUser());
                StorageEvt.setConsumed(true);
                break;
            case StorageEvent.STORAGE_GET:
                get(StorageEvt.m_requestId, StorageEvt.m_requestList ,StorageEvt.getSTUser());
                StorageEvt.setConsumed(true);
                break;
            case StorageEvent.STORAGE_TIMEOUT:
                checkTimeout(StorageEvt.m_timeout);
                StorageEvt.setConsumed(true);
                break;
            }
        }
        else {
            super.processSTEvent(evt);
        }
    }

    public void channelOpenFailed(ChannelEvent ce) {
        channelDestroyed(ce.getReason());
    }

    public void channelMsgReceived(ChannelEvent ce) {
        Debug.println(4, "StorageImp.channelMsgReceived : ChannelEvent received");
        // Request has been handled, remove it from our internal queue
        NdrInputStream in = new NdrInputStream(ce.getData());
        StorageRequest req = null;
        try {
            // A reply starts with the request id. Ids not in m_sentRequests, such as ones already
            // timed out, are read and ignored.
            int reqId = in.readInt();
            req = (StorageRequest) m_sentRequests.remove(new Integer(
                    reqId));
            if (null != req) {
                req.readResponse(in);
                sendResponse(req);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A reply that fails to decode is still answered, with Integer.MIN_VALUE.
            if (req != null) {
                req.m_rc = Integer.MIN_VALUE;
                sendResponse(req);
            }
        }
        // close the channel if there are no more requests sent
        // out, or requests waiting to be sent.
        if (m_waitingRequests.isEmpty() && m_sentRequests.isEmpty()) {
            destroyChannel();
        }

    }

    /**
     * Binds services that were missing at construction. Each is taken only while its field is
     * still null, so a later component of the same type does not replace it.
     */
    public void componentLoaded(STCompApi comp) {
        if (null == m_comm) {
            if (comp instanceof CommunityService) {
                m_comm = ((CommunityService) comp);
                m_comm.addLoginListener(this);
                m_comm.addServiceListener(this);
                m_comm.senseService(SvcTypes.ST_SVC_TYPE_ATTRIBUTES);
            }
        }
        if (null == m_channelService) {
            if (comp instanceof ChannelService) {
                m_channelService = ((ChannelService) comp);
            }
        }
        if (null == m_otmService) {
            if (comp instanceof OneTimeMsgService) {
                m_otmService = ((OneTimeMsgService) comp);
                m_otmService.addOTMServiceListener(this);
            }
        }
    }

    private void createChannel() {
        // Callers must not create a second channel while one exists.
        Debug.stAssert(m_channel == null);

        m_channel = m_channelService.createChannel(
                SvcTypes.ST_SVC_TYPE_ATTRIBUTES, SvcTypes.ST_PROT_TYPE_ATTRIBUTES,
                SvcTypes.ST_PROT_VERSION_ATTRIBUTES, EncLevel.ENC_LEVEL_NONE, null,
                null);

        m_channel.addChannelListener(this);
        m_channel.open();
    }

    /**
     * Only the first ATTRIBUTES notice while the service is down has any effect. Buffered requests
     * get a fresh issue time, so time spent waiting for the service does not count toward the
     * timeout.
     */
    public void serviceAvailable(ServiceEvent se) {
        if (!m_serviceUp
                && se.getServiceType() == SvcTypes.ST_SVC_TYPE_ATTRIBUTES) {
            m_serviceUp = true;
            sendEvent(new StorageEvent(this, StorageEvent.STORAGE_SERVICE_AVAILABLE));

            if (m_waitingRequests.size() > 0) {
                createChannel();
                Enumeration e = m_waitingRequests.elements();
                while (e.hasMoreElements()) {
                    StorageRequest req = (StorageRequest) e.nextElement();
                    req.m_issueTime = System.currentTimeMillis();
                }
            }

        }
    }
}
