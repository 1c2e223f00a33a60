package com.pelrara.sametime.storage;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STAttribute;

import java.util.Vector;

/**
 * This interface describes StorageComp functionality
 */
public interface StorageService extends STCompApi {
    // the version of this component
    public final static String COMP_VERSION = "2.0.0";

    // this component name can be passed to sessions getCompApi functions.
    public final static String COMP_NAME =
	"com.pelrara.sametime.storage.StorageComp";
    
    void addStorageServiceListener(StorageServiceListener listener);

    void removeStorageServiceListener(StorageServiceListener listener);

    /**
     * Each request method returns the id that getRequestId reports on the matching result event.
     */
    Integer storeAttr(STAttribute attr);

    Integer storeAttrList(Vector attrList);

    Integer queryAttr(int attrKey);

    Integer queryAttrList(Vector attrKeyList);

    /**
     * When on, requests made while the service is down are queued instead of failing at once.
     */
    void enableBuffering(boolean buffering);

	}
