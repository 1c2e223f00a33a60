/*
 * Carries storage requests toward StorageImpl and their results back to listeners. Ids 1 to 3 are
 * internal operations, and ids 101 to 105 are the results and status changes that listeners
 * receive. Which fields are filled depends on the constructor used; the rest stay null or zero.
 */
package com.pelrara.sametime.storage;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STUser;

import java.util.Vector;

/**
 * Represents an event raised by the StorageComp
 * @see StorageComp
 */
public final class StorageEvent extends STEvent {
    // Basic op types
    static final int STORAGE_SET = 1;

    static final int STORAGE_GET = 2;

    static final int STORAGE_TIMEOUT = 3;

    // Storage event types
    public static final int STORAGE_STORED = 101;

    public static final int STORAGE_QUERIED = 102;

    public static final int STORAGE_SERVICE_UNAVAILABLE = 103;

    public static final int STORAGE_SERVICE_AVAILABLE = 104;

    public static final int STORAGE_ATTRIB_UPDATED = 105;

    /**
     * Id assigned by StorageComp to a request; -1 for events not tied to one.
     */
    Integer m_requestId;

    /**
     * Input keys or attributes of a SET or GET. Results go in m_AttrList instead.
     */
    Vector m_requestList;

    Vector m_AttrList;

    /**
     * For STORAGE_QUERIED, the requested entries that did not come back.
     */
    Vector m_failedList;

    int m_rc;

    int m_timeout;

    int[] m_updatedAttribList;

    STUser m_stUser;

    /**
     * Returns the request ID
     **/
    public Integer getRequestId() {
	return m_requestId;
    }


    public STUser getSTUser () { 
	return m_stUser;
    }

    public int[] getUpdatedKeys() { return m_updatedAttribList;}
    public Vector getFailedAttrKeys() {return m_failedList;}

    /**
     * Used for timeout, availability and attribute-update events, which carry no request.
     */
    StorageEvent(Object source, int id) {
	super(source, id);
	m_requestId = new Integer(-1);
    }

    StorageEvent(Object source, Vector attrList, int type, 
		 Integer reqId, STUser user) {
	super(source, type);
	m_requestId = reqId;

	m_requestList = attrList;
	m_stUser = user;

	// Only SET and GET are expected here. Any other type is reported on standard error, but the
	// event is still built.
	if ( type == STORAGE_GET || type == STORAGE_SET) {
	}
	else {
	    System.err.println("Wrong event id !! " + this);
	}
    }

    StorageEvent(Object source, int id, Integer reqId, int rc, 
		 Vector attrList, Vector failedList, STUser user) {
	super(source, id);
	m_requestId = reqId;
	m_rc = rc;
	m_AttrList = attrList;
	m_failedList = failedList;
	m_stUser = user;
    }

    StorageEvent(Object source, int id, Integer reqId, int rc, 
		 Vector attrList, STUser user) {
	super(source, id);
	m_requestId = reqId;
	m_rc = rc;
	m_AttrList = attrList;
	m_stUser = user;
    }

    /**
     * Returns the result code of the request
     **/
    public int getRequestResult() {
	return m_rc;
    }

    /**
     * Returns the list of attributes of the request
     **/
    public Vector getAttrList() {
	return m_AttrList;
    }
}
