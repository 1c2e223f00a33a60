package com.pelrara.sametime.storagesa;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STCompPart;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STUser;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements <b>SAppStorageService</b> interface
 */
public class SAppStorageComp extends STComp implements SAppStorageService {

    /** Implementation object */
    private StorageImpl m_impl = null;

    /**
     * List of <i>StorageServiceListeners</i>
     */
    private Vector m_storageListeners = new Vector();

    /**
     * Enable server side buffering.
     * <p>If set to true, the StorageComp tries to buffer as many requests as possible even if there's no connection to the server. After the connection is made, the buffered requests are sent to the server.
     * <p>If set to false, a storageService request will fail if there's no connection to the server. Default value is false.
     * @param isBuffered set to true to make server-side buffer.
     */
    public void enableBuffering(boolean isBuffered) {
        m_impl.enableBuffering(isBuffered);
    }

    // @see SAppStorageService
    public void disableDefaultLocate() {
        m_impl.disableDefaultLocate();
    }

    // @see SAppStorageService
    public Integer storeAttr(STUser user, STAttribute sttr) {
        Vector attrList = new Vector(1);
        // A single attribute takes the list path, so it yields one STORAGE_STORED or failure
        // result under one request id.
        attrList.addElement(sttr);
        return storeAttrList(user, attrList);
    }

    // From SAppStorageService
    public synchronized void removeStorageServiceListener(StorageServiceListener ssl) {
        // The list is replaced rather than changed in place, so a dispatch already enumerating the
        // old Vector is not disturbed when a listener adds or removes listeners from inside a
        // callback. Removing a listener that is not registered leaves the list as it was.
        Vector temp = (Vector) m_storageListeners.clone();
        temp.removeElement(ssl);
        m_storageListeners = temp;
    }

    // From STComp
    protected void stop() {
    }

    // @see SAppStorageService
    public Integer queryAttrList(STUser user, Vector attrKeys) {
        // The id exists before the event is sent, so the caller holds it before any result can
        // arrive and can match it against StorageEvent.getRequestId.
        Integer id = STCompPart.getUniqueId();
        sendEvent(new StorageEvent(this, attrKeys, StorageEvent.STORAGE_GET, id, user));
        return id;
    }

    /**
     * Create a new SAppStorageComp component.
     * @param sess
     * <br>The STSession component that this component belongs to.
     * @exception com.pelrara.sametime.core.comparch.DuplicateObjectException
     * Thrown if only one SAppStorageComp object is allowed in an STSession
     * object, and the STSession object already contains one.
     * <br>If a derived class that allows multiple SAppStorageComp objects in a
     * STSession object, this exception will be thrown only if another object
     * by the same name is found in the same STSession object.
     */
    public SAppStorageComp(STSession sess) throws DuplicateObjectException {
        super(SAppStorageService.COMP_NAME, sess);

        // The implementation is created before registration, because every public method
        // dereferences m_impl.
        m_impl = new StorageImpl(sess);
        sess.registerComponent(getName(), this);
    }

    /**
     * Deliver all incoming SAppStorage events to SAppStorageListeners that
     * subscribe to them.
     * @param stre
     * <br>A STEvent subclass object representing the event data.
     */
    private void dispatchEvent(StorageEvent stre) {
        // Walks the list as it was when dispatch began. A listener added during a callback first
        // sees the next event. Ids other than the five result types, including STORAGE_SET and
        // STORAGE_GET, reach no listener.
        for (Enumeration e = m_storageListeners.elements();
                e.hasMoreElements();) {
            StorageServiceListener ssl = (StorageServiceListener) e
                    .nextElement();
            switch (stre.getId()) {

            // received when attribute were stored
            case StorageEvent.STORAGE_STORED:
                ssl.attrStored(stre);
                break;

            // Received when attribute were retrieved
            case StorageEvent.STORAGE_QUERIED:
                ssl.attrQueried(stre);
                break;

            // received when a storage request has failed
            case StorageEvent.STORAGE_FAILED:
                ssl.requestFailed(stre);
                break;

            // received on unavailability of a storage service
            case StorageEvent.STORAGE_SERVICE_UNAVAILABLE:
                ssl.serviceUnavailable(stre);
                break;

            // received on availability of a storage service
            case StorageEvent.STORAGE_SERVICE_AVAILABLE:
                ssl.serviceAvailable(stre);
                break;

            default:
                break;
            }
        }
    }

    // From SAppStorageService
    public synchronized void addStorageServiceListener(StorageServiceListener ssl) {

        // Same copy-on-write rule as removal. Duplicates are not filtered, so a listener added
        // twice is called twice for each event.
        Vector temp = (Vector) m_storageListeners.clone();
        temp.addElement(ssl);
        m_storageListeners = temp;
    }

    // @see SAppStorageService
    public Integer storeAttrList(STUser user, Vector attrlst) {
        Integer id = STCompPart.getUniqueId();
        sendEvent(new StorageEvent(this, attrlst, StorageEvent.STORAGE_SET, id, user));
        return id;
    }

    // From STComp
    protected void start() {
    }

    // @see SAppStorageService
    public Integer queryAttr(STUser user, int key) {
        Vector attrlst = new Vector(1);
        // Query keys travel as Integer objects, and StorageExecuter.generateDiffList reads any
        // non-STAttribute element as an Integer.
        attrlst.addElement(new Integer(key));
        return queryAttrList(user, attrlst);
    }

    // From STComp
    protected void processSTEvent(STEvent evt) {
        if (evt instanceof StorageEvent) {
            dispatchEvent((StorageEvent) evt);
        } else {
            super.processSTEvent(evt);
        }
    }
}
