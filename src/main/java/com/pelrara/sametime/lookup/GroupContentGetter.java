/*
 * Gives callers a handle for group-content queries. queryGroupContent hands the group to the
 * lookup component, which later calls back groupContentQueried or queryGroupContentFailed on the
 * same getter. Those methods make this getter the event's source and fan the event out to every
 * registered listener.
 */
package com.pelrara.sametime.lookup;

import com.pelrara.sametime.core.types.STGroup;

import java.util.Enumeration;
import java.util.Vector;

public class GroupContentGetter {

	protected GroupContentGetter(LookupComp lookup) {
		m_listenerList = new Vector();
		m_lookup = lookup;
	}

	/**
	 * Copy-on-write: the vector is replaced rather than changed, so a dispatch loop already
	 * enumerating the old vector is not disturbed by a listener being added or removed meanwhile.
	 */
	public synchronized void addGroupContentListener(GroupContentListener listener) {
		Vector vector = (Vector) m_listenerList.clone();
		vector.addElement(listener);
		m_listenerList = vector;
	}

	public synchronized void removeGroupContentListener(
	                                       GroupContentListener listener) {
		Vector vector = (Vector) m_listenerList.clone();
		vector.removeElement(listener);
		m_listenerList = vector;
	}

	public void queryGroupContent(STGroup group) {
		m_lookup.getGroupContent(group, this);
	}

	protected void groupContentQueried(GroupContentEvent event) {
		event.setSource(this);
		for (Enumeration enumeration = m_listenerList.elements(); enumeration
		                 						.hasMoreElements(); ((GroupContentListener) enumeration.nextElement())
			.groupContentQueried(event))
			;
	}

	protected void queryGroupContentFailed(
			GroupContentEvent event) {
		event.setSource(this);
		for (Enumeration enumeration = m_listenerList.elements(); enumeration
		                 						.hasMoreElements(); ((GroupContentListener) enumeration.nextElement())
			.queryGroupContentFailed(event))
			;
	}

	private Vector m_listenerList;
	private LookupComp m_lookup;
}
