/*
 * Records which sessions watch one group, using a Hashtable as a set of session ids. It writes the
 * group to a stream as a type code followed by the group id.
 */
package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.util.Dumpable;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

class WioGroup implements Dumpable {
	/**
	 * Shared by every instance, and dumpToStream writes it ahead of the id.
	 */
	private static short m_type = 3;
	private STGroup m_stGroup;
	private Hashtable m_watchingSessions = new Hashtable();
	private Integer m_invisibleSessionId;

	public void setInvisibleSession(Integer invisibleSessionId) {
		m_invisibleSessionId = invisibleSessionId;
	}

	/**
	 * Key and value are the same id, so adding a session twice leaves one entry.
	 */
	public void addWatch(Integer sessionId) {
		m_watchingSessions.put(sessionId,sessionId);		
	}

	public void dumpToStream(NdrOutputStream nos) throws IOException {
        nos.writeShort(m_type);
        m_stGroup.getId().dump(nos);
	}
	
	public WioGroup(STGroup group) {
		m_stGroup = group;
	}

	public Enumeration getWatchingSessions() {
		return m_watchingSessions.elements();
	}

	public Integer getInvisibleSessionId() {
		return m_invisibleSessionId;
	}

	public STGroup getSTGroup() {
		return m_stGroup;
	}

	public void removeWatch(Integer sessionId) {
		m_watchingSessions.remove(sessionId);
	}

	public boolean isWatched(Integer sessionId) {
		if(m_watchingSessions.get(sessionId) == null) return false;
		else return true;
	}

	/**
	 * True while at least one session watches. WioEntityTable drops the group when this turns
	 * false.
	 */
	boolean isWatched() {
		if (m_watchingSessions.isEmpty()) return false;
		else return true;
	}
}
