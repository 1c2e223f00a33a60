/*
 * Holds one watched object with its type code and two set-like Hashtables, one of watching session
 * ids and one of watching STGroups. The object stays tracked while either kind of watcher remains.
 * For users, it passes status and name updates on to the watched object. It writes itself to a
 * stream as type code then id.
 */
package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Dumpable;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class WioObject implements Dumpable {	
	private STWatchedObject m_watchedObject; 
	private short m_type;
	private Hashtable m_watchingSessions = new Hashtable();
	private Hashtable m_watchingGroups = new Hashtable();
	
	public void addWatch(Integer sessionId) {
		m_watchingSessions.put(sessionId, sessionId);		
	}

	public void addWatch(STGroup group) {
		m_watchingGroups.put(group, group);
	}

	public void dumpToStream(NdrOutputStream nos) throws IOException {
        nos.writeShort(m_type);
        m_watchedObject.getId().dump(nos);
	}

	public WioObject(STWatchedObject obj, short type) {
		m_watchedObject = obj;
		m_type = type;
	}
	public WioObject(STWatchedObject wo, STGroup group) {
		m_watchedObject = wo;
		// The type is derived from the object itself through a new factory rather than given by
		// the caller.
		m_type = new WatchedObjectsFactory().getType(wo);
		m_watchingGroups.put(group, group);
	}

	public Enumeration getWatchingGroups() {
		return m_watchingGroups.elements();
	}

	public boolean isWatchedBySession() {
		if (m_watchingSessions.isEmpty()) return false;
		else return true;
	}

	public void setStatus(short status, String note)
	{
	    // The millisecond clock is narrowed to int for the status time.
	    setStatus(new STUserStatus(status,(int)System.currentTimeMillis(), note));
	}

	/**
	 * Assumes the watched object is an STWatchedUser, so any other kind fails the cast.
	 */
	void setStatus(STUserStatus status) {
		((STWatchedUser)m_watchedObject).setStatus(status);
	}

	void setName(String name) {
		if(!name.equals(m_watchedObject.getName())) {
			if (m_watchedObject instanceof STUser){
				// Replaces the held object with a renamed copy that shares attributes and status,
				// so references obtained earlier from getWatchedObject keep the old name.
				m_watchedObject = ((STWatchedUser)m_watchedObject).changeName(name);
			}
		}
	}
	
	public Enumeration getWatchingSessions() {
		return m_watchingSessions.elements();
	}

	public STWatchedObject getWatchedObject() {
		return m_watchedObject;
	}

	public void removeWatch(Integer sessionId) {
		m_watchingSessions.remove(sessionId);
	}

	public void removeWatch(STGroup group) {
		m_watchingGroups.remove(group);
	}

	public boolean isWatched(Integer sessionId) {
		if(m_watchingSessions.get(sessionId) == null) return false; 
		else return true;
	}
	
	public boolean isWatched(Object groupId) {
		if(m_watchingGroups.get(groupId) == null) return false;
		else return true;
	}

	public boolean isWatched() {
		if(m_watchingSessions.isEmpty() && m_watchingGroups.isEmpty()) return false;
		else return true;
	}
}
