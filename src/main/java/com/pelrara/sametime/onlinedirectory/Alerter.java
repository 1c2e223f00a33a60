/*
 * Lets a client ask to be told when a user comes online. alertWhenOnline hands the request and
 * this Alerter to the owning OnlineDirectoryComp, which later calls userOnline or alertFailed.
 * Those stamp this Alerter as the event source and pass the event to each registered
 * AlertListener.
 */
package com.pelrara.sametime.onlinedirectory;

import com.pelrara.sametime.core.types.STUser;

import java.util.Enumeration;
import java.util.Vector;

public class Alerter
{
    public void alertWhenOnline(STUser user)
    {
        m_onlineDir.alertUser(user, this);
    }

protected void alertFailed(AlertEvent alertEvent)
{
    alertEvent.setSource(this);
    // Reads the list reference once. Add and remove swap in a new copy instead of changing this
    // one, so the loop runs over a fixed snapshot even if listeners change meanwhile.
    Vector listenerList = m_listenerList;
    Enumeration listenerEnum = listenerList.elements();
    while(listenerEnum.hasMoreElements())
    {
        AlertListener listener = (AlertListener)listenerEnum.nextElement();
        listener.alertFailed(alertEvent);
    }
}
protected Alerter(OnlineDirectoryComp onlineDir)
{
    m_onlineDir = onlineDir;
}
protected void userOnline(AlertEvent alertEvent)
{
    alertEvent.setSource(this);
    Vector listenerList = m_listenerList;
    Enumeration listenerEnum = listenerList.elements();
    while(listenerEnum.hasMoreElements())
    {
        AlertListener listener = (AlertListener)listenerEnum.nextElement();
        listener.userOnline(alertEvent);
    }
}
    private OnlineDirectoryComp m_onlineDir;
    private Vector m_listenerList = new Vector();

public synchronized void addAlertListener(AlertListener listener)
{
    Vector listeners = (Vector)m_listenerList.clone();
    listeners.addElement(listener);
    m_listenerList = listeners;
}

public synchronized void removeAlertListener(AlertListener listener)
{
    Vector listeners = (Vector)m_listenerList.clone();
    listeners.removeElement(listener);
    m_listenerList = listeners;
}
}
