package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;

import java.util.Hashtable;

/**
 * A public class STWatchedUser represents a Sametime watch-able user.
 */

public class STWatchedUser extends STUser implements STWatchedObject
{

	/**
	* Attributes
	*
	* The attributes associated with a STWatchedObject.
	*/
   private Hashtable m_attributes = new Hashtable(); 
   
   /**
    * Status
    *
    * The current status of this watched user.
    */
   protected STUserStatus m_status; 
   
   /**
    * m_stGroup
    *
    * The STGroup associated with this user.
    */
  protected STGroup m_stGroup;

/**
 * STWatchedUser
 *
 * Constructs the object with given id, name, and desc.
 * Do not call directly!
 */
   protected STWatchedUser(STId id, String name, String desc)
   {
		super(id, name, desc);
   }

/**
 * getAttributes
 *
 * Returns the attributes associated with this watched object.
 */

   public Hashtable getAttributes()
   {
		// The live table is returned, so changes made by the caller affect this user directly.
		return(m_attributes);
   }

/**
 * setAttributes
 *
 * The attributes instance variable is set but no notification is made
 * to the clients for this objects AttributeListeners.
 */

   protected void setAttributes(Hashtable attributes)
   {
		// The given table is stored as is, so later changes to it show through getAttributes.
		m_attributes = attributes;
   }

   public STUserStatus getStatus()
   {
  	return m_status;
   }

   protected void setStatus(STUserStatus status)
   {
  	m_status = status;
   }


   /**
    * Returns a copy of this STWatchedUser with the given user name,
    * sharing its attributes and status.
    */
   protected STWatchedUser changeName( String name)
   {
	   STWatchedUser newUser = new STWatchedUser(getId(), name, getDesc());
	
	   // The attribute table is shared, not copied, so attribute changes on either user show on
	   // both.
	   newUser.m_attributes = m_attributes;
	   newUser.m_status = m_status;
	   return newUser;
   }

   public STGroup getGroup()
   {
  	return m_stGroup;
   }

   protected void setGroup( STGroup group)
   {
  	m_stGroup = group;
   }

	public Object clone() {
	   	STWatchedUser newObject = null;
	   	try {
	   		newObject = (STWatchedUser) super.clone();
	   		if (m_attributes != null) {
	   			// The attribute table is copied so the clone's attribute edits stay separate;
	   			// status and group remain shared references.
	   			newObject.m_attributes = (Hashtable) m_attributes.clone();
	   		}
	   	} catch (CloneNotSupportedException e) {
	   		e.printStackTrace();
	   	}
	   	return newObject;
	}
}
