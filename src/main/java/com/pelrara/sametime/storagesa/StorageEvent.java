package com.pelrara.sametime.storagesa;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STUser;

import java.util.Vector;

/**
 * The <b>StorageEvent</b> class is contained within a STEvent when
 * delivered to Storage listeners. The
 * {@link StorageServiceListener StorageServiceListener}
 * classes which subscribe to storage events can inspect the <b>StorageEvent</b>
 * object to retrieve information contained therein. 
 */
public final class StorageEvent extends STEvent {

    /** 
     * Set an attribute in storage.
     */
    final static int STORAGE_SET = 1;

    /**
     * Get an attribute from storage.
     */
    final static int STORAGE_GET = 2;

    /**
     * STORAGE_STORED, STORAGE_QUERIED, STORAGE_FAILED, STORAGE_SERVICE_UNAVAILABLE and STORAGE_SERVICE_AVAILABLE are actually event types, not flags.
     *<UL>
     *<LI>STORAGE_STORED: Generated as a result of a SAppStorageService.storeAttrList() request.
     *<LI>STORAGE_QUERIED: Generated as a result of a SAppStorageService.queryAttrList request.
     *<LI>STORAGE_FAILED: Generated when a request fails.
     *<LI>STORAGE_SERVICE_UNAVAILABLE: Generated when the storage service becomes unavailable.
     *<LI>STORAGE_SERVICE_AVAILABLE: Generated when the storage service becomes available.
     *</UL>
     */
    static public final int STORAGE_STORED = 101;

    /**
     * STORAGE_STORED, STORAGE_QUERIED, STORAGE_FAILED, STORAGE_SERVICE_UNAVAILABLE and STORAGE_SERVICE_AVAILABLE are actually event types, not flags.
     * <UL>
     * <LI>STORAGE_STORED: Generated as a result of a SAppStorageService.storeAttrList() request.
     * <LI>STORAGE_QUERIED: Generated as a result of a SAppStorageService.queryAttrList request.
     * <LI>STORAGE_FAILED: Generated when a request fails.
     * <LI>STORAGE_SERVICE_UNAVAILABLE: Generated when the storage service becomes unavailable.
     * <LI>STORAGE_SERVICE_AVAILABLE: Generated when the storage service becomes available.
     *</UL>
     */
    static public final int STORAGE_QUERIED = 102;

    /**
     * STORAGE_STORED, STORAGE_QUERIED, STORAGE_FAILED, STORAGE_SERVICE_UNAVAILABLE and STORAGE_SERVICE_AVAILABLE are actually event types, not flags.
     * <UL>
     * <LI>STORAGE_STORED: Generated as a result of a SAppStorageService.storeAttrList() request.
     * <LI>STORAGE_QUERIED: Generated as a result of a SAppStorageService.queryAttrList request.
     * <LI>STORAGE_FAILED: Generated when a request fails.
     * <LI>STORAGE_SERVICE_UNAVAILABLE: Generated when the storage service becomes unavailable.
     * <LI>STORAGE_SERVICE_AVAILABLE: Generated when the storage service becomes available.
     * </UL>
     */
    static public final int STORAGE_FAILED = 103;

    /**
     * STORAGE_STORED, STORAGE_QUERIED, STORAGE_FAILED, STORAGE_SERVICE_UNAVAILABLE and STORAGE_SERVICE_AVAILABLE are actually event types, not flags.
     * <UL>
     * <LI>STORAGE_STORED: Generated as a result of a SAppStorageService.storeAttrList() request.
     * <LI>STORAGE_QUERIED: Generated as a result of a SAppStorageService.queryAttrList request.
     * <LI>STORAGE_FAILED: Generated when a request fails.
     * <LI>STORAGE_SERVICE_UNAVAILABLE: Generated when the storage service becomes unavailable.
     * <LI>STORAGE_SERVICE_AVAILABLE: Generated when the storage service becomes available.
     * </UL>
     */
    static public final int STORAGE_SERVICE_UNAVAILABLE = 104;

    /**
     * STORAGE_STORED, STORAGE_QUERIED, STORAGE_FAILED, STORAGE_SERVICE_UNAVAILABLE and STORAGE_SERVICE_AVAILABLE are actually event types, not flags.
     * <UL>
     * <LI>STORAGE_STORED: Generated as a result of a SAppStorageService.storeAttrList() request.
     * <LI>STORAGE_QUERIED: Generated as a result of a SAppStorageService.queryAttrList request.
     * <LI>STORAGE_FAILED: Generated when a request fails.
     * <LI>STORAGE_SERVICE_UNAVAILABLE: Generated when the storage service becomes unavailable.
     * <LI>STORAGE_SERVICE_AVAILABLE: Generated when the storage service becomes available.
     * </UL>
     */
    static public final int STORAGE_SERVICE_AVAILABLE = 105;

    /**
     * The request identifier.
     * @see #getRequestId
     */
    Integer m_requestId;

    /**
     * The list of attributes or attribute keys given in the queryAttrList and storeAttrList method calls.
     */
    Vector m_requestList;

    /**
     * List of STAttribute objects returned by a query, or stored by a store request.
     * @see #getAttrList
     */
    Vector m_AttrList;

    /**
     * The list of keys for storing which failed.
     * @see #getFailedAttrKeys
     */
    Vector m_failedList;

    /**
     * The Request result
     *
     */
    int m_rc;

    /**
     * The STUser object associated with this method.
     */
    STUser m_stUser;

    /**
     * Returns the request identifier.
     */
    public Integer getRequestId() {
        return m_requestId;
    }

    /**
     * Return the STUser object associated with this method.
     */
    public STUser getSTUser() {
        return m_stUser;
    }

    /**
     * Returns the list of the given keys for storing, which failed to execute.
     * @return
     * <br>A Vector of keys to store.
     */
    public Vector getFailedAttrKeys() {
        // Null for store results, and for a query whose result was 0.
        return m_failedList;
    }

    /**
     * Used for service availability events: request id -1, result 0, and no attributes or user.
     */
    StorageEvent(Object src, int id) {
        super(src, id);

        m_requestId = new Integer(-1);
    }

    /**
     * Only m_rc is set. getRequestId therefore returns null for STORAGE_FAILED events built this
     * way, such as those from StorageImpl.sendFailedEvent, and getSTUser also returns null.
     */
    StorageEvent(Object src, int id, int rc) {
        super(src, id);

        m_rc = rc;
    }

    // Create an event for query or store
    StorageEvent(Object src, Vector attrList, int type, Integer id,
            STUser memId) {

        // The event id is the request type, STORAGE_SET (1) or STORAGE_GET (2).
        // StorageImpl.processSTEvent picks these up, and listener dispatch ignores them.
        super(src, type);

        this.m_requestId = id;
        // Read directly by StorageImpl.processSTEvent. It holds STAttribute objects for a set and
        // Integer keys for a get.
        this.m_requestList = attrList;
        this.m_stUser = memId;
        // Any other type only prints a warning. The event is still built and carries the given
        // fields.
        if (type == STORAGE_GET || type == STORAGE_SET) {
            return;
        } else {
            System.err.println("Wrong event id !! "+this);
        }
    }

    /**
     * Creates an event which will be sent to Listener with the result of a query
     *
     * @param src
     * @param id
     * @param requestId
     * @param result
     * @param attrList
     * @param failedList
     * @param memId
     */
    StorageEvent(Object src, int id, Integer requestId, int result,
            Vector attrList, Vector failedList, STUser memId) {
        // Query results. For result 0 failedList is null. For 17 both lists are set. For any other
        // code attrList is null and failedList holds every requested key.
        super(src, id);

        this.m_requestId = requestId;
        this.m_rc = result;
        this.m_AttrList = attrList;
        this.m_failedList = failedList;
        this.m_stUser = memId;
    }

    /**
     * Store results. attrList is the list that was submitted, not a list confirmed back, and the
     * failed list stays null.
     */
    StorageEvent(Object src, int id, Integer requestId, int result,
            Vector attrList, STUser memId) {
        super(src, id);

        this.m_requestId = requestId;
        this.m_rc = result;
        this.m_AttrList = attrList;
        this.m_stUser = memId;
    }

    /**
     * Returns the result of the requested operation
     * @return
     * <br>0 if the operation was successful, otherwise an error code.
     */
    public int getRequestResult() {
        // Events built without a result code report 0.
        return m_rc;
    }

    /**
     * Returns a Vector of STAttribute objects
     * @return
     * <br>A Vector of STAttribute objects containing the query result, or the stored attributes for store.
     */
    public Vector getAttrList() {
        // Null when a query failed outright, and for availability or failure events.
        return m_AttrList;
    }
}
