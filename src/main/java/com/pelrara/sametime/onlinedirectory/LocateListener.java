/*
 * Callbacks a Locator fans each located user, located group or failure out to.
 */
package com.pelrara.sametime.onlinedirectory;

public interface LocateListener
{
    public void userLocated(LocateEvent alertEvent);
    public void groupLocated(LocateEvent alertEvent);
    public void locateFailed(LocateEvent alertEvent);
}
