/*
 * Routes storage set and get events to per-server executers by first locating the target user
 * through the online directory service. processSTEvent takes each STORAGE_SET or STORAGE_GET event
 * and starts a locate with a StorageGateway listener. When the user is found, the gateway hands
 * the request to the executer for the user's server, created once per server id and cached, or to
 * the local executer when the id is null. A failed locate goes to the local executer unless
 * default locate is disabled, in which case a STORAGE_FAILED event is sent. Online directory
 * availability changes are re-sent as storage service events.
 */
package com.pelrara.sametime.storagesa;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STCompImpl;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.onlinedirectory.LocateEvent;
import com.pelrara.sametime.onlinedirectory.LocateListener;
import com.pelrara.sametime.onlinedirectory.Locator;
import com.pelrara.sametime.onlinedirectory.OnlineDirectoryService;
import com.pelrara.sametime.onlinedirectory.OnlineDirectoryServiceEvent;
import com.pelrara.sametime.onlinedirectory.OnlineDirectoryServiceListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class StorageImpl extends STCompImpl implements
        OnlineDirectoryServiceListener {

    /**
     * Executer built with a null server id, used when the located user has a null server id or
     * when a locate fails under the default behaviour.
     */
    StorageExecuter m_localExecuter;

    /**
     * Per-server executers keyed by STId, filled lazily by getExecuter and never removed.
     */
    private Hashtable m_executers = new Hashtable();

    private OnlineDirectoryService m_oldService;

    /**
     * Set by disableDefaultLocate and never cleared; each StorageGateway reads it when its locate
     * result arrives.
     */
    boolean m_defaultLocateDisabled = false;

    public void stop() {
        Debug.println(this + ": Stop Called.");
        m_localExecuter.stop();
        for (Enumeration e = m_executers.elements(); e.hasMoreElements();) {
            StorageExecuter executer = (StorageExecuter) e.nextElement();
            executer.stop();
        }
    }

    /**
     * Each request gets its own Locator and gateway, so the request id, keys and user travel with
     * the locate until its callback.
     */
    public void get(Integer requestId, Vector attrList, STUser memId) {
        Locator locator = m_oldService.createLocator();
        locator.addLocateListener(new StorageGateway(
                StorageEvent.STORAGE_GET, requestId, attrList, memId));
        locator.locateUser(memId);
    }

    public void set(Integer requestId, Vector attrList, STUser memId) {
        Locator locator = m_oldService.createLocator();
        locator.addLocateListener(new StorageGateway(
                StorageEvent.STORAGE_SET, requestId, attrList, memId));
        locator.locateUser(memId);
    }

    public String toString() {
        return "{SAStorageImpl}";
    }

    public StorageImpl(STSession sess) throws DuplicateObjectException {
        super(SAppStorageService.COMP_NAME, sess);
        m_oldService = (OnlineDirectoryService) sess
                .getCompApi("com.pelrara.sametime.onlinedirectory.OnlineDirectoryComp");
        if (m_oldService == null) {
            Debug
                    .println("Error in StorageSA unable to locate OnlienDirectoryService!");
            Debug.println("OnlineDirectoryService were probably not loaded");
            Debug.stAssert(false);
        } else {
            m_oldService.addOnlineDirectoryServiceListener(this);
        }
        m_localExecuter = new StorageExecuter(sess, null);
    }

    /**
     * A null id returns the local executer; otherwise the cache lookup uses STId equality and
     * hashing, and a miss creates and stores a new executer.
     */
    StorageExecuter getExecuter(final STId serverId) {
        if (serverId == null) {
            return m_localExecuter;
        }
        Object obj = m_executers.get(serverId);
        if (obj != null) {
            return (StorageExecuter) obj;
        }

        StorageExecuter executer = new StorageExecuter(getSession(), serverId);

        m_executers.put(serverId, executer);
        return executer;
    }

    public void disableDefaultLocate() {
        m_defaultLocateDisabled = true;
    }

    /**
     * The flag is copied to the executers that exist now; executers that getExecuter creates later
     * start with the field's initial value of false.
     */
    public void enableBuffering(boolean isBuffered) {
        m_localExecuter.m_enableBuffering = isBuffered;
        for (Enumeration e = m_executers.elements(); e.hasMoreElements();) {
            StorageExecuter executer = (StorageExecuter) e.nextElement();
            executer.m_enableBuffering = isBuffered;
        }
    }

    public void start() {
        Debug.println(this + ": Start Called.");
        m_localExecuter.start();
        for (Enumeration e = m_executers.elements(); e.hasMoreElements();) {
            StorageExecuter executer = (StorageExecuter) e.nextElement();
            executer.start();
        }
    }

    /**
     * Only request events are handled; result events such as STORAGE_QUERIED pass through the
     * switch untouched, and each handled event is marked consumed after it is handed on.
     */
    public void processSTEvent(STEvent eventObject) {
        if (eventObject instanceof StorageEvent) {
            StorageEvent storageEvent = (StorageEvent) eventObject;
            switch (storageEvent.getId()) {
            case StorageEvent.STORAGE_SET:
                set(storageEvent.m_requestId, storageEvent.m_requestList,
                        storageEvent.getSTUser());
                storageEvent.setConsumed(true);
                break;
            case StorageEvent.STORAGE_GET:
                get(storageEvent.m_requestId, storageEvent.m_requestList,
                        storageEvent.getSTUser());
                storageEvent.setConsumed(true);
                break;
            }
        } else {
            super.processSTEvent(eventObject);
        }
    }

    /**
     * The local executer always sees the component; the cached executers see it only when it was
     * not taken as the missing online directory service.
     */
    public void componentLoaded(STCompApi comp) {
        m_localExecuter.componentLoaded(comp);
        if (m_oldService == null && comp instanceof OnlineDirectoryService) {
            m_oldService = (OnlineDirectoryService) comp;
            m_oldService.addOnlineDirectoryServiceListener(this);
        } else {
            for (Enumeration e = m_executers.elements(); e.hasMoreElements();) {
                StorageExecuter executer = (StorageExecuter) e.nextElement();
                executer.componentLoaded(comp);
            }
        }

    }

    /**
     * Uses the constructor that sets no request id, so getRequestId returns null on this event
     * while getRequestResult returns the reason.
     */
    void sendFailedEvent(int reason) {
        sendEvent(new StorageEvent(this, StorageEvent.STORAGE_FAILED, reason));
    }

    public void serviceAvailable(OnlineDirectoryServiceEvent odsEvt) {
        sendEvent(new StorageEvent(this,
                StorageEvent.STORAGE_SERVICE_AVAILABLE));
    }

    public void serviceUnavailable(OnlineDirectoryServiceEvent odsEvt) {
        sendEvent(new StorageEvent(this,
                StorageEvent.STORAGE_SERVICE_UNAVAILABLE));
    }

    /**
     * Holds one pending request across the asynchronous locate and forwards it once the user's
     * server is known.
     */
    public class StorageGateway implements LocateListener {

        private Integer m_requestId;

        private STUser m_user;

        private Vector m_requestList;

        private int m_type;

        /**
         * Type values other than STORAGE_SET and STORAGE_GET are ignored.
         */
        void callExecuter(StorageExecuter executer) {
            switch (m_type) {
            case (StorageEvent.STORAGE_SET):
                executer.set(m_requestId, m_requestList, m_user);
                break;
            case (StorageEvent.STORAGE_GET):
                executer.get(m_requestId, m_requestList, m_user);
                break;
            }
        }

        public StorageGateway(int type, Integer requestId, Vector attrList,
                STUser memId) {
            m_requestId = requestId;
            m_user = memId;
            m_requestList = attrList;
            m_type = type;
        }

        /**
         * With default locate disabled the locate reason is reported as the failure; otherwise the
         * request runs on the local executer.
         */
        public void locateFailed(LocateEvent locEvt) {
            if (m_defaultLocateDisabled) {

                sendFailedEvent(locEvt.getReason());

            } else {
                callExecuter(m_localExecuter);

            }
        }

        public void userLocated(final LocateEvent locEvt) {
            STId serverId = locEvt.getLocatedUser().getServerId();

            /*
             * If the default locate behavior is disabled, then comp has to
             * check the server for storage
             */
            if (m_defaultLocateDisabled) {
                // With default locate disabled, a located user with a null or empty server id
                // cannot be routed and the request fails; otherwise getExecuter maps a null id to
                // the local executer.
                if (serverId == null
                        || serverId.getId().equalsIgnoreCase("")) {

                    sendFailedEvent(STError.ST_CONNECT_NO_HOME_SERVER);

                    return;
                }
            }
            callExecuter(getExecuter(serverId));
        }

        public void groupLocated(LocateEvent locEvt) {

        }

    }
}
