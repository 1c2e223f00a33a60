/*
 * Session component that tracks outstanding locate requests and online alerts and routes the
 * replies back to the Locator or Alerter that asked. locateUser and locateGroup file a request
 * under a unique id in m_requestedLocates plus a user or group table, then send a request event.
 * alertUser groups Alerters per user id in m_userWatchers and sends ALERT_USER. processSTEvent
 * dispatches incoming events by class and id to handlers that look up and remove the matching
 * entries, while a single LOCATE_FAILED fails and clears every pending request and watcher.
 */
package com.pelrara.sametime.onlinedirectory;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STCompPart;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OnlineDirectoryComp
    extends STComp
    implements OnlineDirectoryService
{
    // RequestId -> caller's Locator table
    private Hashtable m_requestedLocates = new Hashtable();

    /**
     * Request id to the STUser or STGroup being located. locateUser fills only the first and
     * locateGroup only the second, which is how locateFailed tells user requests from group
     * requests.
     */
    private Hashtable m_userLocateTable = new Hashtable();
    private Hashtable m_groupsLocateTable = new Hashtable();

    /**
     * User id to the UserWatchers holding the Alerters waiting on that user.
     */
    private Hashtable m_userWatchers = new Hashtable();


    private OnlineDirectoryImpl m_impl = null;

    public OnlineDirectoryComp(STSession session)
        throws DuplicateObjectException
    {
        super(COMP_NAME, session);
        // The impl is built before registration; isServiceAvailable reads its state.
        m_impl = new OnlineDirectoryImpl(session);
        session.registerComponent(getName(), this);
    }
protected void locateFailed(LocateEvent locateFailedEvent)
{
    // Every pending request is failed here, not only one. The same event object is reused for each
    // Locator, so user and group are reset first to keep a previous request's value off it. An id
    // with neither a user nor a group is skipped but still cleared below.
    Enumeration requests = m_requestedLocates.keys();
    while(requests.hasMoreElements())
    {
        Integer requestId = (Integer)requests.nextElement();
        Locator locator = (Locator)m_requestedLocates.get(requestId);
        STUser user = (STUser)m_userLocateTable.get(requestId);
        locateFailedEvent.setUser(null);
        locateFailedEvent.setGroup(null);
        if(user != null)
            locateFailedEvent.setUser(user);
        else
        {
            STGroup group = (STGroup)m_groupsLocateTable.get(requestId);
            if(group != null)
                locateFailedEvent.setGroup(group);
            else
                continue;
        }

        locator.locateFailed(locateFailedEvent);
    }
    m_requestedLocates.clear();
    m_userLocateTable.clear();
    m_groupsLocateTable.clear();

    // Watchers get a separate ALERT_FAILED event carrying the same reason. The whole watcher table
    // is then dropped, so an Alerter has to call alertWhenOnline again to keep watching.
    AlertEvent alertFailedEvent = new AlertEvent(this, AlertEvent.ALERT_FAILED,
        locateFailedEvent.getReason());

    Enumeration watchersEnum = m_userWatchers.elements();
    while(watchersEnum.hasMoreElements())
    {
        UserWatchers userWatchers = (UserWatchers)watchersEnum.nextElement();
        userWatchers.alertFailed(alertFailedEvent);
    }
    m_userWatchers.clear();

}
public Locator createLocator()
{
    return new Locator(this);
}

public synchronized void addOnlineDirectoryServiceListener(
    OnlineDirectoryServiceListener listener)
{
    Vector listeners = (Vector)m_oldServiceListeners.clone();
    listeners.addElement(listener);
    m_oldServiceListeners = listeners;
    // A listener added while the service is already up gets SERVICE_AVAILABLE at once, since the
    // earlier broadcast happened before it joined.
    if(isServiceAvailable())
        listener.serviceAvailable(new OnlineDirectoryServiceEvent(this, OnlineDirectoryServiceEvent.SERVICE_AVAILABLE));
}
void locateGroup(STGroup group, Locator locator)
{
    // Both tables are filled before sendEvent so the reply, matched by request id, finds the
    // caller and the group.
    Integer requestId = STCompPart.getUniqueId();
    m_requestedLocates.put(requestId, locator);
    m_groupsLocateTable.put(requestId, group);

    this.sendEvent(new LocateEvent(this, LocateEvent.LOCATE_GROUP, requestId,
        group));
}
protected void processLocateEvent(LocateEvent locateEvent)
{
    // Request ids such as LOCATE_USER match no case and are left unconsumed.
    switch(locateEvent.getId())
    {

    case LocateEvent.USER_LOCATED:
        userLocated(locateEvent);
        locateEvent.setConsumed(true);
        break;
    case LocateEvent.GROUP_LOCATED:
        groupLocated(locateEvent);
        locateEvent.setConsumed(true);
        break;
    case LocateEvent.LOCATE_FAILED:
        locateFailed(locateEvent);
        locateEvent.setConsumed(true);
        break;
    }
}
protected void processAlertEvent(AlertEvent alertEvent)
{
    switch(alertEvent.getId())
    {
    case AlertEvent.USER_ONLINE:
        userOnline(alertEvent);
        alertEvent.setConsumed(true);
        break;
    }

}
public synchronized void removeOnlineDirectoryServiceListener(
    OnlineDirectoryServiceListener listener)
{
    Vector listeners = (Vector)m_oldServiceListeners.clone();
    listeners.removeElement(listener);
    m_oldServiceListeners = listeners;
}
protected void processOldEvent(OnlineDirectoryServiceEvent onlineDirectoryEvent)
{
    switch(onlineDirectoryEvent.getId())
    {
    // service available
    case OnlineDirectoryServiceEvent.SERVICE_AVAILABLE:
        serviceUp(onlineDirectoryEvent);
        onlineDirectoryEvent.setConsumed(true);
        break;
    // service unavailable
    case OnlineDirectoryServiceEvent.SERVICE_UNAVAILABLE:
        serviceDown(onlineDirectoryEvent);
        onlineDirectoryEvent.setConsumed(true);
        break;
    }
}
void userOnline(AlertEvent alertEvent)
{
    STId userId = alertEvent.getLocatedUser().getUserId();
    // Using remove rather than get makes each watch one-shot: after the first online reply for a
    // user, later replies for that id are only logged.
    UserWatchers userWatchers = (UserWatchers)m_userWatchers.remove(userId);
    if(userWatchers == null)
    {
        Debug.println("OLD: Got an alert response on an unknown user");
        return;
    }
    userWatchers.userOnline(alertEvent);
}
protected void serviceUp(
    OnlineDirectoryServiceEvent onlineDirectoryEvent)
{
    Vector listenerList = m_oldServiceListeners;
    Enumeration listenerEnum = listenerList.elements();
    while(listenerEnum.hasMoreElements())
    {
        OnlineDirectoryServiceListener listener = (OnlineDirectoryServiceListener)listenerEnum.nextElement();
        listener.serviceAvailable(onlineDirectoryEvent);
    }
}
protected void serviceDown(OnlineDirectoryServiceEvent onlineDirectoryEvent)
{
    Vector listenerList = m_oldServiceListeners;
    Enumeration listenerEnum = listenerList.elements();
    while(listenerEnum.hasMoreElements())
    {
        OnlineDirectoryServiceListener listener =
            (OnlineDirectoryServiceListener)listenerEnum.nextElement();
        listener.serviceUnavailable(onlineDirectoryEvent);
    }
}
public boolean isServiceAvailable()
{
    return (m_impl.isServiceUp());
}
protected void stop()
{
   Debug.println(this + " Stopped");
}
protected void start()
{
   Debug.println(this + " Started");
}
void alertUser(STUser user, Alerter alerter)
{

    // Repeated calls for the same user id add to one UserWatchers, and each call sends a fresh
    // ALERT_USER request even when the user was already watched.
    UserWatchers userWatchers = (UserWatchers)m_userWatchers.get(user.getId());
    if(userWatchers == null)
    {
        userWatchers = new UserWatchers(user);
    }
    userWatchers.addAlerter(alerter);
    m_userWatchers.put(user.getId(), userWatchers);
    AlertEvent alertEvent = new AlertEvent(this, AlertEvent.ALERT_USER, user);
    this.sendEvent(alertEvent);
}
public Alerter createAlerter()
{
    return new Alerter(this);
}
protected void locateUser(STUser user, Locator locator)
{
    Integer requestId = STCompPart.getUniqueId();
    m_requestedLocates.put(requestId, locator);
    m_userLocateTable.put(requestId, user);

    this.sendEvent(new LocateEvent(this, LocateEvent.LOCATE_USER, requestId,
        user));
}
protected void processSTEvent(STEvent event)
{
    // Dispatch is by class first, so AlertEvent.USER_ONLINE and LocateEvent.USER_LOCATED, which
    // share a value, never reach the wrong switch; only other classes go to super.
    if(event instanceof LocateEvent)
    {
        processLocateEvent((LocateEvent)event);
        return;
    }
    if(event instanceof AlertEvent)
    {
        processAlertEvent((AlertEvent)event);
        return;
    }
    if(event instanceof OnlineDirectoryServiceEvent)
    {
        processOldEvent((OnlineDirectoryServiceEvent)event);
        return;
    }

    super.processSTEvent(event);
}
protected void userLocated(LocateEvent userLocated)
{
    // Inject user into the event
    Integer requestId = userLocated.getRequestId();
    // Removing from both tables makes a request id resolve once. The stored user is put back on
    // the reply so listeners see what was asked for.
    STUser user = (STUser)m_userLocateTable.remove(requestId);
    userLocated.setUser(user);
    Locator caller = (Locator)m_requestedLocates.remove(requestId);
    caller.userLocated(userLocated);
}
protected void groupLocated(LocateEvent groupLocatedEvent)
{
    // Inject group into the event
    Integer requestId = groupLocatedEvent.getRequestId();
    STGroup group = (STGroup)m_groupsLocateTable.remove(requestId);
    groupLocatedEvent.setGroup(group);
    Locator caller = (Locator)m_requestedLocates.remove(requestId);
    caller.groupLocated(groupLocatedEvent);
}
    private Vector m_oldServiceListeners = new Vector();
}
