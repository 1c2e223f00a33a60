/*
 * Callbacks for storage results and service state: an attribute stored or queried, a request
 * failed, and the service becoming available or unavailable.
 */
package com.pelrara.sametime.storagesa;

public abstract interface StorageServiceListener {

    public abstract void attrStored(StorageEvent storageevent);

    public abstract void requestFailed(StorageEvent storageevent);

    public abstract void attrQueried(StorageEvent storageevent);

    public abstract void serviceAvailable(StorageEvent storageevent);

    public abstract void serviceUnavailable(StorageEvent storageevent);
}
