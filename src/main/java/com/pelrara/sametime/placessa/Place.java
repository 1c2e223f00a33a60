package com.pelrara.sametime.placessa;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STEventListener;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents a place. Places contain activities and sections,
 * sections contain users.
 * 
 * @see PlacesService
 */
public class Place extends PlaceMemberImpl {
    //=========================================================================
    //                         Instance Data Members
    //=========================================================================
    private String m_placeName; // Place's name
    private int m_placeType = -1; // Type of place
    private String m_orgName = ""; // Name of organization where place is found

    private STServer m_server; // Server that the place's channel is connected
    // to
    private Vector m_channels = new Vector(); // List of communication channels
    // to a place's server
    private Vector m_placeListeners = new Vector(); // Place listeners
    private Hashtable m_placeMembers = new Hashtable(); // Place's Users,
    // activities, and
    // sections
    private Hashtable m_subscribedMembers = new Hashtable(); // Place's
    // members
    // that we're
    // subscribed
    // to
    private Hashtable m_waitingSubscriptions = new Hashtable(); // Place's
    // members
    // that we're
    // waiting for
    // subscriptions
    // from
    private Hashtable m_msgTable = new Hashtable(); // Our virtual place's
    // buffered messages
    private CommunityService m_commService;
    private int m_msgSubscribers = 0; // Number of incoming message listeners (for us!)
    private boolean m_connected = false; // True if first connection was established

    private Hashtable m_myActivities = new Hashtable();

    private STEventHandler m_stEventHandler = null;

    //=========================================================================
    //                              Constructor
    //=========================================================================
    /**
     * Constructor.
     * @param session the session in which the place exists
     * @param name the place's name, which is the place's unique identifier
     * @param type the place's type
     * @param orgName the name of the organization where the place is found
     */
    protected Place(STSession session, String name, int type, String orgName) {
        // Member ID 0 is reserved for the place itself. getMember maps 0 to this object, so a
        // member stored under 0 in m_placeMembers could never be looked up.
        super(session, new Integer(0));

        m_placeName = name;
        m_placeType = type;
        m_orgName = orgName;

        m_commService = (CommunityService) session
                .getCompApi("com.pelrara.sametime.community.STBase");

        // Events reach the place through the session dispatcher. The handler stays registered
        // until a PLACE_LEFT event is processed, and handlePlaceLeft is the only place that
        // removes it.
        m_stEventHandler = new STEventHandler();
        session.getDispatcher().addSTEventListener(m_stEventHandler);
    }

    //=========================================================================
    //                   Initiating Methods
    //=========================================================================
    // Public methods.
    /**
     * Adds an external user to the place.
     * 
     * @param id
     *            the user's unique ID
     * @param name
     *            the user's login name
     * @param inStage
     *            flag indicating whether this user is to be added to the
     *            section's stage or audience
     */
    public void addExternalUser(String id, String name, boolean inStage) {
        sendEvent(new PlaceEvent(this, PlaceEvent.ADD_EXT_USER, id, name,
                inStage));
    }

    /**
     * Removes an external user from the place.
     * 
     * @param user
     *            the user to remove
     */
    public void removeExternalUser(UserInPlace user) {
        sendEvent(new PlaceEvent(this, PlaceEvent.REMOVE_EXT_USER, user));
    }

    /**
     * Calls for the addition of 'count' sections to the place.
     * 
     * @param count
     *            the number of sections to add
     * @param capacity
     *            the capacity of the added sections
     */
    public void addSections(int count, int capacity) {
        // Place name, type and organization are copied into the request. Count and capacity are
        // not checked here, so zero or negative values go out as given.
        sendEvent(new PlaceEvent(this, PlaceEvent.ADD_SECTIONS, m_placeName,
                m_placeType, m_orgName, count, capacity));
    }

    /**
     * Calls for the addition of allowed users (users allowed to connect to
     * the place).
     * 
     * @param allowedUsers
     *            the users to add
     */
    public void addAllowedUsers(STUser[] allowedUsers) {
        sendEvent(new PlaceEvent(this, PlaceEvent.ADD_ALLOWED_USERS, m_placeName,
                m_placeType, m_orgName, allowedUsers));
    }

    /**
     * Calls for the removal of some of the place's allowed users (users allowed
     * to connect to the place).
     * 
     * @param allowedUsers
     *            the users to remove
     */
    public void removeAllowedUsers(STUser[] allowedUsers) {
        sendEvent(new PlaceEvent(this, PlaceEvent.REMOVE_ALLOWED_USERS,
                m_placeName, m_placeType, m_orgName, allowedUsers));
    }

    //=========================================================================
    //                       Access Methods
    //=========================================================================
    // Public methods.
    /**
     * Returns the place's type.
     * 
     * @return the place's type
     */
    public int getType() {
        return m_placeType;
    }

    /**
     * Returns the place's name, which is the place's unique identifier.
     * 
     * @return the place's name
     */
    public String getName() {
        return m_placeName;
    }
    
    /**
     * Returns the name of the organization where the place is located.
     * 
     * @return the organization name
     */
    public String getOrganizationName() {
        return m_orgName;
    }

    /**
     * Returns the place encoding level.
     * 
     * @return the place encoding level
     */
    public EncLevel getEncLevel() {
        return getMasterChannel().getEncLevel();
    }

    /**
     * Registers a place's listener for place activity.
     * 
     * @param listener
     *            the place's activity listener
     */
    public void addPlaceListener(PlaceListener listener) {
        // Copy-on-write: the dispatch loops enumerate m_placeListeners without locking. The vector
        // is replaced rather than modified, so a loop already running keeps iterating the old
        // copy.
        synchronized(this) {
            Vector newListeners = (Vector)m_placeListeners.clone();
            newListeners.addElement(listener);
            m_placeListeners = newListeners;
        }
        // Before the first channel arrives, handleFirstConnection registers every place listener
        // as a member listener. After that, a new listener must be registered here or it would
        // miss member notices. m_connected is read outside the lock.
        if (m_connected)
            addPlaceMemberListener(listener);
    }

    /**
     * Unregisters a place's listener.
     * 
     * @param listener
     *            the place's activity listener.
     */
    public void removePlaceListener(PlaceListener listener) {
        synchronized(this) {
            Vector newListeners = (Vector)m_placeListeners.clone();
            newListeners.removeElement(listener);
            m_placeListeners = newListeners;
        }
        // Called whether or not the place is connected.
        removePlaceMemberListener(listener);
    }

    /**
     * Registers an incoming message listener.
     * 
     * @param listener
     *            the IncomingMessageListener
     */
    public void addIncomingMessageListener(IncomingMessageListener listener) {
        addIncomingListenerWithoutSubscribing(listener);
    }

    /**
     * Unregisters an incoming message listener.
     * 
     * @param listener
     *            the IncomingMessageListener
     */
    public void removeIncomingMessageListener(IncomingMessageListener listener) {
        removeIncomingListenerWithoutSubscribing(listener);
    }

    /**
     * Returns a list of all of this place's members.
     * 
     * @return a list of all of this place's members.
     */
    public Enumeration getMembers() {
        // Shallow copy, so callers enumerate a snapshot that later adds and removes don't change.
        // The members themselves are shared.
        return ((Hashtable) m_placeMembers.clone()).elements();
    }

    /**
     * Returns the 'myActivity' object of the given type.
     * @param type the activity type
     * 
     * @return the 'myActivity' object
     */
    public MyActivity getMyActivity(int type) {
        return (MyActivity) m_myActivities.get(new Integer(type));
    }

    /**
     * Returns a list of MyActivity objects in this place.
     * 
     * @return a list of MyActivity objects in this place.
     */
    public Enumeration getMyActivities() {
        // Unlike getMembers, this enumerates the live table, not a copy.
        return m_myActivities.elements();
    }

    //=========================================================================
    //                       Callback Methods
    //=========================================================================
    // Protected methods.
    // Public methods.
    public Place getPlace() {
        return this;
    }

    /**
     * Brings a newly added listener up to date. After the superclass snapshot, every section and
     * activity already in the place is replayed as a SECTION_ADDED or ACTIVITY_ADDED notice. Users
     * are not replayed, and the order follows the Hashtable and is unspecified.
     */
    protected void sendSnapshot(PlaceMemberListener pml) {
        super.sendSnapshot(pml);

        // The listener must be a PlaceListener; any other PlaceMemberListener throws
        // ClassCastException here.
        PlaceListener pl = (PlaceListener) pml;

        // Iterate a copy so members added or removed during a listener callback do not affect this
        // loop.
        Hashtable placeMembers = (Hashtable) m_placeMembers.clone();
        for (Enumeration e = placeMembers.elements(); e.hasMoreElements();) {
            PlaceMember pm = (PlaceMember) e.nextElement();
            if (pm instanceof Section) {
                Section s = (Section) pm;
                pl.sectionAdded(new PlaceEvent(this,
                        PlaceEvent.SECTION_ADDED, s));
            }
            else if (pm instanceof Activity) {
                Activity a = (Activity) pm;
                pl.activityAdded(new PlaceEvent(this,
                        PlaceEvent.ACTIVITY_ADDED, a));
            }
        }
    }

    //=========================================================================
    //                      Dispatching Methods
    //=========================================================================
    // Protected methods.
    /**
     * Processes place server events.
     * @param event the event to process
     */
    protected void processEvent(PlacesServerEvent event) {
        // PlaceEvent and SectionEvent are handled here; any other places server event goes to the
        // member-level handling in the superclass.
        if (event instanceof PlaceEvent)
            processPlaceEvent((PlaceEvent) event);
        else if (event instanceof SectionEvent)
            processSectionEvent((SectionEvent) event);
        else
            super.processEvent(event);
    }

    /**
     * Processes the place server's events that are of type PlaceEvent.
     * @param event the event to process
     */
    protected void processPlaceEvent(PlaceEvent event) {
        // The source is set before dispatch so listeners calling getPlace on the event get this
        // place. PLACE_LEFT, activity and section notices are handled without checking the place
        // name; only the allowed-users notices are filtered by name. Event IDs not listed are left
        // unconsumed.
        event.setSource(this);

        switch (event.getId()) {
        case PlaceEvent.PLACE_LEFT:
            handlePlaceLeft(event);
            event.setConsumed(true);
            break;

        case PlaceEvent.ACTIVITY_ADDED:
            handleActivityAdded(event);
            event.setConsumed(true);
            break;

        case PlaceEvent.ACTIVITY_REMOVED:
            handleActivityRemoved(event);
            event.setConsumed(true);
            break;

        case PlaceEvent.SECTION_ADDED:
            handleSectionAdded(event);
            event.setConsumed(true);
            break;

        case PlaceEvent.ALLOWED_USERS_ADDED:
            if (event.getPlaceName().equals(m_placeName)) {
                handleAllowedUsersAdded(event);
                event.setConsumed(true);
            }
            break;

        case PlaceEvent.ALLOWED_USERS_REMOVED:
            if (event.getPlaceName().equals(m_placeName)) {
                handleAllowedUsersRemoved(event);
                event.setConsumed(true);
            }
            break;

        case PlaceEvent.REMOVE_ALLOWED_USERS_FAILED:
            if (event.getPlaceName().equals(m_placeName)) {
                handleRemoveAllowedUsersFailed(event);
                event.setConsumed(true);
            }
            break;

        case PlaceEvent.ADD_ALLOWED_USERS_FAILED:
            if (event.getPlaceName().equals(m_placeName)) {
                handleAddAllowedUsersFailed(event);
                event.setConsumed(true);
            }
            break;
        }
    }

    /**
     * Processes the place server's events that are of type SectionEvent.
     * Events intended for another place are ignored.
     * @param event the event to process
     */
    protected void processSectionEvent(SectionEvent event) {
        // Exact, case-sensitive name match. Section events for other places are returned
        // unconsumed.
        if (event.getPlaceName().equals(m_placeName) == false)
            return;

        // Forward sections events to relevant sections.
        Integer sectionId = event.getSectionId();
        Section pm = (Section) getMember(sectionId);
        // Events for a section that is not in the member table are dropped.
        if (pm != null) {
            Section section = pm;
            event.setSource(section);
            section.processEvent(event);
        }
    }

    /**
     * Handles the "place left" event by resetting all tables, sending the
     * event to the listeners, and removing the STEvent Listener.
     * 
     * @param event
     *            the place left event
     */
    protected void handlePlaceLeft(PlaceEvent event) {
        // Order matters. The connected flag and all tables are reset before listeners are told, so
        // a listener sees an empty place. The dispatcher handler is removed last, after which this
        // place receives no further events. The listener list and the message subscriber count are
        // kept.
        m_connected = false;

        m_channels.removeAllElements();
        m_subscribedMembers.clear();
        m_waitingSubscriptions.clear();
        m_placeMembers.clear();
        m_msgTable.clear();
        m_myActivities.clear();

        for (Enumeration e = m_placeListeners.elements(); e.hasMoreElements();) {
            PlaceListener pl = (PlaceListener) e.nextElement();
            pl.placeLeft(event);
        }

        m_session.getDispatcher().removeSTEventListener(m_stEventHandler);
    }

    /**
     * Handles the allowed users added notices.
     * @param event the event to handle
     */
    protected void handleAllowedUsersAdded(PlaceEvent event) {
        for (Enumeration e = m_placeListeners.elements(); e.hasMoreElements();) {
            PlaceListener pl = (PlaceListener) e.nextElement();
            pl.allowedUsersAdded(event);
        }
    }

    /**
     * Handles the allowed users removed notices.
     * @param event the event to handle
     */
    protected void handleAllowedUsersRemoved(PlaceEvent event) {
        for (Enumeration e = m_placeListeners.elements(); e.hasMoreElements();) {
            PlaceListener pl = (PlaceListener) e.nextElement();
            pl.allowedUsersRemoved(event);
        }
    }

    /**
     * Handles the removal from allowed users failed notices.
     * @param event the event to handle
     */
    protected void handleRemoveAllowedUsersFailed(PlaceEvent event) {
        for (Enumeration e = m_placeListeners.elements(); e.hasMoreElements();) {
            PlaceListener pl = (PlaceListener) e.nextElement();
            pl.removeAllowedUsersFailed(event);
        }
    }

    /**
     * Handles the addition to allowed users failed notices.
     * @param event the event to handle
     */
    protected void handleAddAllowedUsersFailed(PlaceEvent event) {
        for (Enumeration e = m_placeListeners.elements(); e.hasMoreElements();) {
            PlaceListener pl = (PlaceListener) e.nextElement();
            pl.addAllowedUsersFailed(event);
        }
    }

    /**
     * Handles the activity added notices.
     * @param event the event to handle
     */
    protected void handleActivityAdded(PlaceEvent event) {
        for (Enumeration e = m_placeListeners.elements(); e.hasMoreElements();) {
            PlaceListener pl = (PlaceListener) e.nextElement();
            pl.activityAdded(event);
        }
    }

    /**
     * Handles the activity removed notices.
     * @param event the event to handle
     */
    protected void handleActivityRemoved(PlaceEvent event) {
        for (Enumeration e = m_placeListeners.elements(); e.hasMoreElements();) {
            PlaceListener pl = (PlaceListener) e.nextElement();
            pl.activityRemoved(event);
        }
    }

    /**
     * Handles the section added notices.
     * @param event the event to handle
     */
    protected void handleSectionAdded(PlaceEvent event) {
        for (Enumeration e = m_placeListeners.elements(); e.hasMoreElements();) {
            PlaceListener pl = (PlaceListener) e.nextElement();
            pl.sectionAdded(event);
        }
    }

    //=========================================================================
    //                      Message Subscription Methods
    //=========================================================================
    // Protected methods.
    /**
     * Sends a request to the server to subscribe to messages sent to the place.
     */
    protected void subscribeOnMessages() {
        sendEvent(new PlaceEvent(this, PlaceEvent.SUBSCRIBE_MSG));
    }

    /**
     * Sends a request to the server to unsubscribe from messages sent to the
     * place.
     */
    protected void unsubscribeOnMessages() {
        sendEvent(new PlaceEvent(this, PlaceEvent.UNSUBSCRIBE_MSG));
    }

    //=========================================================================
    //                      Place Member Management Methods
    //=========================================================================
    // Package-protected methods.
    /**
     * Returns the place member with ID = 'id'; If the member doesn't exist,
     * returns null. For the place itself use id = 0.
     * @param id the member id
     * 
     * @return the place member with ID = 'id'; If the member doesn't exist,
     *         returns null.
     */
    PlaceMember getMember(Integer id) {
        // id must not be null. An id of 0 returns the place itself and never a table entry.
        if (id.intValue() == 0)
            return this;
        else
            return (PlaceMember) m_placeMembers.get(id);
    }

    /**
     * Adds a place member.
     * @param pm the item to add
     */
    void addMember(PlaceMember pm) {
        // A member with the same ID replaces the previous entry.
        m_placeMembers.put(pm.getMemberId(), pm);
    }

    /**
     * Removes a place member. Removing a section also removes its users.
     * @param id the member to remove
     * 
     * @return the removed member; null if member doesn't exist.
     */
    PlaceMember removeMember(Integer id) {
        // For a section, recursion goes one level further to remove the section's users from this
        // table by their member IDs.
        PlaceMember pm = (PlaceMember) m_placeMembers.remove(id);
        if (pm != null && pm instanceof Section)
            removeAllSectionUsers((Section) pm);
        return pm;
    }

    /**
     * Removes and returns the messages buffered for the given party.
     * @param id the party's ID
     * 
     * @return the buffered messages; null if there are none.
     */
    Vector getMessages(Integer id) {
        // Removing hands the buffered messages over once. A second call for the same ID returns
        // null until a new message is buffered.
        return (Vector) m_msgTable.remove(id);
    }

    /**
     * Removes all of this section's users from its place.
     * 
     * @param section
     *            the section whose users we remove
     */
    private void removeAllSectionUsers(Section section) {
        //Remove all the section's users.
        for (Enumeration e = section.getUsers(); e.hasMoreElements();) {
            UserInPlace userInPlace = (UserInPlace) e.nextElement();
            removeMember(userInPlace.getMemberId());
        }
    }

    //=========================================================================
    //                      Message Management Methods
    //=========================================================================
    // Package-protected methods.

    /**
     * Stores an incoming message under the ID of its unknown party, so it can
     * be delivered later.
     * @param m the message to add
     * 
     * @return true if messages were already stored for that party
     */
    boolean addMessage(BufferedMessage m) {
        // Messages are grouped per unknown party in arrival order. Example: the first message for
        // party 7 creates a new vector and returns false; the second is appended and returns true,
        // so the caller can tell the first message apart.
        Integer unknownParty = m.getUnknownPartyId();
        Object messages = m_msgTable.get(unknownParty);
        Vector v;
        boolean retValue = true;
        if (messages != null)
            v = (Vector) messages;
        else {
            v = new Vector();
            retValue = false;
        }

        v.addElement(m);
        // Needed for a new vector; for an existing one it re-puts the same object.
        m_msgTable.put(unknownParty, v);
        return retValue;
    }

    /**
     * Adds a message subscriber. If it is the first subscriber, subscribe for
     * messages to this place.
     */
    void addMsgSubscriber() {
        // Reference count: only the 0 to 1 step sends SUBSCRIBE_MSG, and only the 1 to 0 step
        // sends UNSUBSCRIBE_MSG. Two adds send one request; the first remove sends nothing and the
        // second unsubscribes. Calls must be paired, and the counter is not synchronized.
        m_msgSubscribers++;
        if (m_msgSubscribers == 1)
            subscribeOnMessages();
    }

    /**
     * Removes a message subscriber. If it is the last subscriber, unsubscribe
     * from messages to this place.
     */
    void removeMsgSubscriber() {
        // A remove without a matching add leaves the count at -1. The next add then brings it to 0
        // without subscribing.
        m_msgSubscribers--;
        if (m_msgSubscribers == 0)
            unsubscribeOnMessages();
    }

    //=========================================================================
    //                      Subscriber Management Methods
    //=========================================================================
    // Package-protected methods.
    /**
     * Adds a pending member's subscription or changes the pending status of the
     * subscription. An entry consists of:
     * <ul>
     * <li>Member ID
     * <li>Number of subscribers
     * </ul>
     * 
     * @param id
     *            the ID of the member for which to change the information
     * @param subscribers
     *            the number of subscribers for this member
     */
    void addWaitingSubscriber(Integer id, int subscribers) {
        // Overwrites any existing count for this ID.
        m_waitingSubscriptions.put(id, new Integer(subscribers));
    }

    /**
     * Returns the subscription data of a pending subscription.
     * 
     * @param id
     *            the ID of the member for which to get the information
     * @return the number of subscribers; -1 if there is no such entry
     */
    int getWaitingSubscriber(Integer id) {
        Object subscribers = m_waitingSubscriptions.get(id);
        // -1 means no entry, so stored counts are expected to be zero or more.
        if (subscribers == null)
            return -1;
        return ((Integer) subscribers).intValue();
    }

    /**
     * Removes a pending subscription and returns its subscription data.
     * 
     * @param id
     *            the ID of the member for which to remove the information
     * @return the number of subscribers; -1 if there was no such entry
     */
    int removeWaitingSubscriber(Integer id) {
        Object subscribers = m_waitingSubscriptions.remove(id);
        if (subscribers == null)
            return -1;
        return ((Integer) subscribers).intValue();
    }

    /**
     * Returns true if member 'id' is in the waiting members list
     * @param id the id
     * 
     * @return true if member 'id' is in the waiting members list
     */
    boolean isWaitingSubscriber(Integer id) {
        return m_waitingSubscriptions.containsKey(id);
    }

    /**
     * Adds a subscription. A subscription entry consists of:
     * <ul>
     * <li>ID of member on whose behalf to subscribe
     * <li>Number of users subscribed to the member
     * </ul>
     * 
     * @param id
     *            id of the member for which to add the information
     * @param users
     *            the number of users subscribed to this member
     */
    void addSubscriber(Integer id, int users) {
        // Overwrites any existing count for this ID.
        m_subscribedMembers.put(id, new Integer(users));
    }

    /**
     * Removes a subscription and returns its subscription data. A subscription
     * entry consists of:
     * <ul>
     * <li>ID of member to which to remove the subscriptions
     * <li>Number of subscribers
     * </ul>
     * 
     * @param id
     *            the ID of the member for which to remove the information
     * @return the number of subscribers; -1 if there was no such entry
     */
    int removeSubscriber(Integer id) {
        Object subscribers = m_subscribedMembers.remove(id);
        if (subscribers == null)
            return -1;
        return ((Integer) subscribers).intValue();
    }

    /**
     * Returns true if member 'id' is in the subscribers list
     * @param id the id
     * 
     * @return true if member 'id' is in the subscribers list
     */
    boolean isSubscribed(Integer id) {
        return m_subscribedMembers.containsKey(id);
    }

    //=========================================================================
    //                      Channel Management Methods
    //=========================================================================
    // Package-protected methods.
    /**
     * Returns the place's master channel, which is the first channel added.
     * When the place isn't connected, there is no master channel.
     * 
     * @return the place's master channel; null if there is none.
     */
    Channel getMasterChannel() {
        // Empty before the first addChannel and again after handlePlaceLeft clears the channels.
        // getEncLevel uses this result directly, so it needs the place to be connected.
        if (m_channels.isEmpty()) {
            Debug.println("PLACES: No master channel");
            return null;
        }
        return (Channel) m_channels.firstElement();
    }

    /**
     * Adds a channel to the place. Adding the first channel marks the place
     * as connected.
     * @param c the channel
     */
    void addChannel(Channel c) {
        m_channels.addElement(c);

        // Only the first channel marks the place connected; later channels just join the list.
        // After handlePlaceLeft empties the list, the next channel counts as first again.
        if (m_channels.size() == 1) {
            handleFirstConnection();
        }
    }

    //=========================================================================
    //                      Miscellaneous Methods
    //=========================================================================
    // Package-protected methods.
    /**
     * Add a managed activity to the place.
     * @param activity the activity to add
     */
    void addManagedActivity(MyActivity activity) {
        // One MyActivity per activity type. A second one of the same type replaces the first in
        // this table, while both stay in the member table if their IDs differ.
        m_myActivities.put(new Integer(activity.getActivityType()), activity);
        addMember(activity);
    }

    //=========================================================================
    //                      Auxiliary Methods
    //=========================================================================
    // Private methods.
    /**
     * If this is the first connection, add place member listeners.
     */
    private void handleFirstConnection() {
        // Listeners added after this point are registered by addPlaceListener itself, since it
        // sees m_connected set.
        m_connected = true;

        for (Enumeration e = m_placeListeners.elements(); e.hasMoreElements();) {
            PlaceListener pl = (PlaceListener) e.nextElement();
            addPlaceMemberListener(pl);
        }
    }

    //=========================================================================
    //                      Object Override Methods
    //=========================================================================
    // Public methods.
    /**
     * Checks whether this place equals another place.
     * @param object the place object
     * 
     * @return true if the place names and types match
     */
    public boolean equals(Object object) {
        boolean equals = false;
        if (object instanceof Place) {
            Place place = (Place) object;
            // The organization name is not compared, so two places with the same name and type in
            // different organizations are equal.
            equals = m_placeName.equals(place.getName())
                    && m_placeType == place.getType();
        }
        return equals;
    }

    class STEventHandler implements STEventListener {
        public void processSTEvent(STEvent event) {
            // The dispatcher delivers all session events; only places server events are handled.
            if (event instanceof PlacesServerEvent)
                processEvent((PlacesServerEvent) event);
        }
    }
}
