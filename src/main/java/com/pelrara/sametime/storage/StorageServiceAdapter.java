package com.pelrara.sametime.storage;

/**
 * Class that implements the StorageServiceListener and 
 * and has empty callback
 */
public class StorageServiceAdapter implements StorageServiceListener {
	
    /**
     * Extend this to override only the callbacks needed. The rest do nothing.
     */
    public void attrStored(StorageEvent evt) {}

    public void attrUpdated(StorageEvent evt ) {}

    public void attrQueried(StorageEvent evt) {}

    public void serviceAvailable(StorageEvent evt) {}

    public void serviceUnavailable(StorageEvent evt) {}
	}
