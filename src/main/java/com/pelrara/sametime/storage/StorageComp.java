/*
 * Gives applications a request API for storing and querying server-held attributes. Each store or
 * query call wraps its input in a Vector, tags it with a fresh request id, and sends it as a
 * STORAGE_SET or STORAGE_GET event. StorageImpl, built in the constructor on the same session and
 * under the same name, acts on those ids. Result and status events that come back through
 * processSTEvent are passed to every registered listener by event id. The returned id lets a
 * caller match a later result through getRequestId.
 */
package com.pelrara.sametime.storage;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STCompPart;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Vector;

public class StorageComp extends STComp implements StorageService {
    private StorageImpl m_impl = null;

    /**
     * Replaced wholesale on each add or remove rather than changed in place. An enumeration taken
     * in dispatchEvent therefore keeps seeing the list as it was when dispatch began.
     */
    private Vector m_storageListeners = new Vector();

    /**
     * Milliseconds; sent with each timeout check as the age after which a sent request is failed.
     */
    private int m_timeout = 60000; // default timeout is 60 secs

    private TimeoutThread m_timeoutThread;

    public Integer storeAttr(STAttribute attr) {
	Vector attrList = new Vector(1);
	attrList.addElement(attr);
	return storeAttrList(attrList);
    }

    public Integer queryAttrList(Vector attrList) {

	Integer reqId = STCompPart.getUniqueId();
	StorageEvent publishEvent = new StorageEvent(this,
						     attrList,
						     StorageEvent.STORAGE_GET,
						     reqId,
						     null);

	Debug.println(4, "StorageComp.queryAttrList : Send Event");
	sendEvent(publishEvent);

	return reqId;
    }
    protected void stop() {}

    public StorageComp(STSession parent) throws DuplicateObjectException {
	super("com.pelrara.sametime.storage.StorageComp", parent);
	m_impl = new StorageImpl(parent);

	parent.registerComponent(this.getName(), this);
    }

    /**
     * Ids with no listener callback, such as the internal op ids, fall to the default branch and
     * are ignored.
     */
    private void dispatchEvent(StorageEvent evt) {
	Enumeration e = m_storageListeners.elements();
	
	while (e.hasMoreElements()) {
	    StorageServiceListener listener = (StorageServiceListener)e.
						 nextElement();
			
	    switch (evt.getId()) {
	    case StorageEvent.STORAGE_STORED: {
		listener.attrStored(evt);
		break;
	    }
				
	    case StorageEvent.STORAGE_QUERIED: {
		listener.attrQueried(evt);
		break;
	    }
	    case StorageEvent.STORAGE_ATTRIB_UPDATED: {
		listener.attrUpdated(evt);
		break;
	    }
	    case StorageEvent.STORAGE_SERVICE_UNAVAILABLE: {
		listener.serviceUnavailable(evt);
		break;
	    }
	    case StorageEvent.STORAGE_SERVICE_AVAILABLE: {
		listener.serviceAvailable(evt);
		break;
	    }
	    default: {
		break;
	    }
	    }
	}
    }

    /**
     * Copy-on-write: clone, change the copy, then swap the reference. A Vector keeps duplicates,
     * so adding a listener twice makes it run twice per event.
     */
    public synchronized void addStorageServiceListener(StorageServiceListener listener) {
	Vector newVector = (Vector) m_storageListeners.clone();
	newVector.addElement(listener);
	m_storageListeners = newVector;
    }

    public Integer storeAttrList(Vector attrList) {
	
	Integer reqId = STCompPart.getUniqueId();
	StorageEvent publishEvent = new StorageEvent(this,
						     attrList,
						     StorageEvent.STORAGE_SET,
						     reqId,
						     null);

	Debug.println(4, "StorageComp.storeAttrList : Send Event");
	sendEvent(publishEvent);

	return reqId;
    }
    /**
     * Called by TimeoutThread. The event carries m_timeout so StorageImpl.checkTimeout can fail
     * sent requests older than that many milliseconds.
     */
    void checkTimeout() {
	StorageEvent timeoutEvent = new StorageEvent(this, StorageEvent.STORAGE_TIMEOUT);
	timeoutEvent.m_timeout = this.m_timeout;
	sendEvent(timeoutEvent);
    }

    /**
     * Writes StorageImpl's flag directly. While it is on, requests made while the service is down
     * stay queued instead of failing at once.
     */
    public void enableBuffering(boolean buffering) {
	m_impl.m_enableBuffering = buffering;
    }
    protected void start() {}

    public Integer queryAttr(int attrKey) {
	Vector attrList = new Vector(1);
	attrList.addElement(new Integer(attrKey));
	return queryAttrList(attrList);
    }
    public synchronized void removeStorageServiceListener(StorageServiceListener listener) {
	Vector newVector = (Vector) m_storageListeners.clone();
	newVector.removeElement(listener);
	m_storageListeners = newVector;
    }
    /**
     * Storage events are handled here and return before reaching the superclass handler.
     */
    protected void processSTEvent(STEvent evt) {
	    
	if (evt instanceof StorageEvent) {
	    dispatchEvent((StorageEvent) evt);
	    return;
	}

	super.processSTEvent(evt);
    }
}
