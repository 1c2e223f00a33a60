package com.pelrara.sametime.buddylist;

import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STId;

/**
 An ST Group.
 */
public class PublicGroup extends STGroup implements BLGroup  {
	/**
	 * Kept only here; STGroup is built from the id, name and description alone.
	 */
	private boolean m_open = true;
	
	/**
	 Constructor.
	 */
	public PublicGroup(STId id, String name, String desc, boolean open) {
		super(id, name, desc);
		m_open=open;
	}
	
	public String getDesc() {
		return super.getDesc();
	}
	
	/**
	 Get the id of this Contact Group, used for compares.
	 */
	public String getBLId() {
		return super.getId().getId();
	}
	
	public String getName() {
		return super.getName();
	}
	
	public void setGroupOpenStatus(boolean open) {
		m_open=open;
	}
	
	public boolean getGroupOpenStatus() {
		return m_open;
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
		// Only another PublicGroup can match, on both name and id; a PrivateGroup never does.
		if (that instanceof PublicGroup) {
			returnvalue =
			((PublicGroup)that).getName().equals(getName()) && 
			((PublicGroup)that).getBLId().equals(getBLId());
		}
		return returnvalue;
	}

}
