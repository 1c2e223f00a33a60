/*
 * Represents a user present in a place and section, and hands attribute, text and data operations
 * to a PlaceMemberImpl keyed by the place id. The constructor attaches an adapter so that the
 * impl's callbacks come back to the protected methods here. Each of those methods points the
 * event's source at this object and passes the event to every UserInPlaceListener. The listener
 * Vector is copy-on-write, so a dispatch loop walks the list as it was when the loop began. Adding
 * a listener sends a REQUEST_SNAPSHOT event. A FIRE_SNAPSHOT event arriving through
 * processPlacesEvent replays the current attributes to the listener that event names.
 */
package com.pelrara.sametime.places;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUserInstance;

import java.util.Enumeration;
import java.util.Vector;

public class UserInPlace extends STUserInstance implements PlaceMember{

	/**
	 * Values for m_userVersion; the constructor stores the value it is given and getUserVersion
	 * returns it unchanged.
	 */
	public static final int USER_VERSION_UNKNOWN = 0;
	public static final int USER_VERSION_EXTERNAL = 1;
	public static final int USER_VERSION_15 = 2;
	public static final int USER_VERSION_WATSON = 4;

	//NOTES All instances of PlaceMemberEvent passed to the UserInPlaceListener have the 'source' attribute set to the instance of UserInPlace
	
	protected PlaceMemberImpl m_impl;
	/**
	 * Its getPlaceId also keys the PlaceMemberImpl, so the constructor needs a non-null place.
	 */
	protected Place m_place;
	protected Section m_section;
	protected int m_userVersion;
	
	/**
	 * The Vector is never changed in place: add and remove build a clone and swap it in under the
	 * object lock.
	 */
	protected Vector m_usersListeners = new Vector();
	
	public Integer getMemberId() {
		return m_impl.getMemberId();
	}
	
	public Place getPlace () {
		return m_place;
	}
	
    /**
     * Only ll receives the replay, not the other listeners; each attribute goes out as an
     * ATTR_CHANGED event, and if the member has no attributes nothing is sent.
     */
    protected void sendSnapshot(PlaceMemberListener ll) {
        for (Enumeration e = m_impl.getAttributes(); e.hasMoreElements(); ) {
            STExtendedAttribute attr = (STExtendedAttribute) e.nextElement();
            // report each current attribute as a changed attribute
            PlaceMemberEvent ev = new PlaceMemberEvent(this, PlaceMemberEvent.ATTR_CHANGED, attr);
			ll.attributeChanged(ev);
        }		
	}
	
	public void changeAttribute(STExtendedAttribute attribute){
		m_impl.changeAttribute(attribute);		
	}
	
	/**
	 * The same event object goes to each listener in turn, so a listener that changes it affects
	 * the listeners called after it.
	 */
	protected void removeAttributeFailed(PlaceMemberEvent ev) {
        ev.setSource(this);
        for (Enumeration e = m_usersListeners.elements(); e.hasMoreElements(); ) {
            ((UserInPlaceListener)e.nextElement()).removeAttributeFailed(ev);
        }				
	}
	
	public void removeAttribute(int type) {
		m_impl.removeAttribute(type);
	}
	
	protected UserInPlace (STSession session, Integer memberId, Place place, Section section, STId id, String fullname, STLoginId loginId, short capabilities, int userVersion) {
		// Only loginId, capabilities, id and fullname come from the caller; the other
		// STUserInstance arguments are an empty string, null and an STServer built from empty
		// strings.
		super(loginId, capabilities, id, fullname, "",  null, new STServer(new STId("",""),"",""));
		m_place = place;
		m_section = section;
		m_userVersion = userVersion;
		// The impl must exist before addPlaceMemberListener runs, because that method registers on
		// m_impl.
		m_impl = new PlaceMemberImpl(session, place.getPlaceId(), memberId);
		addPlaceMemberListener();        
	}
	
	public synchronized void removeUserInPlaceListener(UserInPlaceListener ll) {
        // Removing a listener that is not present leaves the copy equal to the old list; loops
        // already running keep the old Vector.
        Vector newListeners = (Vector)this.m_usersListeners.clone();
        newListeners.removeElement(ll);
        this.m_usersListeners = newListeners;
	}

	public Enumeration getAttributes () {
		return m_impl.getAttributes();
	}

	public void sendData (int type, byte[] data) {		
		m_impl.sendData(type,data);
	}
    
    /**
     * Events that are not PlaceMemberEvents are ignored, and FIRE_SNAPSHOT is handled here without
     * being passed on to the impl.
     */
    public void processPlacesEvent (PlacesEvent ev) {
        if (ev instanceof PlaceMemberEvent) {
            PlaceMemberEvent mEv = (PlaceMemberEvent) ev;

            // snapshot requested for a newly added listener
            if (ev.getId() == PlaceMemberEvent.FIRE_SNAPSHOT) {
                sendSnapshot(mEv.getListener());
                return;
            }

            m_impl.processPlaceMemberEvent(mEv);
		}
    }
	
	protected void attributeChanged (PlaceMemberEvent ev) {
		ev.setSource(this);
		// The list is read once, so a listener added or removed during dispatch does not change
		// this pass.
		Enumeration en  = m_usersListeners.elements();
        while(en.hasMoreElements()) {
            ((UserInPlaceListener)en.nextElement()).attributeChanged(ev);
        }
	}
    
    protected void attributeRemoved (PlaceMemberEvent ev) {
        ev.setSource(this);
        for (Enumeration e = m_usersListeners.elements(); e.hasMoreElements(); ) {
            ((UserInPlaceListener)e.nextElement()).attributeRemoved(ev);
        }
	}    
    protected void queryAttrContentFailed (PlaceMemberEvent ev) {
        ev.setSource(this);
        for (Enumeration e = m_usersListeners.elements(); e.hasMoreElements(); ) {
            ((UserInPlaceListener)e.nextElement()).queryAttrContentFailed(ev);
        }
	}
	
	
    /**
     * The lock covers only the swap, and the snapshot request is sent after the new listener is
     * already in the list.
     */
    public void addUserInPlaceListener(UserInPlaceListener ll) {
    	synchronized(this) {
            Vector newListeners = (Vector)this.m_usersListeners.clone();
            newListeners.addElement(ll);
    		this.m_usersListeners = newListeners;
    	}
    	
    	// ask for a snapshot of the current attributes for the new listener
    	m_impl.sendEvent(new PlaceMemberEvent(this, PlaceMemberEvent.REQUEST_SNAPSHOT, ll));
    }

	public int getUserVersion () {
		return m_userVersion;
	}
	
	private void addPlaceMemberListener () {
		// Routes six impl callbacks back to this object so they can be re-sourced and fanned out;
		// any other callback keeps PlaceMemberAdapter's behavior.
		m_impl.addPlaceMemberListener(new PlaceMemberAdapter() {
            public void removeAttributeFailed            (PlaceMemberEvent ev) {UserInPlace.this.removeAttributeFailed(ev);}
			public void attributeChanged                 (PlaceMemberEvent ev) {UserInPlace.this.attributeChanged(ev);}
			public void attributeRemoved                 (PlaceMemberEvent ev) {UserInPlace.this.attributeRemoved(ev);}
            public void queryAttrContentFailed           (PlaceMemberEvent ev) {UserInPlace.this.queryAttrContentFailed(ev);}
            public void sendFailed                       (PlaceMemberEvent ev) {UserInPlace.this.sendFailed(ev);}
            public void changeAttributeFailed            (PlaceMemberEvent ev) {UserInPlace.this.changeAttributeFailed(ev);}
		});
	}
	
	public void queryAttrContent (int type) {
		m_impl.queryAttrContent(type);
	}

    protected void sendFailed(PlaceMemberEvent ev) {
        ev.setSource(this);
        for (Enumeration e = m_usersListeners.elements(); e.hasMoreElements(); ) {
            ((UserInPlaceListener)e.nextElement()).sendFailed(ev);
        }
    }    
    
    protected void changeAttributeFailed(PlaceMemberEvent ev) {
        ev.setSource(this);
        for (Enumeration e = m_usersListeners.elements(); e.hasMoreElements(); ) {
            ((UserInPlaceListener)e.nextElement()).changeAttributeFailed(ev);
        }
    }    
	
	public void sendText (String text) {
		m_impl.sendText(text);
	}

	public Section getSection () {
		return m_section;	
	}


}
