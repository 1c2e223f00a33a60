/*
 * Connects a community-events channel protocol to sets of in-process listeners. After login it
 * opens a main channel to the connecting server, plus one extra channel for each further server
 * whose service-up message lists service 1. The first listener of a kind sends a subscribe message
 * (type 100), and removing the last one sends an unsubscribe (type 101); subscriptions attempted
 * before a channel is open are sent again from channelOpened. channelMsgReceived reads an event
 * number and routes the rest of the message to a parser, which builds an event and calls each
 * listener of that kind. For login, online, SA-login and service events the parser also updates a
 * history Hashtable. Later listeners of those four kinds join through a SendSnapshotEvent posted
 * with sendEvent; processSTEvent handles it and replays the stored history to the new listener.
 */
package com.pelrara.sametime.communityevents;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelListener;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STPrivacyList;
import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The constructor registers this object with the session under its own class name. It is also the
 * listener for the main channel, every extra channel and login, so all of those callbacks arrive
 * in this one object.
 */
public class CommunityEventsComp extends STComp implements CommunityEventsService, ChannelListener, LoginListener {
    /**
     * Supplies login notifications and the connecting server read in loggedIn. It is set in the
     * constructor, or later in componentLoaded if the constructor's lookup found nothing.
     */
    CommunityService m_communityService;
    /**
     * Creates both the main channel and the extra channels.
     */
    private ChannelService m_channelService;
    /**
     * These numbers are the first int of every incoming message and the payload of subscribe and
     * unsubscribe messages. Service up and down (81, 82) are only ever requested on the main
     * channel. checkForEarlySubscriber also requests 81 to 84 only there.
     */
    private final static int VPK_EVENT_USER_LOGIN = 17;
    private final static int VPK_EVENT_USER_LOGOUT = 18;
    private final static int VPK_EVENT_USER_STATUS = 19;
    private final static int VPK_EVENT_USER_PRIVACY_MODE = 20;
    private final static int VPK_EVENT_USER_PRIVACY_LIST = 21;
    private final static int VPK_EVENT_USER_LOGIN_FAILED = 22;
    private final static int VPK_EVENT_USER_UP = 23;
    private final static int VPK_EVENT_USER_DOWN = 24;
    private final static int VPK_EVENT_USER_DATA_CHANGE = 25;
    private final static int VPK_EVENT_SERVICE_UP = 81;
    private final static int VPK_EVENT_SERVICE_DOWN = 82;
    private final static int VPK_EVENT_SC_LOGIN = 83;
    private final static int VPK_EVENT_SC_LOGOUT = 84;
    private final static int VPK_EVENT = 102;
    /**
     * Main channel to the connecting server. It is null before loggedIn and after loggedOut, and
     * every subscribe or unsubscribe is dropped while it is null or not open.
     */
    private Channel m_channel;
    /**
     * Extra channels that have opened. They are added in channelOpened and removed in
     * channelClosed, and forwarded subscribe and unsubscribe messages go to each of them.
     */
    private Vector m_addChannels = new Vector();
    /**
     * Listener Vectors are never changed in place. Adders and removers clone the Vector, change
     * the copy and swap the field, so a dispatch loop still enumerating the old Vector is not
     * affected when a listener is added or removed during a callback.
     */
    private Vector m_comunityEventsAvailableListeners = new Vector();
    private Vector m_comunityLoginListeners = new Vector();
    /**
     * Holds the latest login event for each login id string. A login adds an entry and a logout
     * removes it. The entries are replayed to late UserLoginListeners, and the table is cleared
     * when the last listener is removed.
     */
    private Hashtable m_loginEventsHistory = new Hashtable();
    private Vector m_comunityLoginFailedListeners = new Vector();
    private Vector m_userStatusListeners = new Vector();
    private Vector m_userPrivacyListeners = new Vector();
    private Vector m_usersListeners = new Vector();
    /**
     * Holds online events keyed by user id string. An up event adds an entry and a down event
     * removes it; the entries are replayed as userOnline to late listeners.
     */
    private Hashtable m_usersEventsHistory = new Hashtable();
    private Vector m_usersStorageListeners = new Vector();
    private Vector m_loginSAListeners = new Vector();
    /**
     * Holds SA-login events keyed by the user id string, replayed as saLoggedIn to late
     * SALoginListeners.
     */
    private Hashtable m_loginSAEventsHistory = new Hashtable();
    private Vector m_servicesListeners = new Vector();
    /**
     * Holds service-up events keyed by the announcing server's login id string. A later up event
     * from the same server replaces its entry, and a down event removes it.
     */
    private Hashtable m_servicesEventsHistory = new Hashtable();
    /**
     * Server reached at login. isNewServer compares announcing servers against its id, so the main
     * server never gets a second channel.
     */
    private STServer m_mainServer;

    /**
     * Unlike the other adders, this sends nothing to the server. If the main channel is already
     * open, the new listener receives the same event (id 9) that broadcastServiceAvailable(true)
     * sends, because it missed that earlier broadcast.
     */
    public synchronized void addCommunityEventsServiceListener ( CommunityEventsServiceListener listener) {
        Vector vector = (Vector) this.m_comunityEventsAvailableListeners.clone();
        vector.addElement(listener);
        this.m_comunityEventsAvailableListeners = vector;
        if (m_channel == null || !m_channel.isOpen()) return;
        listener.serviceAvailable(new CommunityEventsServiceEvent( this, 9));
    }

    /**
     * Login-failed events keep no history, so emptying the list only unsubscribes, on the main
     * channel and on every extra channel.
     */
    public synchronized void removeLoginFailedListener ( UserLoginFailedListener listener) {
        Vector vector = (Vector) this.m_comunityLoginFailedListeners.clone();
        vector.removeElement(listener);
        this.m_comunityLoginFailedListeners = vector;
        if (this.m_comunityLoginFailedListeners.size() == 0) {
            this.unsubscribeToEvents(VPK_EVENT_USER_LOGIN_FAILED, true);
        }
    }

    public synchronized void removeUserStatusListener ( UserStatusListener listener) {
        Vector vector = (Vector) this.m_userStatusListeners.clone();
        vector.removeElement(listener);
        this.m_userStatusListeners = vector;
        if (this.m_userStatusListeners.size() == 0) {
            this.unsubscribeToEvents(VPK_EVENT_USER_STATUS, true);
        }
    }

    /**
     * Up and down are unsubscribed together and the online history is cleared. A listener added
     * afterwards therefore starts from an empty snapshot instead of stale online entries.
     */
    public synchronized void removeUserOnlineListener ( UserOnlineListener listener) {
        Vector vector = (Vector) this.m_usersListeners.clone();
        vector.removeElement(listener);
        this.m_usersListeners = vector;
        if (this.m_usersListeners.size() == 0) {
            this.unsubscribeToEvents(VPK_EVENT_USER_UP, true);
            this.unsubscribeToEvents(VPK_EVENT_USER_DOWN, true);
            this.m_usersEventsHistory.clear();
        }
    }

    /**
     * Only the first listener is added here directly, together with subscriptions for SA login and
     * logout. A later listener is posted as a SendSnapshotEvent with id 83; snapshotLoginSA then
     * adds it to the list and replays the stored SA logins to it.
     */
    public synchronized void addSALoginListener ( SALoginListener listener) {
        if (m_loginSAListeners.size() == 0) {
            Vector vector = (Vector) this.m_loginSAListeners.clone();
            vector.addElement(listener);
            this.m_loginSAListeners = vector;
            this.subscribeToEvents(VPK_EVENT_SC_LOGIN, true);
            this.subscribeToEvents(VPK_EVENT_SC_LOGOUT, true);
        } else {
            this.sendEvent(new SendSnapshotEvent( this, VPK_EVENT_SC_LOGIN, listener));
        }
    }

    protected void stop() { }

    /**
     * Runs for each channel that opens. Subscribe calls made while no channel was open returned
     * without sending, so each listener list that is already non-empty is subscribed here on the
     * new channel. User events are requested on every channel, and SA-login and service events
     * only on the main one. For example, a status listener added before login gets its status
     * subscription sent here when the main channel opens, and again for each extra channel.
     */
    private void checkForEarlySubscriber ( Channel channel) {
        if (this.m_comunityLoginListeners.size() != 0) {
            this.subscribeToEvents(VPK_EVENT_USER_LOGIN, channel);
            this.subscribeToEvents(VPK_EVENT_USER_LOGOUT, channel);
        }
        if (this.m_comunityLoginFailedListeners.size() != 0) {
            this.subscribeToEvents(VPK_EVENT_USER_LOGIN_FAILED, channel);
        }
        if (this.m_userStatusListeners.size() != 0) {
            this.subscribeToEvents(VPK_EVENT_USER_STATUS, channel);
        }
        if (this.m_userPrivacyListeners.size() != 0) {
            this.subscribeToEvents(VPK_EVENT_USER_PRIVACY_LIST, channel);
        }
        if (this.m_usersListeners.size() != 0) {
            this.subscribeToEvents(VPK_EVENT_USER_UP, channel);
            this.subscribeToEvents(VPK_EVENT_USER_DOWN, channel);
        }
        if (this.m_usersStorageListeners.size() != 0) {
            this.subscribeToEvents(VPK_EVENT_USER_DATA_CHANGE, channel);
        }
        if (this.m_loginSAListeners.size() != 0 && channel.equals( this.m_channel)) {
            this.subscribeToEvents(VPK_EVENT_SC_LOGIN, channel);
            this.subscribeToEvents(VPK_EVENT_SC_LOGOUT, channel);
        }
        if (this.m_servicesListeners.size() != 0 && channel.equals( this.m_channel)) {
            this.subscribeToEvents(VPK_EVENT_SERVICE_DOWN, channel);
            this.subscribeToEvents(VPK_EVENT_SERVICE_UP, channel);
        }
    }

    /**
     * Drops the main channel and the list of extra channels, so later subscribe and unsubscribe
     * calls do nothing until the next login. Listener lists and histories are kept.
     */
    public void loggedOut( LoginEvent loginevent) {
        m_channel = null;
        m_addChannels.removeAllElements();
    }

    /**
     * Parses the user instance, tells each login listener, then removes that login id from the
     * history so late listeners are not shown a user who has left. local is the remote end of the
     * channel that carried the message.
     */
    private void processUserLogoutEvent( NdrInputStream stream, Channel channel) {
        try {
            STUserInstance user = new STUserInstance(stream);
            STUserInstance local = channel.getRemoteInfo();
            UserLoginEvent event = new UserLoginEvent( this, VPK_EVENT_USER_LOGOUT, user, local);
            Enumeration enumeration = this.m_comunityLoginListeners.elements();
            while (enumeration.hasMoreElements()) {
                ((UserLoginListener) enumeration.nextElement()).userLoggedOut( event);
            }
            this.m_loginEventsHistory.remove( user.getLoginId().toString());
        }
        catch ( IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    /**
     * After the header, the message holds a user instance, a login type string and a sequence
     * number, read in that order. The event is stored by user id for replay.
     */
    private void processSALoginEvent( NdrInputStream stream) {
        try {
            STUserInstance user = new STUserInstance(stream);
            String loginType = stream.readUTF();
            int sequence_no = stream.readInt();
            SALoginEvent event = new SALoginEvent( this, VPK_EVENT_SC_LOGIN, user, loginType, sequence_no);
            Enumeration enumeration = this.m_loginSAListeners.elements();
            while (enumeration.hasMoreElements()) {
                ((SALoginListener) enumeration.nextElement()).saLoggedIn( event);
            }
            this.m_loginSAEventsHistory.put( user.getId().toString(), event);
        }
        catch ( IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    /**
     * The body is a service count, that many ints, and then the announcing server's user instance.
     * checkServiceCount runs before the array is allocated, so a bad count fails as an
     * IOException. Only the listeners and the history are updated; no channel is closed here.
     */
    private void processServiceDownEvent( NdrInputStream stream) {
        try {
            int service_count = stream.readInt();
            checkServiceCount(service_count, stream);
            int[] services = new int[service_count];
            for (int i = 0; i < service_count; i++) {
                services[i] = stream.readInt();
            }
            STUserInstance user = new STUserInstance(stream);
            ServiceAvailableEvent event = new ServiceAvailableEvent( this, VPK_EVENT_SERVICE_DOWN, user, services);
            Enumeration enumeration = this.m_servicesListeners.elements();
            while (enumeration.hasMoreElements()) {
                ((ServiceAvailableListener) enumeration.nextElement()).servicesUnavailable( event);
            }
            this.m_servicesEventsHistory.remove( user.getLoginId().toString());
        } catch ( IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    /**
     * Records the connecting server before the main channel is created, because isNewServer reads
     * m_mainServer for each service-up message that later arrives on that channel.
     */
    public void loggedIn( LoginEvent loginevent) {
        this.m_mainServer = this.m_communityService.getLogin().getConnectingServer();
        this.createMainChannel();
    }

    /**
     * Called from processSTEvent. The listener joins the list while the lock is held, then the
     * stored service-up events are replayed to it outside the lock, so it learns of every server
     * currently recorded as up.
     */
    private void snapshotServices ( Object obj) {
        ServiceAvailableListener listener = (ServiceAvailableListener) obj;
        synchronized (this) {
            Vector vector = (Vector) this.m_servicesListeners.clone();
            vector.addElement(listener);
            this.m_servicesListeners = vector;
        }
        Enumeration enumeration = this.m_servicesEventsHistory.elements();
        while (enumeration.hasMoreElements()) {
            listener.servicesAvailable(( ServiceAvailableEvent) enumeration.nextElement());
        }
    }

    /**
     * Notifies each login listener, then stores the event by login id, replacing any earlier login
     * stored under the same id.
     */
    private void processUserLoginEvent( NdrInputStream stream, Channel channel) {
        try {
            STUserInstance user = new STUserInstance(stream);
            STUserInstance local = channel.getRemoteInfo();
            UserLoginEvent event = new UserLoginEvent( this, VPK_EVENT_USER_LOGIN, user, local);
            Enumeration enumeration = this.m_comunityLoginListeners.elements();
            while (enumeration.hasMoreElements()) {
                ((UserLoginListener) enumeration.nextElement()).userLoggedIn( event);
            }
            this.m_loginEventsHistory.put( user.getLoginId().toString(), event);
        }
        catch ( IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    /**
     * For the main channel, subscribes to service-up on that channel alone whether or not a
     * service listener exists, because service-up messages are what open extra channels; then it
     * reports the service as available. Any other channel is an extra one and is recorded for
     * forwarding. In both cases checkForEarlySubscriber then sends the pending subscriptions.
     */
    public void channelOpened( ChannelEvent channelevent) {
        Channel channel = channelevent.getChannel();
        if (channel.equals( m_channel)) {
            subscribeToEvents( VPK_EVENT_SERVICE_UP, false);
            broadcastServiceAvailable( true);
        } else {
            m_addChannels.addElement( channel);
        }
        checkForEarlySubscriber( channel);
    }

    /**
     * Reads the name, result code, client address and client version. The message template id is
     * optional: it is read only if bytes remain, and otherwise stays an empty string.
     */
    private void processUserLoginFailedEvent( NdrInputStream stream, Channel channel) {
        String msgTemplateID = "";
        try {
            String name = stream.readUTF();
            short result = stream.readShort();
            InetAddress clientAddress = stream.readInetAddress();
            int clientVersion = stream.readInt();
            if (stream.available() != 0) {
                msgTemplateID = stream.readUTF();
            }
            STUserInstance local = channel.getRemoteInfo();
            UserLoginFailedEvent event = new UserLoginFailedEvent( this, VPK_EVENT_USER_LOGIN_FAILED, name, result, clientAddress, clientVersion, msgTemplateID, local);
            Enumeration enumeration = this.m_comunityLoginFailedListeners.elements();
            while (enumeration.hasMoreElements()) {
                ((UserLoginFailedListener) enumeration.nextElement()).userLoginFailed( event);
            }
        } catch ( IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    /**
     * The id read after the privacy list is wrapped in an STUser with empty name fields. Privacy
     * changes are forwarded to listeners but not stored.
     */
    private void processUserPrivacyListEvent( NdrInputStream stream, Channel channel) {
        try {
            STPrivacyList list = new STPrivacyList( stream);
            STId id = new STId( stream);
            STUser user = new STUser( id, "", "");
            STUserInstance local = channel.getRemoteInfo();
            UserPrivacyEvent event = new UserPrivacyEvent( this, VPK_EVENT_USER_PRIVACY_LIST, user, list, local);
            Enumeration enumeration = this.m_userPrivacyListeners.elements();
            while (enumeration.hasMoreElements()) {
                ((UserPrivacyListener) enumeration.nextElement()).userPrivacyListChanged( event);
            }
        }
        catch ( IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    /**
     * The body is a login name and, if bytes remain, a domain name. The removal key
     * id.getId().toString() must match the key processUserUpEvent stores under, so that a down
     * event clears the entry its up event made.
     */
    private void processUserDownEvent( NdrInputStream stream, Channel channel) {
        try {
            String loginName = stream.readUTF();
            String userDomainName = "";
            if (stream.available() != 0) {
                userDomainName = stream.readUTF();
            }
            STId id = new STId(loginName, userDomainName);
            STUserInstance local = channel.getRemoteInfo();
            UserOnlineEvent event = new UserOnlineEvent( this, VPK_EVENT_USER_DOWN, id, local);
            Enumeration enumeration = this.m_usersListeners.elements();
            while (enumeration.hasMoreElements()) {
                ((UserOnlineListener) enumeration.nextElement()).userOffline( event);
            }
            this.m_usersEventsHistory.remove( id.getId().toString());
        }
        catch ( IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    /**
     * Uses the same optional-domain layout as the up and down events. Storage changes are
     * forwarded to listeners but not stored.
     */
    private void processUserDataChangedEvent( NdrInputStream stream, Channel channel) {
        try {
            String loginName = stream.readUTF();
            String userDomainName = "";
            if (stream.available() != 0) {
                userDomainName = stream.readUTF();
            }
            STId id = new STId(loginName, userDomainName);
            STUserInstance local = channel.getRemoteInfo();
            UserStorageEvent event = new UserStorageEvent( this, VPK_EVENT_USER_DATA_CHANGE, id, local);
            Enumeration enumeration = this.m_usersStorageListeners.elements();
            while (enumeration.hasMoreElements()) {
                ((UserStorageListener) enumeration.nextElement()).userStorageChanged( event);
            }
        }
        catch ( IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    /**
     * Uses the same layout as an SA login. Removing by user id undoes the entry that
     * processSALoginEvent stored.
     */
    private void processLogoutSAEvent( NdrInputStream stream) {
        try {
            STUserInstance user = new STUserInstance(stream);
            String loginType = stream.readUTF();
            int sequence_no = stream.readInt();
            SALoginEvent event = new SALoginEvent( this, VPK_EVENT_SC_LOGOUT, user, loginType, sequence_no);
            Enumeration enumeration = this.m_loginSAListeners.elements();
            while (enumeration.hasMoreElements()) {
                ((SALoginListener) enumeration.nextElement()).saLoggedOut( event);
            }
            this.m_loginSAEventsHistory.remove( user.getId().toString());
        }
        catch ( IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    /**
     * Empty; channels are created only once loggedIn fires.
     */
    protected void start() { }

    /**
     * Compares the id part of the announcing instance's login id with the main server's id, and
     * treats any difference as a new server. It depends on m_mainServer having been set in
     * loggedIn.
     */
    private boolean isNewServer( STUserInstance instance) {
        if (instance.getLoginId().getId().equals( this.m_mainServer.getId().getId())) {
            return false;
        }
        return true;
    }

    /**
     * No subscription is tied to these listeners, so removal only swaps the list.
     */
    public synchronized void removeCommunityEventsServiceListener ( CommunityEventsServiceListener listener) {
        Vector vector = (Vector) this.m_comunityEventsAvailableListeners.clone();
        vector.removeElement(listener);
        this.m_comunityEventsAvailableListeners = vector;
    }

    /**
     * Storage events keep no history, so every listener is added directly. A size of 1 after
     * adding marks the first listener, which triggers the single subscription.
     */
    public synchronized void addUserStorageListener ( UserStorageListener listener) {
        Vector vector = (Vector) this.m_usersStorageListeners.clone();
        vector.addElement(listener);
        this.m_usersStorageListeners = vector;
        if (this.m_usersStorageListeners.size() == 1) {
            this.subscribeToEvents(VPK_EVENT_USER_DATA_CHANGE, true);
        }
    }

    /**
     * Once no listener remains, unsubscribes from SA login and logout on every channel and clears
     * the SA history.
     */
    public synchronized void removeSALoginListener ( SALoginListener listener) {
        Vector vector = (Vector) this.m_loginSAListeners.clone();
        vector.removeElement(listener);
        this.m_loginSAListeners = vector;
        if (this.m_loginSAListeners.size() == 0) {
            this.unsubscribeToEvents(VPK_EVENT_SC_LOGIN, true);
            this.unsubscribeToEvents(VPK_EVENT_SC_LOGOUT, true);
            this.m_loginSAEventsHistory.clear();
        }
    }

    /**
     * Service subscriptions go to the main channel only (forward is false). A second or later
     * listener is posted as a SendSnapshotEvent with id 81, which snapshotServices handles.
     */
    public synchronized void addServiceAvailableListener ( ServiceAvailableListener listener) {
        if (m_servicesListeners.size() == 0) {
            Vector vector = (Vector) this.m_servicesListeners.clone();
            vector.addElement(listener);
            this.m_servicesListeners = vector;
            this.subscribeToEvents(VPK_EVENT_SERVICE_DOWN, false);
            this.subscribeToEvents(VPK_EVENT_SERVICE_UP, false);
        } else {
            this.sendEvent(new SendSnapshotEvent( this, VPK_EVENT_SERVICE_UP, listener));
        }
    }

    // Message type 100 subscribes to an event, 101 unsubscribes.
    private void subscribeToEvents( int event, boolean forward) {
        // Returns without sending while the main channel is missing or not open;
        // checkForEarlySubscriber makes up for this when channels open. The payload is the int 1
        // followed by the event number. It goes to the main channel and, when forward is set, to
        // every channel in m_addChannels.
        if (m_channel == null) return;
        if (!m_channel.isOpen()) return;
        NdrOutputStream stream = new NdrOutputStream();
        try {
            stream.writeInt(1);
            stream.writeInt(event);
            m_channel.sendMsg((short) 100, stream.toByteArray(), false);
            if (forward) {
                for (int i = 0; i < m_addChannels.size(); i++) {
                    Channel channel = (Channel) m_addChannels.elementAt(i);
                    channel.sendMsg((short) 100, stream.toByteArray(), false);
                }
            }
        } catch (IOException ioexception) {
            Debug.println("CommunityEventsComp::subscribeToEvents failed -" + ioexception.getMessage());
            ioexception.printStackTrace();
        }
    }

    /**
     * Fills in either service only if the constructor's lookup left it null, and registers for
     * login only when the community service arrives here. The null checks keep an already-set
     * service from being replaced or registered a second time.
     */
    protected void componentLoaded( STCompApi compapi) {
        if ( this.m_channelService == null && compapi instanceof ChannelService) {
            this.m_channelService = (ChannelService) compapi;

        }
        if ( this.m_communityService == null && compapi instanceof CommunityService) {
            this.m_communityService = (CommunityService) compapi;
            this.m_communityService.addLoginListener( this);
        }
    }

    /**
     * Sends one subscribe message, with the same payload as the main-channel variant, to just the
     * given channel. checkForEarlySubscriber uses it when a channel has just opened.
     */
    private void subscribeToEvents( int eventNo, Channel channel) {
        if (channel == null) return;
        if (!channel.isOpen()) return;
        NdrOutputStream stream = new NdrOutputStream();
        try {
            stream.writeInt(1);
            stream.writeInt( eventNo);
            channel.sendMsg( (short) 100, stream.toByteArray(), false);
        } catch (IOException ioexception) {
            Debug.println("CommunityEventsComp::subscribeToEvents failed -" + ioexception.getMessage());
            ioexception.printStackTrace();
        }
    }

    /**
     * Builds a single event, with id 9 when available and 16 when not, and passes it to
     * serviceAvailable or serviceUnavailable on every listener.
     */
    private void broadcastServiceAvailable( boolean available) {
        int event = available ? 9 : 16;
        CommunityEventsServiceEvent evt = new CommunityEventsServiceEvent( this, event);
        Enumeration enumeration = this.m_comunityEventsAvailableListeners.elements();
        while (enumeration.hasMoreElements()) {
            CommunityEventsServiceListener lsnr = (CommunityEventsServiceListener) enumeration.nextElement();
            if (available) {
                lsnr.serviceAvailable( evt);
            } else {
                lsnr.serviceUnavailable( evt);
            }
        }
    }

    /**
     * Both services are looked up under the same component name and cast to different interfaces.
     * If either lookup returns null, componentLoaded fills it in later. The component is
     * registered with the session after both lookups and the login registration.
     */
    public CommunityEventsComp( STSession stsession) throws DuplicateObjectException {
        super( "com.pelrara.sametime.communityevents.CommunityEventsComp", stsession);
        this.m_channelService = (ChannelService) stsession.getCompApi( "com.pelrara.sametime.community.STBase");
        this.m_communityService = (CommunityService) stsession.getCompApi( "com.pelrara.sametime.community.STBase");
        if ( this.m_communityService != null) {
            this.m_communityService.addLoginListener( this);
        }
        stsession.registerComponent( this.getName(), this);
    }

    /**
     * Reads the status before the user id, matching the order the message is laid out in. Status
     * changes are forwarded to listeners but not stored.
     */
    private void processUserStatusEvent( NdrInputStream stream, Channel channel) {
        try {
            STUserStatus status = new STUserStatus(stream);
            STId id = new STId(stream);
            STUser user = new STUser(id, "", "");
            STUserInstance local = channel.getRemoteInfo();
            UserStatusEvent event = new UserStatusEvent( this, VPK_EVENT_USER_STATUS, user, status, local);
            Enumeration enumeration = this.m_userStatusListeners.elements();
            while (enumeration.hasMoreElements()) {
                ((UserStatusListener) enumeration.nextElement()).userStatusChanged(event);
            }
        }
        catch ( IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    /**
     * Stores the event under the user id string so snapshotUsers can replay it. An up event for a
     * user already stored replaces the older event.
     */
    private void processUserUpEvent( NdrInputStream stream, Channel channel) {
        try {
            String loginName = stream.readUTF();
            String userDomainName = "";
            if (stream.available() != 0) {
                userDomainName = stream.readUTF();
            }
            STUserInstance local = channel.getRemoteInfo();
            STId id = new STId(loginName, userDomainName);
            UserOnlineEvent event = new UserOnlineEvent( this, VPK_EVENT_USER_UP, id, local);
            Enumeration enumeration = this.m_usersListeners.elements();
            while (enumeration.hasMoreElements()) {
                ((UserOnlineListener) enumeration.nextElement()).userOnline(event);
            }
            this.m_usersEventsHistory.put( id.getId().toString(), event);
        }
        catch ( IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    /**
     * Removing the last listener unsubscribes from login and logout on every channel and clears
     * the login history.
     */
    public synchronized void removeUserLoginListener ( UserLoginListener listener) {
        Vector vector = (Vector) this.m_comunityLoginListeners.clone();
        vector.removeElement(listener);
        this.m_comunityLoginListeners = vector;
        if (this.m_comunityLoginListeners.size() == 0) {
            this.unsubscribeToEvents(VPK_EVENT_USER_LOGIN, true);
            this.unsubscribeToEvents(VPK_EVENT_USER_LOGOUT, true);
            this.m_loginEventsHistory.clear();
        }
    }

    /**
     * Subscribes on the main channel and every extra channel only when this is the first listener.
     */
    public synchronized void addUserStatusListener ( UserStatusListener listener) {
        Vector vector = (Vector) this.m_userStatusListeners.clone();
        vector.addElement(listener);
        this.m_userStatusListeners = vector;
        if (this.m_userStatusListeners.size() == 1) {
            this.subscribeToEvents(VPK_EVENT_USER_STATUS, true);
        }
    }

    /**
     * Privacy events keep no history, so emptying the list only unsubscribes everywhere.
     */
    public synchronized void removeUserPrivacyListener ( UserPrivacyListener listener) {
        Vector vector = (Vector) this.m_userPrivacyListeners.clone();
        vector.removeElement(listener);
        this.m_userPrivacyListeners = vector;
        if (this.m_userPrivacyListeners.size() == 0) {
            this.unsubscribeToEvents(VPK_EVENT_USER_PRIVACY_LIST, true);
        }
    }

    /**
     * The first listener is added directly and subscribes to both up and down. Later listeners are
     * posted as a SendSnapshotEvent with id 23, so each receives userOnline for every user in the
     * history. When the list is empty the history is empty too, because removing the last listener
     * cleared it.
     */
    public synchronized void addUserOnlineListener ( UserOnlineListener listener) {
        if (this.m_usersListeners.size() == 0) {
            Vector vector = (Vector) this.m_usersListeners.clone();
            vector.addElement(listener);
            this.m_usersListeners = vector;
            this.subscribeToEvents(VPK_EVENT_USER_UP, true);
            this.subscribeToEvents(VPK_EVENT_USER_DOWN, true);
        } else {
            this.sendEvent(new SendSnapshotEvent( this, VPK_EVENT_USER_UP, listener));
        }
    }

    /**
     * Counterpart of snapshotServices for SA logins: the listener joins the list under the lock,
     * then each stored SA login is replayed to it as saLoggedIn.
     */
    private void snapshotLoginSA ( Object obj) {
        SALoginListener listener = (SALoginListener) obj;
        synchronized (this) {
            Vector vector = (Vector) this.m_loginSAListeners.clone();
            vector.addElement(listener);
            this.m_loginSAListeners = vector;
        }
        Enumeration enumeration = this.m_loginSAEventsHistory.elements();
        while (enumeration.hasMoreElements()) {
            listener.saLoggedIn(( SALoginEvent) enumeration.nextElement());
        }
    }

    /**
     * Adds the listener under the lock, then replays each stored login event to it as
     * userLoggedIn, outside the lock.
     */
    private void snapshotLogin ( Object obj) {
        UserLoginListener listener = (UserLoginListener) obj;
        synchronized (this) {
            Vector vector = (Vector) this.m_comunityLoginListeners.clone();
            vector.addElement(listener);
            this.m_comunityLoginListeners = vector;
        }
        Enumeration enumeration = this.m_loginEventsHistory.elements();
        while (enumeration.hasMoreElements()) {
            listener.userLoggedIn(( UserLoginEvent) enumeration.nextElement());
        }
    }

    /**
     * Detaches this component from the closed channel and removes it from the forwarding list.
     * Only a closed main channel is reported to service listeners as unavailable.
     */
    public void channelClosed( ChannelEvent channelevent) {
        Channel channel = channelevent.getChannel();
        if (channel.equals( this.m_channel)) {
            this.broadcastServiceAvailable(false);
        }
        channel.removeChannelListener( this);
        m_addChannels.removeElement( channel);
    }

    /**
     * Unlike createChannel, this passes null as the last argument instead of a server login id.
     * The listener is attached before open() so that the result of opening reaches channelOpened
     * or channelOpenFailed.
     */
    private void createMainChannel() {
        m_channel = this.m_channelService.createChannel( SvcTypes.ST_SVC_TYPE_COMMUNITY_EVENTS, SvcTypes.ST_PROT_TYPE_COMMUNITY_EVENTS, SvcTypes.ST_PROT_VERSION_COMMUNITY_EVENTS, EncLevel.ENC_LEVEL_NONE, null, null);
        m_channel.addChannelListener( this);
        m_channel.open();
    }

    /**
     * Adds the listener under the lock, then replays every stored online event to it as
     * userOnline.
     */
    private void snapshotUsers ( Object obj) {
        UserOnlineListener listener = (UserOnlineListener) obj;
        synchronized (this) {
            Vector vector = (Vector) this.m_usersListeners.clone();
            vector.addElement(listener);
            this.m_usersListeners = vector;
        }
        Enumeration enumeration = this.m_usersEventsHistory.elements();
        while (enumeration.hasMoreElements()) {
            listener.userOnline(( UserOnlineEvent) enumeration.nextElement());
        }
    }

    /**
     * Later listeners are posted as a SendSnapshotEvent with id 17, which replays each stored
     * login as userLoggedIn.
     */
    public synchronized void addUserLoginListener ( UserLoginListener listener) {
        if (this.m_comunityLoginListeners.size() == 0) {
            Vector vector = (Vector) this.m_comunityLoginListeners.clone();
            vector.addElement(listener);
            this.m_comunityLoginListeners = vector;
            this.subscribeToEvents(VPK_EVENT_USER_LOGIN, true);
            this.subscribeToEvents(VPK_EVENT_USER_LOGOUT, true);
        } else {
            this.sendEvent(new SendSnapshotEvent( this, VPK_EVENT_USER_LOGIN, listener));
        }
    }

    /**
     * Login failures keep no history; only the first listener triggers the subscription.
     */
    public synchronized void addUserLoginFailedListener ( UserLoginFailedListener listener) {
        Vector vector = (Vector) this.m_comunityLoginFailedListeners.clone();
        vector.addElement(listener);
        this.m_comunityLoginFailedListeners = vector;
        if (this.m_comunityLoginFailedListeners.size() == 1) {
            this.subscribeToEvents(VPK_EVENT_USER_LOGIN_FAILED, true);
        }
    }

    /**
     * Privacy changes keep no history; only the first listener triggers the subscription.
     */
    public synchronized void addUserPrivacyListener ( UserPrivacyListener listener) {
        Vector vector = (Vector) this.m_userPrivacyListeners.clone();
        vector.addElement(listener);
        this.m_userPrivacyListeners = vector;
        if (this.m_userPrivacyListeners.size() == 1) {
            this.subscribeToEvents(VPK_EVENT_USER_PRIVACY_LIST, true);
        }
    }

    /**
     * Storage events keep no history, so emptying the list only unsubscribes on every channel.
     */
    public synchronized void removeUserStorageListener ( UserStorageListener listener) {
        Vector vector = (Vector) this.m_usersStorageListeners.clone();
        vector.removeElement(listener);
        this.m_usersStorageListeners = vector;
        if (this.m_usersStorageListeners.size() == 0) {
            this.unsubscribeToEvents(VPK_EVENT_USER_DATA_CHANGE, true);
        }
    }

    /**
     * Only service-down is unsubscribed, and only on the main channel. The service history is
     * cleared so that a new first listener starts from an empty history.
     */
    public synchronized void removeServiceAvailableListener ( ServiceAvailableListener listener) {
        Vector vector = (Vector) this.m_servicesListeners.clone();
        vector.removeElement(listener);
        this.m_servicesListeners = vector;
        if (this.m_servicesListeners.size() == 0) {
            this.unsubscribeToEvents(VPK_EVENT_SERVICE_DOWN, false);
            // The main channel keeps service-up, which opens channels to further servers.
            this.m_servicesEventsHistory.clear();
        }
    }

    /**
     * Mirror of subscribeToEvents that uses message type 101. It likewise sends nothing while the
     * main channel is absent or not open, so nothing goes out after loggedOut.
     */
    private void unsubscribeToEvents( int event, boolean forward) {
        if (m_channel == null) return;
        if (!m_channel.isOpen()) return;
        NdrOutputStream stream = new NdrOutputStream();
        try {
            stream.writeInt(1);
            stream.writeInt(event);
            m_channel.sendMsg((short) 101, stream.toByteArray(), false);
            if (forward) {
                for (int i = 0; i < m_addChannels.size(); i++) {
                    Channel channel = (Channel) m_addChannels.elementAt(i);
                    channel.sendMsg((short) 101, stream.toByteArray(), false);
                }
            }
        } catch (IOException ioexception) {
            Debug.println("CommunityEventsComp::subscribeToEvents failed -" + ioexception.getMessage());
            ioexception.printStackTrace();
        }
    }

    /**
     * Handles the SendSnapshotEvent posts from the adder methods and picks the snapshot routine by
     * the id the adder passed: 83 for SA logins, 81 for services, 17 for logins and 23 for online
     * users. Any other event is passed to the superclass.
     */
    protected void processSTEvent( STEvent stevent) {
        if (stevent instanceof SendSnapshotEvent) {
            SendSnapshotEvent event = (SendSnapshotEvent) stevent;
            switch (stevent.getId()) {
                case VPK_EVENT_SC_LOGIN: {
                    this.snapshotLoginSA( event.getListner());
                    break;
                }
                case VPK_EVENT_SERVICE_UP: {
                    this.snapshotServices( event.getListner());
                    break;
                }
                case VPK_EVENT_USER_LOGIN: {
                    this.snapshotLogin( event.getListner());
                    break;
                }
                case VPK_EVENT_USER_UP: {
                    this.snapshotUsers( event.getListner());
                    break;
                }
            }
        } else {
            super.processSTEvent(stevent);
        }
    }

    /**
     * Only a failure of the main channel is reported to service listeners. A failed extra channel
     * never enters m_addChannels, since only channelOpened adds to it.
     */
    public void channelOpenFailed( ChannelEvent channelevent) {
        if (channelevent.getChannel().equals( m_channel)) {
            this.broadcastServiceAvailable(false);
        }
    }

    /**
     * Every message begins with the event number and a second int, read into clbkId; the rest of
     * the stream is left for the chosen parser. Event numbers not in the switch are ignored. An
     * IOException while reading the header is printed and the message is dropped, while each
     * parser catches its own exceptions.
     */
    public void channelMsgReceived( ChannelEvent channelevent) {
        Channel channel = channelevent.getChannel();
        NdrInputStream stream = new NdrInputStream(channelevent.getData());
        int clbkId = 0;
        try {
            int event = stream.readInt();
            clbkId = stream.readInt();
            switch (event) {
                case VPK_EVENT_SC_LOGIN: {
                    this.processSALoginEvent(stream);
                    break;
                }
                case VPK_EVENT_SC_LOGOUT: {
                    this.processLogoutSAEvent(stream);
                    break;
                }
                case VPK_EVENT_SERVICE_UP: {
                    this.processServiceUpEvent(stream);
                    break;
                }
                case VPK_EVENT_SERVICE_DOWN: {
                    this.processServiceDownEvent(stream);
                    break;
                }
                case VPK_EVENT_USER_DATA_CHANGE: {
                    this.processUserDataChangedEvent(stream, channel);
                    break;
                }
                case VPK_EVENT_USER_DOWN: {
                    this.processUserDownEvent(stream, channel);
                    break;
                }
                case VPK_EVENT_USER_LOGIN: {
                    this.processUserLoginEvent(stream, channel);
                    break;
                }
                case VPK_EVENT_USER_LOGIN_FAILED: {
                    this.processUserLoginFailedEvent(stream, channel);
                    break;
                }
                case VPK_EVENT_USER_LOGOUT: {
                    this.processUserLogoutEvent(stream, channel);
                    break;
                }
                case VPK_EVENT_USER_PRIVACY_LIST: {
                    this.processUserPrivacyListEvent(stream, channel);
                    break;
                }
                case VPK_EVENT_USER_STATUS: {
                    this.processUserStatusEvent(stream, channel);
                    break;
                }
                case VPK_EVENT_USER_UP: {
                    this.processUserUpEvent(stream, channel);
                    break;
                }
            }
        } catch ( IOException ioexception) {
            ioexception.printStackTrace();
        }
    }

    /**
     * Each service is a 4-byte int, so the count may not exceed the remaining bytes divided by 4.
     * For example, with 10 bytes left, 10 / 4 is 2, so a count of 3 is rejected, as is any
     * negative count.
     */
    private static void checkServiceCount( int count, NdrInputStream stream) throws IOException {
        if (count < 0 || count > stream.available() / 4) {
            throw new IOException("Invalid service count: " + count);
        }
    }

    /**
     * Opens an extra channel aimed at the given server login id. channelOpened later adds it to
     * m_addChannels and sends it the pending user-event subscriptions.
     */
    private void createChannel( STId loginId) {
        Channel channel = this.m_channelService.createChannel( SvcTypes.ST_SVC_TYPE_COMMUNITY_EVENTS, SvcTypes.ST_PROT_TYPE_COMMUNITY_EVENTS, SvcTypes.ST_PROT_VERSION_COMMUNITY_EVENTS, EncLevel.ENC_LEVEL_NONE, null, loginId);
        channel.addChannelListener( this);
        channel.open();
    }

    /**
     * Reads the count, the service ints and then the announcing instance, noting whether any
     * service equals 1.
     */
    private void processServiceUpEvent( NdrInputStream stream) {
        try {
            int service_count = stream.readInt();
            checkServiceCount(service_count, stream);
            boolean serviceIsBroadcastServer = false;
            int[] services = new int[service_count];
            for (int i = 0; i < service_count; i++) {
                services[i] = stream.readInt();
                if (services[i] == 1) {
                    serviceIsBroadcastServer = true;
                }
            }
            STUserInstance user = new STUserInstance(stream);
            // Open an extra channel to each further server that announces service 1.
            if (serviceIsBroadcastServer && this.isNewServer(user)) {
                this.createChannel(user.getLoginId());
            }
            // Listeners are notified after any new channel has been requested, and the event is
            // stored by login id for snapshotServices.
            ServiceAvailableEvent event = new ServiceAvailableEvent( this, VPK_EVENT_SERVICE_UP, user, services);
            Enumeration enumeration = this.m_servicesListeners.elements();
            while (enumeration.hasMoreElements()) {
                ((ServiceAvailableListener) enumeration.nextElement()).servicesAvailable( event);
            }
            this.m_servicesEventsHistory.put( user.getLoginId().toString(), event);
        } catch ( IOException ioexception) {
            ioexception.printStackTrace();
        }
    }
}
