package com.pelrara.sametime.storagesa;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STUser;

import java.util.Vector;

/**
 * The Storage Component is for persistent data storage on server. It allows
 * attributes associated with a user to be stored on the server and later retrieved.
 */
public interface SAppStorageService extends STCompApi {
    // Component name
    public static final String COMP_NAME = "com.pelrara.sametime.storagesa.SAppStorageComp";

    /**
     * SAppStorageComp component version.
     */
    public static final String COMP_VERSION = "2.0.0";

    /**
     * Stores the given STAttribute object for the specified user.
     * @param user
     * <br>The STUser object associated with this method.
     * @param sttr
     * <br>The STAttribute object to store.
     * @return
     * <br>The method returns a store request id, that can be used to identify the <i>storeAttrList</i> request's corresponding StorageEvent callback.
     */
    public Integer storeAttr(STUser user, STAttribute sttr);

    /**
     * Remove a StorageServiceListener from this object.
     * @param ssl
     * <br>The StorageServiceListener to remove.
     */
    public abstract void removeStorageServiceListener(StorageServiceListener ssl);

    /**
     * Retrieves a list of STAttribute objects for specified user.
     * @param user
     * <br>The STUser object associated with this method.
     * @param v
     * <br>A Vector of attribute keys.
     * @return
     * <br>The method returns a query request id.
     */
    public abstract Integer queryAttrList(STUser user, Vector v);

    /**
     * Assigns a StorageServiceListener to this component.
     * @param ssl
     * <br>The StorageServiceListener to assign to this object.
     */
    public abstract void addStorageServiceListener(StorageServiceListener ssl);

    /**
     * Stores a list of STAttribute objects for specified user.
     * @param user
     * <br>The STUser object associated with this method.
     * @param vector
     * <br>A Vector of STAttribute objects to store for the specified user.
     * @return
     * <br>The method returns a store request id, that can be used to identify the storeAttrList request's corresponding StorageEvent callback.
     */
    public Integer storeAttrList(STUser user, Vector vector);

    /**
     * Disable the default storage execution. Storage operations for a user must be handled by
     * his server. Locating a user will give his serverId which will be used by SAppStorageSA
     * to determine his server and execute storage on it. If the user is not located SAppStorage
     * will execute storage operation locally(default behaviour). If the default behaviour
     * is disabled then a non-located user will fail the storage operation with reason -2147483093
     */
    public void disableDefaultLocate();

    /**
     * Enable server side buffering. If set to true, the StorageComp tries to buffer as many requests as possible even if there's no connection to the server. After the connection is made, the buffered requests are sent to the server.
     * <br>If set to false, a storageService request will fail if there's no connection to the server. Default value is false.
     * @param isBuffered
     * <br>set to true to make server-side buffer.
     */
    public void enableBuffering(boolean isBuffered);

    /**
     * Retrieves a STAttribute object for specified user.
     * @param user
     * <br>The STUser object associated with this method.
     * @param i
     * <br>The key of the attribute to query.
     * @return 
     * <br>The method returns a query request id.
     */
    public Integer queryAttr(STUser user, int i);
}
