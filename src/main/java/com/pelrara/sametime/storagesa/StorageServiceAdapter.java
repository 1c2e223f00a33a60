/*
 * No-op implementation of StorageServiceListener, so subclasses override only the callbacks they
 * need; attrUpdated is an extra empty method that the listener interface does not declare.
 */
package com.pelrara.sametime.storagesa;

public class StorageServiceAdapter
        implements StorageServiceListener {

    public StorageServiceAdapter() {
    }

    public void attrStored(StorageEvent storageevent) {
    }

    public void requestFailed(StorageEvent storageevent) {
    }

    public void attrUpdated(StorageEvent storageevent) {
    }

    public void attrQueried(StorageEvent storageevent) {
    }

    public void serviceAvailable(StorageEvent storageevent) {
    }

    public void serviceUnavailable(StorageEvent storageevent) {
    }
}
