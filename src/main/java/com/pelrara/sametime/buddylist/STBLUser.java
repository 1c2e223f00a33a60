package com.pelrara.sametime.buddylist;

import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;

/**
 An ST User.
 */
public class STBLUser extends STUser implements BLUser {
	
	/**
	 Constructor.
	 */
	public STBLUser(STId id, String userName, String displayName, String nickName) {
		super(id,userName,displayName,nickName);
	}
	
	public STId getId() {
		return super.getId();
	}
	
	public String getBLId() {
		return super.getId().getId();
	}
	
	public String getName() {
		return super.getName();
	}
	
	public String getNickName() {
		return super.getNickName();
	}
	
	public String toString()
	{
		// Gives "name (id)", the same shape as both group classes.
		return getName() + " " + "(" + getBLId() + ")";
	}
	
	/**
	 Return true if the name and id of the given user match the
	 name and id of this user
	 */
	public boolean equals(Object that) {
		boolean returnvalue = false;
		// Needs another STBLUser with the same name and id. This decides duplicates in
		// PrivateGroup.addUser and removeUser.
		if (that instanceof STBLUser) {
			returnvalue =
			((STBLUser)that).getName().equals(getName()) &&
			((STBLUser)that).getBLId().equals(getBLId());
		}
		return returnvalue;
	}

}
