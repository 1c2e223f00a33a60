package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;

/**
 * The awareness service interface
 * 
 */
public interface AwarenessService extends STCompApi
{
	/**
	 * The fully qualified class name
	 */
	public static final String COMP_NAME = 
		"com.pelrara.sametime.awareness.AwarenessComp";

	/**
	 * The version string
	 */
	public static final String COMP_VERSION = "2.0.0";

	/**
	 *  searches the user's information. 
     * 
	 * 
	 * @param user user to look up
	 */
	public STUserStatus findUserStatus(STUser user);


	/**
	 * Allows a client to be notified about awareness events.
	 * 
	 * @param l the class that will be notified through the AwarenessService Events
	 */
	public void addAwarenessServiceListener(
		AwarenessServiceListener l);

	
	
	/** 
     * 
     * Ask if the Where Is Online service is currently available , it
     * is not guaranteed that the WIO will accept updates. it only
     * guarantees the connection to the server
     */
	public boolean isServiceAvailable();

	
	/**
     * Removes an AwarenessServiceListener ojbect that is currently
     * listening.
 	 *
     * @param l register listner to the WIO service
     */
	public void removeAwarenessServiceListener(
		AwarenessServiceListener l);

	/**
     * Allows a client to be notified about changes in its own
     * attributes.
     * 
     * @param l event listener
     */
    public void addMyAttributeListener(MyAttributeListener l);

    /**
     * 
     * @param l event listener
     */
    public void removeMyAttributeListener(MyAttributeListener l);

    /**
     * Requests the server to add a new extended attribute.
     * 
     * @param attribute new attribute
     * 
     */
    public void changeMyAttr(STExtendedAttribute attribute);

    /**
     * Counterpart of changeMyAttr: asks the server to remove the current user's extended attribute
     * with this id.
     */
    public void removeMyAttr(int attrId);

    
    /**
     * Creates a watch list. Objects to watch can be added or removed
     * later using methods on the WatchList object.
     * 
     * @return An working list
     */
	public WatchList createWatchList();


	// -------------------------------------------------------------------------
    // -- Attributes Related API
	// -------------------------------------------------------------------------


    /**
     * Allows component to set a filter on the type of
     * attributes to be received from other users.
     */
    public void setAttrFilter(int[] ids);


    /**
     * Allows component to add a new filter.
     * 
     * @param ids range of attributes
     */
    public void addToAttrFilter(int[] ids);

    /**
     * Allows component to remove elements from the filter.
     * 
     * @param ids range of attributes
     */
    public void removeFromAttrFilter(int[] ids);
    
}
