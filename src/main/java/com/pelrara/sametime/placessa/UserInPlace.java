package com.pelrara.sametime.placessa;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUserInstance;

import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * The <code>UserInPlace</code> class represents an occupant of a place.
 * It gives access to place related information and activities, 
 * such as current section, place- and section-related events.
 *
 */
public class UserInPlace extends STUserInstance implements PlaceMember {

	/**
	 * Attributes, messaging and sending are all delegated to this bridge.
	 */
	protected PlaceMemberBridge m_impl;
	protected Place m_place;
	protected Section m_section;
	protected int m_userVersion;
	/**
	 * Copy-on-write like Section's listener list: writers swap in a new Vector, and dispatch loops
	 * enumerate without a lock.
	 */
	protected Vector m_usersListeners = new Vector(); // <UserInPlaceListener>

	public Integer getMemberId() {
		return m_impl.getMemberId();
	}

	public synchronized void addOutgoingMessageListener(
					OutgoingMessageListener l) {
		m_impl.addOutgoingMessageListener(l);
	}

	/** 
	* Returns the <code>Place</code>.
	*
	*/
	public Place getPlace(){
		return m_place;
	}

	/**
	* Moves to the specified <code>Section</code>.
	*
	* <P>This method sends a request moveToSection event to the server.
	*
	* @param section the target section
	*/
	public void moveToSection(Section section) {
		// Only sends the request; m_section changes later, in handleMovedToSection.
		UserInPlaceEvent e = 
		new UserInPlaceEvent(this, UserInPlaceEvent.MOVE_TO_SECTION, m_place, this, section);
		m_impl.sendEvent(e);
	}

	/**
	 * Sends one attributeChanged per current attribute to the given listener alone. It sends
	 * nothing when there are no attributes.
	 */
	protected void sendSnapshot(PlaceMemberListener l){
			// report every current attribute as changed
			for (Enumeration e = m_impl.getAttributes(); e.hasMoreElements();){
				STExtendedAttribute attr = (STExtendedAttribute)e.nextElement(); 
				PlaceMemberEvent pme = new PlaceMemberEvent(this, PlaceMemberEvent.ATTR_CHANGED, attr);
				l.attributeChanged(pme);
			}
		}

	/**
	* Places an attribute on the <code>UserInPlace</code>.
	*
	* @param attribute The attribute to put.
	*
	*/
	public void putAttribute(STAttribute attribute){
		m_impl.putAttribute(attribute);
	}

	protected void processEvent(PlacesServerEvent e){
		if ( e instanceof PlaceMemberEvent ){
			PlaceMemberEvent pe = (PlaceMemberEvent)e;
			// snapshot request
			if(e.getId() == PlaceMemberEvent.FIRE_SNAPSHOT){
				sendSnapshot(pe.getListener());	
			}else{
				m_impl.processPlaceMemberEvent(pe);
			}                                                                       
		} else if ( e instanceof MessageEvent ) {  
			m_impl.processMessageEvent((MessageEvent)e);
		} else if ( e instanceof UserInPlaceEvent )
			processUserEvent((UserInPlaceEvent)e);
	}

	protected void removeAttributeFailed(PlaceMemberEvent e) {
		// The source is overwritten on the shared event before dispatch, so listeners see this
		// UserInPlace as the source.
		e.setSource((Object) this);
		UserInPlaceListener ul;
		for(Enumeration i = m_usersListeners.elements(); i.hasMoreElements(); ) {
			ul = (UserInPlaceListener) i.nextElement();
			ul.removeAttributeFailed(e);
		}
	}

	/**
	 * This method is used to remove an attribute from the user.
	 *
	 * @param attrId of the attribute
	 *
	 */
	public void removeAttribute(int attrId) {
		// send an event to our PlaceMemberBridge
		m_impl.removeAttribute(attrId);
	}

	/**
	 * This method is called to retrieve the content of an attribute.
	 *
	 * @param attrId of the attribute
	 */
	public void queryAttribute(int attrId) {
		m_impl.queryAttribute(attrId);
	}

	protected UserInPlace(STSession session, Integer memberId, Place place,
				Section section, STId userId, String displayName,
				STLoginId loginId, short type, int userVersion) {
		// call the superclass constructor to initialize STUserInstance 
		// base class.
		super(loginId, type, userId, displayName, "", null,
			new STServer(new STId("", ""), "", ""));

		m_place = place;
		m_section = section;
		m_userVersion = userVersion;

		// The bridge must exist before addPlaceMemberListener runs, because that call registers on
		// m_impl.
		m_impl = new PlaceMemberBridge(session, memberId, place);

		addPlaceMemberListener();
	}

	protected void processUserEvent(UserInPlaceEvent e) {
		// Ids other than these two are left unconsumed.
		switch(e.getId()) {
		case UserInPlaceEvent.MOVED_TO_SECTION:
			handleMovedToSection(e);
			e.setConsumed(true);
			break;

		case UserInPlaceEvent.MOVE_TO_SECTION_FAILED:
			handleMoveToSectionFailed(e);
			e.setConsumed(true);
			break;
		}
	}

	public synchronized void removeUserInPlaceListener(UserInPlaceListener l) {
		// !! Synchronization
		// 1- Create a copy of m_usersListeners vector
		Vector v = ( Vector ) m_usersListeners.clone();
		// 2- Remove the listener from the copy
		v.removeElement(l);
		// 3- store the copy of the new listener's vector to the real m_usersListeners
		m_usersListeners = v;
	}

	public Enumeration getAttributes(){
		return m_impl.getAttributes();
	}

	protected void handleMovedToSection(UserInPlaceEvent e) {
		// The section is updated before listeners run, so getSection inside movedToSection returns
		// the new one.
		m_section = e.getSection();
		UserInPlaceListener ul;
		for(Enumeration i=m_usersListeners.elements(); i.hasMoreElements(); ) {
			ul = (UserInPlaceListener) i.nextElement();
			ul.movedToSection(e);
			}
	}

	/**
	 * Sends a message to the place.
	 * @param typeId Client defined data type.
	 * @param data Message data that is typeId encoded.
	 */
	public void sendData(int typeId, byte data[]){
		m_impl.sendData(typeId, data);
	}

	protected void attributeChanged(PlaceMemberEvent e) {
		e.setSource((Object)this);
		UserInPlaceListener ul;
		for(Enumeration i=m_usersListeners.elements(); i.hasMoreElements(); ) {
			ul = (UserInPlaceListener) i.nextElement();
			ul.attributeChanged(e);
		}
	}

	protected void attributeRemoved(PlaceMemberEvent e) {
		e.setSource((Object)this);
		UserInPlaceListener ml;
		for(Enumeration i=m_usersListeners.elements(); i.hasMoreElements(); ) {
			ml = (UserInPlaceListener) i.nextElement();
			ml.attributeRemoved(e);
		}
	}

	protected boolean hasIncomingListeners(){
		return m_impl.hasIncomingListeners();
	}

	protected void queryAttrContentFailed(PlaceMemberEvent e) {
		e.setSource(this);
		UserInPlaceListener ml;
		for(Enumeration i=m_usersListeners.elements(); i.hasMoreElements(); ) {
			ml = (UserInPlaceListener) i.nextElement();
			ml.queryAttributeFailed(e);
		}
	}

	/**
	* Sets a <code>UserInPlaceListener</code> to receive events related to 
	* the user.
	*/
	public void addUserInPlaceListener(UserInPlaceListener l) {
		// Only the swap is locked; the snapshot request is sent after the lock is released.
		synchronized(this) {
			// !! Synchronization
			// Create a copy of m_usersListeners vector
			Vector v = (Vector) m_usersListeners.clone();
			//add the listener to the vector
			v.addElement(l);
			m_usersListeners = v;
		}
		
		// Send a snapshot of this object to this listener 
		m_impl.sendEvent(new PlaceMemberEvent(this,
				8, l));
	}

	public synchronized void removeIncomingMessageListener(
						IncomingMessageListener l) {
		m_impl.removeIncomingMessageListener(l);
	}

	int getUserVersion() {
		return m_userVersion;
	}
	
	public synchronized void addIncomingMessageListener(
						IncomingMessageListener l) {
		m_impl.addIncomingMessageListener(l);
	}

	public synchronized void removeOutgoingMessageListener(
				OutgoingMessageListener l) {
		m_impl.removeOutgoingMessageListener(l);
	}
	
	
	private void addPlaceMemberListener() {
		// Forwards the bridge's failure and attribute callbacks to the protected methods, which
		// reset the source and fan out to m_usersListeners.
		m_impl.addPlaceMemberListener(
				new PlaceMemberAdapter() {
					public void removeAttributeFailed(PlaceMemberEvent e) {
				UserInPlace.this.removeAttributeFailed(e);
			}
			
			public void attributeChanged(PlaceMemberEvent e) {
				UserInPlace.this.attributeChanged(e);
			}
					
			public void attributeRemoved(PlaceMemberEvent e) {
				UserInPlace.this.attributeRemoved(e);
			}

			public void queryAttrContentFailed(PlaceMemberEvent e) {
				UserInPlace.this.queryAttrContentFailed(e);
			}

			public void sendFailed(PlaceMemberEvent e) {
				UserInPlace.this.sendFailed(e);
			}

			public void putAttributeFailed(PlaceMemberEvent e) {
				UserInPlace.this.putAttributeFailed(e);
			}
		});
	}

	protected boolean hasOutgoingListeners(){
		return m_impl.hasOutgoingListeners();
	}

	protected void sendFailed(PlaceMemberEvent e) {
		e.setSource(this);
		UserInPlaceListener ul;
		for(Enumeration i=m_usersListeners.elements(); i.hasMoreElements(); ) {
			ul = (UserInPlaceListener) i.nextElement();
			ul.sendFailed(e);
		}
	}

	protected void putAttributeFailed(PlaceMemberEvent e){
		e.setSource(this);
		UserInPlaceListener ml;
		for(Enumeration i = m_usersListeners.elements(); i.hasMoreElements(); ){
			ml = (UserInPlaceListener)i.nextElement();
			ml.putAttributeFailed(e);
		}
	}

	/**
	 * m_section is left unchanged on failure.
	 */
	protected void handleMoveToSectionFailed(UserInPlaceEvent e) {
		UserInPlaceListener ul;
		for(Enumeration i=m_usersListeners.elements(); i.hasMoreElements(); ) {
			ul = (UserInPlaceListener) i.nextElement();
			ul.moveToSectionFailed(e);
			}
	}

	/**
	* Sends a text message.
	* @param message the text to send.
	*/
	public void sendText(String message){
		m_impl.sendText(message);
	}

	/**
	* Returns the <code>Section</code> in the  <code>Place</code> that this 
	* user is located. 
	*/
	public Section getSection(){
		return m_section; 
	}
}
