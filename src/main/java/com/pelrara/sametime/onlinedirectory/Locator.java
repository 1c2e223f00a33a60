/*
 * Client handle for one-off locate requests. locateUser and locateGroup pass the target and this
 * Locator to OnlineDirectoryComp, which keys the request by a fresh id and later calls
 * userLocated, groupLocated or locateFailed here. Each of those sets this Locator as the event
 * source and hands the event to every LocateListener registered at that moment.
 */
package com.pelrara.sametime.onlinedirectory;

import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STUser;

import java.util.Enumeration;
import java.util.Vector;

public class Locator
{
    private OnlineDirectoryComp m_onlineDir;

    private Vector m_listenerList = new Vector();
public void locateGroup(STGroup group)
{
    m_onlineDir.locateGroup(group, this);
}
protected void userLocated(LocateEvent locateEvent)
{
    locateEvent.setSource(this);
    // Iterates a snapshot: listener changes replace m_listenerList with a modified clone under the
    // lock, so this unlocked loop never sees a half-changed list.
    Vector listenerList = m_listenerList;
    Enumeration listenerEnum = listenerList.elements();
    while(listenerEnum.hasMoreElements())
    {
        LocateListener listener = (LocateListener)listenerEnum.nextElement();
        listener.userLocated(locateEvent);
    }
}
public synchronized void removeLocateListener(LocateListener listener)
{
    Vector listeners = (Vector)m_listenerList.clone();
    listeners.removeElement(listener);
    m_listenerList = listeners;
}
protected void groupLocated(LocateEvent locateEvent)
{
    locateEvent.setSource(this);
    Vector listenerList = m_listenerList;
    Enumeration listenerEnum = listenerList.elements();
    while(listenerEnum.hasMoreElements())
    {
        LocateListener listener = (LocateListener)listenerEnum.nextElement();
        listener.groupLocated(locateEvent);
    }
}
protected void locateFailed(LocateEvent locateEvent)
{
    locateEvent.setSource(this);
    Vector listenerList = m_listenerList;
    Enumeration listenerEnum = listenerList.elements();
    while(listenerEnum.hasMoreElements())
    {
        LocateListener listener = (LocateListener)listenerEnum.nextElement();
        listener.locateFailed(locateEvent);
    }
}
/**
 * Protected, so callers get instances through createLocator.
 */
protected Locator(OnlineDirectoryComp onlineDir)
{
    m_onlineDir = onlineDir;
}
public void locateUser(STUser user)
{
    m_onlineDir.locateUser(user, this);
}
public synchronized void addLocateListener(LocateListener listener)
{
    Vector listeners = (Vector)m_listenerList.clone();
    listeners.addElement(listener);
    m_listenerList = listeners;
}
}
