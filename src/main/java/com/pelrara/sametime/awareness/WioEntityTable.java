/*
 * Tracks, for the awareness service, which sessions and groups watch each object and which
 * sessions watch each group, in three tables keyed by object id, group id and session id. Watches
 * are added and removed per session or per group, and an object or group entry is dropped once
 * nothing watches it. Removing the last session watch on a group also strips that group from every
 * object. setUserStatus creates user entries on demand through the owning AwarenessImpl's object
 * factory.
 */
package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class WioEntityTable {
	private Hashtable m_objTable = new Hashtable();
	private Hashtable m_groupsTable = new Hashtable();
	private Hashtable m_sessionTable = new Hashtable();
	private AwarenessImpl m_wioImpl;
	/**
	 * Finds or creates the user's entry. When the group id is non-empty, it also records the group
	 * as a watcher and applies a non-blank name. It then stores the status. The group must already
	 * be in the group table, because getGroup's result is used unchecked.
	 */
	public WioObject setUserStatus(STId user, STId group, String userName, short status, String note) {
		WioObject wio= (WioObject)m_objTable.get(user);
		if(wio == null) {
			// type 2 denotes a user
			STWatchedObject watchedObject = m_wioImpl.m_objectFactory.getWatchedObject(2, user, userName, note);
			wio = new WioObject(watchedObject, (short) 2);
			m_objTable.put(user, wio);
		}
		if(!group.getId().equals("")) {
			WioGroup wioGroup = getGroup(group);
			wio.addWatch(wioGroup.getSTGroup());
			// setName may swap in a renamed copy of the watched object, while the table key stays
			// the user id.
			if(userName != null && userName.trim().length()>0) wio.setName(userName);
		}
		wio.setStatus(status, note);
		return wio;
	}
	
	/**
	 * When no session is left, the group's content is cleared before the group leaves the table,
	 * because clearGroupContent returns early for a group it cannot find. Returns null for an
	 * unknown group.
	 */
	public WioGroup removeGroupWatch(STGroup group, Integer sessionId) {
		WioGroup wioGroup = (WioGroup)m_groupsTable.get(group.getId());
		if(wioGroup != null) {
			wioGroup.removeWatch(sessionId);
			if (!wioGroup.isWatched()) {
				clearGroupContent(group);
				m_groupsTable.remove(group.getId());
			}
		}
		return wioGroup;
	}
	
	public void reset() {
		m_objTable.clear();
		m_groupsTable.clear();
		m_sessionTable.clear();
	}

	public void clearGroupContent(STGroup group) {
		WioGroup wg = (WioGroup)m_groupsTable.get(group.getId());
		if(wg == null) return;
	    // Iterates over a clone because entries are removed during the loop. An object is dropped
	    // only when neither a session nor another group still watches it.
	    for (Enumeration enu = ((Hashtable)m_objTable.clone()).elements(); enu.hasMoreElements();) {
	    	WioObject wo = ((WioObject)enu.nextElement());
	    	wo.removeWatch(group);
	    	if(!wo.isWatched()) m_objTable.remove(wo.getWatchedObject().getId());
		}	
	}

	/**
	 * Live enumeration over every watched object, not only users.
	 */
	public Enumeration getUsers() {
		return m_objTable.elements();
	}

	protected WioEntityTable(AwarenessImpl wioImpl) {
		m_wioImpl = wioImpl;
	}

	public WioGroup addGroupWatch(STGroup group, Integer sessionId) {
		WioGroup wioGroup = (WioGroup)m_groupsTable.get(group.getId());
		if(wioGroup == null) {
			wioGroup = new WioGroup(group);
			m_groupsTable.put(group.getId(), wioGroup);
		}
		wioGroup.addWatch(sessionId);
		return wioGroup;
	}

	public Enumeration getObjWatchingSessions(STId objectId) {
		WioObject wo = (WioObject)m_objTable.get(objectId);
		Enumeration en = null;
		if(wo != null)
			en = wo.getWatchingSessions();
		return en;
	}

	public Session getSession(Integer sessionId)	{
		return (Session)m_sessionTable.get(sessionId);
	}
	
	public boolean isSessionExists(Integer sessionId) {
		boolean isTrue = false;
		if(getSession(sessionId) != null) isTrue = true;
		return isTrue;	
	}

	public WioObject removeObjWatch(STObject watchedObject, Integer sessionId) {
		// Returns the entry even after it has been removed from the table, or null if the object
		// was never watched.
		WioObject wio = (WioObject)m_objTable.get(watchedObject.getId());
		if(wio != null) {
			wio.removeWatch(sessionId);
			if(!wio.isWatched()) m_objTable.remove(watchedObject.getId());				
		}
		return wio;
	}

	/**
	 * Returns null rather than an empty array when no object matches. Matching is by the STGroup
	 * itself, as stored by addWatch.
	 */
	public WioObject[] getUsersInGroups(STGroup group) {
		Vector vec = new Vector();
		WioObject[] woArray = null;
	    for (Enumeration enu = m_objTable.elements(); enu.hasMoreElements();) {
	    	WioObject wo = ((WioObject)enu.nextElement());
	    	if(wo.isWatched(group)) vec.addElement(wo);
		}
	    if(vec.size() > 0) {
	    	woArray = new WioObject[vec.size()];
	    	vec.copyInto((Object[])woArray);
	    }
	    return woArray;
	}

	public Vector sessionGroups(Integer sessionId) {
		Vector vec = new Vector();
		
	    for (Enumeration enu = getGroups(); enu.hasMoreElements();) {
	    	WioGroup wg = ((WioGroup)enu.nextElement());
	    	if(wg.isWatched(sessionId)) vec.addElement(wg.getSTGroup());
		}	
		return(vec);
	}
	
	public void removeSession(Integer sessionId) {
		m_sessionTable.remove(sessionId);
	}

	WioObject getObj(STId objectId) {
		return (WioObject)m_objTable.get(objectId);
	}

	public WioObject addObjWatch(STWatchedObject watchedObject, short objType, Integer sessionId) {
		// An existing entry is reused, so a repeated call keeps the first watched object and type
		// and only adds the session.
		WioObject wio = (WioObject)m_objTable.get(watchedObject.getId());
		if(wio == null) {
			wio = new WioObject(watchedObject, objType);
			m_objTable.put(watchedObject.getId(), wio);
		}
		wio.addWatch(sessionId);
		return wio;
	}

	public Enumeration getGroupWatchingSessions(STId groupId) {
		WioGroup wg = (WioGroup)m_groupsTable.get(groupId);
		if(wg == null) return null;
		else return wg.getWatchingSessions();
	}

	/**
	 * Sessions are not counted, so a table holding only sessions reports empty.
	 */
	boolean isEmpty() {
		if (m_objTable.isEmpty() && m_groupsTable.isEmpty()) return true;
		else return false;
	}

	WioGroup getGroup(STId group) {
		return (WioGroup)m_groupsTable.get(group);
	}

	public Vector sessionUsers(Integer sessionId) {
		Vector vec = new Vector();
		
	    for (Enumeration enu = getUsers(); enu.hasMoreElements();) {
	    	WioObject wo = ((WioObject)enu.nextElement());
	    	if(wo.isWatched(sessionId)) vec.addElement(wo.getWatchedObject());
		}	
		return(vec);
	}

	/**
	 * Groups come first, then only objects with a session watch. Objects held only through group
	 * membership are left out.
	 */
	public Vector getAllWatchedEntities() {
		Vector entities = new Vector();
	    for (Enumeration enu = m_groupsTable.elements(); enu.hasMoreElements();) {
	    	entities.addElement(enu.nextElement());
		}
	    for (Enumeration enu = m_objTable.elements(); enu.hasMoreElements();) {
	    	WioObject wo = (WioObject)enu.nextElement();
	    	if(wo.isWatchedBySession()) {
	    		entities.addElement(wo);
	    	}
		}
		return entities;
	}

	public Enumeration getGroups() {
		return m_groupsTable.elements();
	}

	/**
	 * A session with the same id replaces the earlier one.
	 */
	public void addSession(Session session) {
		m_sessionTable.put(session.getId(), session);
	}
}
