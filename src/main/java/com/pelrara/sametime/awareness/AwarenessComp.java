/*
 * Acts as the session's awareness component: public calls for watch lists, one's own attributes
 * and attribute filters become StatusEvent or AttributeEvent objects handed to sendEvent, while
 * incoming events arrive through processSTEvent and are routed by type. Status and per-list
 * attribute events go to the WatchList whose Integer id matches in m_watchLists, results of
 * changing or removing one's own attributes go to MyAttributeListener objects, and service
 * availability events go to AwarenessServiceListener objects. A WatchList made by createWatchList
 * is in the table before any event for it is routed, and destroyList drops it. Status lookups and
 * availability checks are delegated to AwarenessImpl.
 */
package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STCompPart;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AwarenessComp extends STComp implements AwarenessService {

	/**
	 * Listener Vectors are replaced, never changed in place, by the synchronized add and remove
	 * methods, so a dispatch loop keeps enumerating the snapshot it started with.
	 */
	private Vector m_serviceListeners;
	private Vector m_GAListeners;
	private AwarenessImpl m_impl;
	/**
	 * Maps each list's Integer id to its WatchList; only ids present here get status and per-list
	 * attribute events routed.
	 */
	private Hashtable m_watchLists;

	protected void stop() {
		Debug.println(this + " Stopped");
	}

	public com.pelrara.sametime.core.types.STUserStatus findUserStatus(com.pelrara.sametime.core.types.STUser stuser) {
		return m_impl.findUserStatus(stuser);
	}

 	/**
 	 * DESTROY_LIST is sent first and the entry removed afterwards, so any later status event for
 	 * this id finds no list and is dropped by processStatusEvent.
 	 */
 	protected void destroyList(java.lang.Integer listId) {
		sendEvent(new StatusEvent(this, StatusEvent.DESTROY_LIST, listId));
		m_watchLists.remove(listId);
	}

 	protected void getAttributeContent(java.lang.Integer listId, STObject object, int id) {
		sendEvent(new AttributeEvent(this, AttributeEvent.GET_CONTENT, object, id, listId.intValue()));
	}

	protected void processStatusEvent(StatusEvent statusevent) {
		WatchList watchlist = (WatchList) m_watchLists.get(statusevent.getListId());
		if (watchlist != null)
			watchlist.dispatchStatusEvent(statusevent);
	}

	protected void processAttributeEvent(AttributeEvent attributeevent) {
		// Change, removal and query results for a watched object go to the matching WatchList,
		// outcomes of this user's own attribute changes go to the MyAttributeListener objects, and
		// any other id is ignored.
		switch (attributeevent.getId()) {
			case AttributeEvent.ATTRIB_CHANGED:
			case AttributeEvent.ATTRIB_REMOVED:
			case AttributeEvent.QUERY_CONTENT_FAILED:
			case AttributeEvent.QUERY_CONTENT_SUCCESS: {
				WatchList watchlist = (WatchList) m_watchLists.get(attributeevent.getListId());
				if (watchlist != null) {
					watchlist.dispatchAttrEvent(attributeevent);
					break;
				}
				break;
			}
			case AttributeEvent.CHANGE_FAILED:
			case AttributeEvent.CHANGE_SUCCESS:
			case AttributeEvent.REMOVE_SUCCESS:
			case AttributeEvent.REMOVE_FAILED:
				dispatchMyAttrEvent(attributeevent);
				break;
		}
	}

	public AwarenessComp(STSession stsession) throws DuplicateObjectException {
		super("com.pelrara.sametime.awareness.AwarenessComp", stsession);
		m_serviceListeners = new Vector();
		m_GAListeners = new Vector();
		m_impl = null;
		m_watchLists = new Hashtable();
		m_impl = new AwarenessImpl(stsession);
		// Registration comes last, after m_impl and the tables exist, so the component is complete
		// when the session can reach it.
		stsession.registerComponent(getName(), this);
	}

	public synchronized void removeAwarenessServiceListener(AwarenessServiceListener awarenessservicelistener) {
		// Copy, edit and swap leaves the old Vector intact for any enumeration in progress;
		// removing an absent listener leaves the copy unchanged.
		Vector vector = (Vector) m_serviceListeners.clone();
		vector.removeElement(awarenessservicelistener);
		m_serviceListeners = vector;
	}

	public void addToAttrFilter(int attrKeys[]) {
		sendEvent(new AttributeEvent(this, AttributeEvent.ADD_TO_FILTER, attrKeys));
	}

	public void changeMyAttr(STExtendedAttribute stextendedattribute) {
		sendEvent(new AttributeEvent(this, AttributeEvent.SET_ATTRIB, stextendedattribute));
	}

	protected void resetList(java.lang.Integer listId) {
		sendEvent(new StatusEvent(this, StatusEvent.RESET_LIST, listId));
	}

	protected void stopWatch(java.lang.Integer listId, STObject objects[]) {
		sendEvent(new StatusEvent(this, StatusEvent.UNWATCH_OBJECTS, listId, objects));
	}

	public WatchList createWatchList() {
		// The id from STCompPart.getUniqueId becomes both the WatchList's key here and the list id
		// carried by its events.
		Integer listId = STCompPart.getUniqueId();
		WatchList watchlist = new WatchList(this, listId);
		// The list is stored before CREATE_LIST is sent so events coming back for this id can
		// already find it.
		m_watchLists.put(listId, watchlist);
		sendEvent(new StatusEvent(this, StatusEvent.CREATE_LIST, listId));
		return watchlist;
	}

	private void dispatchMyAttrEvent(AttributeEvent attributeevent) {
		// Iterates whichever Vector m_GAListeners held when the loop started; each listener gets
		// the one callback matching the event id.
		for (Enumeration enumeration = m_GAListeners.elements(); enumeration.hasMoreElements();) {
			MyAttributeListener myattributelistener = (MyAttributeListener) enumeration.nextElement();
			switch (attributeevent.getId()) {
				case AttributeEvent.CHANGE_FAILED:
					myattributelistener.changeMyAttrFailed(attributeevent);
					break;
				case AttributeEvent.REMOVE_FAILED:
					myattributelistener.removeMyAttrFailed(attributeevent);
					break;
				case AttributeEvent.CHANGE_SUCCESS:
					myattributelistener.myAttrChanged(attributeevent);
					break;
				case AttributeEvent.REMOVE_SUCCESS:
					myattributelistener.myAttrRemoved(attributeevent);
					break;
			}
		}
	}

	public boolean isServiceAvailable() {
		return m_impl.isServiceAvailable();
	}

	protected void start() {
		Debug.println(this + " Started");
	}

	public synchronized void addAwarenessServiceListener(AwarenessServiceListener awarenessservicelistener) {
		Vector vector = (Vector) m_serviceListeners.clone();
		vector.addElement(awarenessservicelistener);
		m_serviceListeners = vector;
	}

	public void removeMyAttr(int attrKey) {
		sendEvent(new AttributeEvent(this, AttributeEvent.REMOVE_ATTRIB, attrKey));
	}

	public synchronized void removeMyAttributeListener(MyAttributeListener myattributelistener) {
		Vector vector = (Vector) m_GAListeners.clone();
		vector.removeElement(myattributelistener);
		m_GAListeners = vector;
	}

	protected void watchObjects(java.lang.Integer listId, STObject objects[]) {
		sendEvent(new StatusEvent(this, StatusEvent.WATCH_OBJECTS, listId, objects));
	}

	public void setAttrFilter(int attrKeys[]) {
		sendEvent(new AttributeEvent(this, AttributeEvent.SET_FILTER, attrKeys));
	}

	public void removeFromAttrFilter(int attrKeys[]) {
		sendEvent(new AttributeEvent(this, AttributeEvent.REMOVE_FROM_FILTER, attrKeys));
	}

	public synchronized void addMyAttributeListener(MyAttributeListener myattributelistener) {
		Vector vector = (Vector) m_GAListeners.clone();
		vector.addElement(myattributelistener);
		m_GAListeners = vector;
	}

	/**
	 * Routes by event class; anything that is not a status, attribute or awareness service event
	 * goes to the superclass.
	 */
	protected void processSTEvent(STEvent steventobject) {
		if (steventobject instanceof StatusEvent) {
			processStatusEvent((StatusEvent) steventobject);
		} else if (steventobject instanceof AttributeEvent) {
			processAttributeEvent((AttributeEvent) steventobject);
		} else if (steventobject instanceof AwarenessServiceEvent) {
			processServiceEvent((AwarenessServiceEvent) steventobject);
		} else {
			super.processSTEvent(steventobject);
		}
	}

	protected void processServiceEvent(com.pelrara.sametime.awareness.AwarenessServiceEvent awarenessserviceevent) {
		// Each service listener receives serviceAvailable or serviceUnavailable according to the
		// event id; events with any other id reach no listener.
		for (Enumeration enumeration = m_serviceListeners.elements(); enumeration.hasMoreElements();) {
			AwarenessServiceListener awarenessservicelistener = (AwarenessServiceListener) enumeration.nextElement();
			switch (awarenessserviceevent.getId()) {
				case -2147483644:
					awarenessservicelistener.serviceAvailable(awarenessserviceevent);
					break;
				case -2147483643:
					awarenessservicelistener.serviceUnavailable(awarenessserviceevent);
					break;
			}
		}

	}

}
