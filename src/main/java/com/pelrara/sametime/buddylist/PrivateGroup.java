/*
 * Holds a named group of buddy-list users in a Vector, along with an id, a description and an
 * open/closed flag. addUser and removeUser keep the list free of duplicates by scanning it with
 * the users' own equals, and addUser creates the list if there is none yet. Two groups are equal
 * when both their name and their id match.
 */
package com.pelrara.sametime.buddylist;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A private version of a Group.
 */
public class PrivateGroup implements BLGroup
{
	private String m_name;
	private String m_id;
	private String m_desc;
	private Vector m_users;
	private boolean m_open = true;

	/**
	 * The users Vector is kept as given rather than copied, so later changes by the caller show up
	 * here; it may be null.
	 */
	public PrivateGroup(String id, String name, String desc, boolean open, Vector users) {
		m_id = id;
		m_name = name;
		m_desc = desc;
		m_open=open;
		m_users = users;
	}


	public String getName() {
		return m_name;
	}
	
	public void setName(String name) {
		m_name=name;
	}
	
	public String getDesc() {
		return m_desc;
	}
	
	/**
	 Get the id of this Contact Group, used for compares.
	 */
	public String getBLId() {
		return m_id;
	}
	
	public void setGroupOpenStatus(boolean open) {
		m_open=open;
	}
	
	public boolean getGroupOpenStatus() {
		return m_open;
	}
	
	/**
	 * Returns false when an equal user is already present. With a null list, a new Vector is
	 * created and the user is always added.
	 */
	public boolean addUser(BLUser user) 
	{
		boolean added = false;
		
		if(m_users != null)
		{
			boolean found = false;
			for (Enumeration e = m_users.elements() ; e.hasMoreElements(); ) 
			{
				BLUser tempUser = (BLUser)e.nextElement();
				if(user.equals(tempUser))
				{
					found = true;
					break;
				}
			}
			if(!found)
			{
				m_users.addElement(user);
				added = true;
			}
		}
		else
		{
			m_users = new Vector();
			m_users.addElement(user);
			added = true;
		}
		
		return added;
	}
	
	/**
	 * Only the first equal entry is removed. Breaking right after the removal stops the
	 * Enumeration from going on over a Vector that has just changed.
	 */
	public boolean removeUser(BLUser user) 
	{
		boolean removed = false;
		
		if(m_users != null)
		{
			for (Enumeration e = m_users.elements() ; e.hasMoreElements(); ) 
			{
				BLUser tempUser = (BLUser)e.nextElement();
				if(user.equals(tempUser))
				{
					m_users.removeElement(tempUser);
					removed = true;
					break;
				}
			}
		}
		
		return removed;
	}
	
	/**
	 * Returns the live list, not a copy; it is null if no users were ever set or added.
	 */
	public Vector getUsersInGroup() {
		return m_users;
	}
	
	public String toString() {
		return getName() + " " + "(" + getBLId() + ")";
	}
	
	/**
	 Return true if the name and id of the given group match the
	 name and id of this group
	 */
	public boolean equals(Object that) {
		boolean returnvalue = false;
		if (that instanceof PrivateGroup) {
			returnvalue =
			((PrivateGroup)that).getName().equals(getName()) && 
			((PrivateGroup)that).getBLId().equals(getBLId());
		}
		return returnvalue;
	}
}
