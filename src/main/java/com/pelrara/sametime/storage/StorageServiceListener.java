package com.pelrara.sametime.storage;

/**
 * Callback functions for notifying the applications of storage service events
 */
public interface StorageServiceListener {
    
    /**
     * Callback for STORAGE_SET
     * @param evt contains the result
     * @see StorageService#storeAttrList
     */
    void attrStored(StorageEvent evt);

    /**
     * Callback for notifying another client changed an attribute
     * @param evt contains information on changed attribute
     */
    void attrUpdated(StorageEvent evt);

    /**
     * Callback for STORAGE_GET
     * @param evt contains the result
     * @see StorageService#queryAttrList
     * 
     */
    void attrQueried(StorageEvent evt);

    /** 
     * Notification of Storage service being avaialable
     * @param evt the event
     */
    void serviceAvailable(StorageEvent evt);

    /** 
     * Notification of Storage service being not avaialble
     * @param evt the event
     */
    void serviceUnavailable(StorageEvent evt);
 }
