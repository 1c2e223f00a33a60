package com.pelrara.sametime.community;

import com.pelrara.sametime.community.kernel.connhandler.ConnectionHandler;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STPrivacyList;
import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.connection.Connection;
import com.pelrara.sametime.core.util.connection.ConnectionInfo;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base Sametime Component that implements several service interfaces
 * including CommunityService, ChannelService, OneTimeMsgService, ServerAppService,
 * LightLoginService and MultiCastService.
 */
public class STBase extends STComp implements CommunityService, ChannelService, OneTimeMsgService, ServerAppService, LightLoginService,
        MultiCastService {

    private Hashtable m_openChannels = new Hashtable();

    private Vector m_logEventListeners = new Vector();

    private Vector m_otmEventListeners = new Vector();

    private Vector m_adminMsgListeners = new Vector();

    private Vector m_multicastListeners = new Vector();

    private Vector m_serviceEventListeners = new Vector();

    private Vector m_channelServiceListeners = new Vector();

    private Vector m_multiChannelListeners = new Vector();

    private Login m_login;

    private AwarenessPermissionManager m_awarenessPermissionMgr;

    private STBaseImpl m_impl = null;

    /**
     * Get the CommUser or ServerApp type
     * 
     * @return The login type
     */
    public short getLoginType() {
        return m_impl.getLoginType();
    }

    /**
     * Removes the specified loginListener from the component's listener list.
     */
    synchronized public void removeLoginListener(LoginListener loginlistener) {
        // Copy-on-write: the list is cloned, changed and swapped in. A dispatch loop already
        // enumerating the old Vector is not affected by listeners added or removed during a
        // callback. The other listener add and remove methods follow the same pattern.
        Vector vector = (Vector) m_logEventListeners.clone();
        vector.removeElement(loginlistener);
        m_logEventListeners = vector;
    }

    /**
     * Add the specified OTMServiceListener to currently active list of OTM
     * listeners
     */
    synchronized public void addOTMServiceListener(OTMServiceListener otmservicelistener) {
        Vector vector = (Vector) m_otmEventListeners.clone();
        vector.addElement(otmservicelistener);
        m_otmEventListeners = vector;
    }

    /**
     * Removes the specified multiCastListener from the component's listener
     * list.
     */
    synchronized public void removeMultiCastListener(MultiCastListener multicastlistener) {
        Vector vector = (Vector) m_multicastListeners.clone();
        vector.removeElement(multicastlistener);
        m_multicastListeners = vector;
    }

    /**
     * Send my name change event
     */
    protected void changeUserName(String userName) {
        sendEvent(new MyNameEvent(this, 1, userName));
    }

    /**
     * Send my channel destroy event
     */
    protected void destroyChannel(Channel channel, int reason, byte data[]) {
        sendEvent(new ChannelEvent(this, 2, channel.getChannelId(), reason, data));
    }

    /**
     * Send my channeled data
     */
    protected void sendOnChannel(Channel channel, short messageType, byte data[], boolean encrypted) {
        sendEvent(new ChannelEvent(this, 3, channel.getChannelId(), messageType, data, encrypted));
    }

    public Login getLogin() {
        return m_login;
    }

    /**
     * Login onto the Sametime server by authentication token.
     * 
     * @param host
     *                Sametime server
     * @param loginName
     *                Sametime user name
     * @param token
     *                Authentication token
     * @param community
     *                optional, may be null
     */
    public void loginByToken(String host, String loginName, String token, String community) {
        // Login request ids: 0 password, 1 token, 2 anonymous, 3 server app. Other LoginEvent ids:
        // 4 logout, 5 and 6 service up and down, 7 and 8 disable and enable reconnect.
        sendEvent(new LoginEvent(this, 1, host, loginName, token, community, (ConnectionHandler) null, (InetAddress) null, (String) null));
    }

    public void loginByToken(String host, String loginName, String token, String community, InetAddress inetaddress, String ltpaToken) {
        sendEvent(new LoginEvent(this, 1, host, loginName, token, community, (ConnectionHandler) null, inetaddress, ltpaToken));
    }

    public void loginByToken(String host, String loginName, String token) {
        sendEvent(new LoginEvent(this, 1, host, loginName, token, (String) null, (ConnectionHandler) null, (InetAddress) null, (String) null));
    }

    /**
     * logins to the server with a server connection of another service
     */
    public void loginByToken(String loginName, String token, ServerAppService srvr_serviceconnection, InetAddress nodeAddress) {
        // srvr_serviceconnection must be an STBase; any other ServerAppService implementation
        // throws ClassCastException here. The host is passed as null and the other session's
        // connection handler is passed instead.
        ConnectionHandler connHandler = ((STBase) srvr_serviceconnection).getConnectionHandler();
        sendEvent(new LoginEvent(this, 1, null, loginName, token, null, connHandler, nodeAddress, ""));
    }

    /**
     * logins to the server with a server connection of another service
     */
    public void loginByToken(String loginName, String token, String community, ServerAppService srvr_serviceconnection, InetAddress nodeAddress,
            String ltpaToken) {
        ConnectionHandler connHandler = ((STBase) srvr_serviceconnection).getConnectionHandler();
        sendEvent(new LoginEvent(this, 1, null, loginName, token, community, connHandler, nodeAddress, ltpaToken));
    }

    /**
     * Send my loggedIn event
     */
    protected void loggedIn(LoginEvent loginevent) {
        m_login = new Login(this);
        loginevent.setLogin(m_login);
        // The listener call sits in the loop's update clause and the body is empty. m_login is
        // created and attached before any listener runs, so listeners can use it.
        for (Enumeration enumeration = m_logEventListeners.elements(); enumeration.hasMoreElements(); ((LoginListener) enumeration
                .nextElement()).loggedIn(loginevent))
            ;
    }

    /**
     * Enables automatic reconnect.
     * 
     * @param reconnectAttempts -
     *                no of attemps
     * @param reconnectRate -
     *                no of millisec between attempts
     */

    public void enableAutomaticReconnect(int reconnectAttempts, long reconnectRate) {
        sendEvent(new LoginEvent(this, 8, reconnectAttempts, reconnectRate));
    }

    /**
     * Disables reconnect
     */
    public void disableAutomaticReconnect() {
        sendEvent(new LoginEvent(this, 7));
    }

    /**
     * Returns the version of the server to which this session connects to.
     * 
     * @return The server version
     */
    protected int getServerVersion() {
        return m_impl.getServerVersion();
    }

    /**
     * Returns current privacy setting.
     * 
     * @return stPrivacyList The privacy list
     */
    protected STPrivacyList getPrivacy() {
        return m_impl.getPrivacyList();
    }

    /**
     * Sets privacy flags to the server.
     * 
     * @param stPrivacyList The privacy list
     */
    protected void setPrivacy(STPrivacyList stPrivacyList) {
        // Id 1 is MyPrivacyEvent.SET_PRIVACY_LIST, the only positive id that constructor accepts.
        sendEvent(new MyPrivacyEvent(this, 1, stPrivacyList));
    }
    
    /**
     * Get the connection information
     * 
     * @return ConnectionInfo object
     */
    public ConnectionInfo getConnectionInfo() {
        return m_impl.getConnectionInfo();
    }

    /**
     * Returns currently available presence status set for the session
     */
    protected STUserStatus getStatus() {
        return m_impl.getStatus();
    }

    /**
     * Sets the presence status for the session.
     * 
     * @param stUserStatus The status to set
     */
    protected void setStatus(STUserStatus stUserStatus) {
        sendEvent(new MyStatusEvent(this, 1, stUserStatus));
    }

    /**
     * Returns the Sametime connected server info if any.
     * 
     * @return The server
     */
    protected STServer getConnectingServer() {
        return m_impl.getConnectingServer();
    }

    /**
     * Logs off from the current logged-on user.
     */
    public void logout() {
        sendEvent(new LoginEvent(this, 4));
    }

    /**
     * Returns AwarenessPermissionManager object for currently logged-in user
     * 
     * @see AwarenessPermissionManager
     */
    public AwarenessPermissionManager createAwarenessPermissionManager() {
        // The manager is created lazily once and then shared; later calls return the same object.
        if (m_awarenessPermissionMgr == null)
            m_awarenessPermissionMgr = new AwarenessPermissionManager(this);
        return m_awarenessPermissionMgr;

    }

    /**
     * Sets the login status
     */
    public void setLoginStatus(boolean enable, STUserStatus stuserstatus) {
        m_impl.setLoginStatus(enable, stuserstatus);
    }

    /**
     * Returns the STUserInstance of currently logged-in user.
     */
    protected STUserInstance getUserInstance() {
        return m_impl.getLoginInfo();
    }

    /**
     * Adds the specified login listener to receive sametime login events.
     * 
     * @see LoginListener
     * 
     * @param loginlistener
     *                The login listener
     */
    synchronized public void addLoginListener(LoginListener loginlistener) {
        Vector vector = (Vector) m_logEventListeners.clone();
        vector.addElement(loginlistener);
        m_logEventListeners = vector;
    }

    /**
     * Adds the specified multi cast listener.
     */
    synchronized public void addMultiCastListener(MultiCastListener multicastlistener) {
        Vector vector = (Vector) m_multicastListeners.clone();
        vector.addElement(multicastlistener);
        m_multicastListeners = vector;
    }

    /**
     * Performs multicast to list of services and protocols.
     * 
     * @param targets The target services
     * @param protocolType The protocol types
     * @param data The mutlicast message data
     */
    public void sendMultiCast(STObject targets[], short protocolType, byte data[]) {
        sendEvent(new MultiCastEvent(this, 1, targets, protocolType, data));
    }

    /**
     * Accept a channel that was received from a remote user. Once accepted, the
     * user can chat both ways on this channel
     * 
     * @param channel The channel
     * @param messageType The message type
     * @param flags The flags
     * @param recipientTimeout The recipient timeout
     * @param encryptionlevel The encryption level
     * @param acceptMsg The accept message data
     * @param stuserinstance The remote user
     * @param priority The channel priority
     */
    protected void acceptChannel(Channel channel, int messageType, int flags, int recipientTimeout, EncLevel encryptionlevel, byte acceptMsg[],
            STUserInstance stuserinstance, byte priority) {
        sendEvent(new ChannelEvent(this, 4, channel.getChannelId(), messageType, flags, recipientTimeout, encryptionlevel, acceptMsg, stuserinstance, priority));
    }

    /**
     * Sends data over multiple chat channels.
     * 
     * @param channels An array of chat channels
     * @param messageType The message type
     * @param data The data
     * @param compressToServer Whether the data should be compressed
     */
    public void sendOnChannels(Channel channels[], short messageType, byte data[], boolean compressToServer) {
        // Each channel's id is unboxed. An empty array sends an event with no ids. A null array or
        // a null element throws NullPointerException.
        int channelIds[] = new int[channels.length];
        for (int i = 0; i < channelIds.length; i++) {
            channelIds[i] = channels[i].getChannelId().intValue();
        }
        sendEvent(new ChannelEvent(this, 5, channelIds, messageType, data, compressToServer));
    }

    /**
     * Returns true if a user is logged into the Sametime server.
     * 
     * @return Whether a user is logged in
     */
    public boolean isLoggedIn() {
        return m_impl.isLoggedIn();
    }

    /**
     * Removes the service listener
     * 
     * @see ServiceListener
     * 
     * @param l The listener to remove
     */
    synchronized public void removeServiceListener(ServiceListener l) {
        Vector vector = (Vector) m_serviceEventListeners.clone();
        vector.removeElement(l);
        m_serviceEventListeners = vector;
    }

    /**
     * Removes the admin message listener
     */
    synchronized public void removeAdminMsgListener(AdminMsgListener l) {
        Vector vector = (Vector) m_adminMsgListeners.clone();
        vector.removeElement(l);
        m_adminMsgListeners = vector;
    }

    /**
     * Removes the channel service listener
     * 
     * @see ChannelServiceListener
     * 
     * @param l The listener to remove
     */
    synchronized public void removeChannelServiceListener(ChannelServiceListener l) {
        Vector vector = (Vector) m_channelServiceListeners.clone();
        vector.removeElement(l);
        m_channelServiceListeners = vector;
    }

    /**
     * Performs anonymous login to Sametime server.
     * 
     * @param host The Sametime server
     * @param loginName Login name
     */
    public void loginAsAnon(String host, String loginName) {
        sendEvent(new LoginEvent(this, 2, host, loginName, (String) null, (ConnectionHandler) null, (InetAddress) null,
                (String) null));
    }

    /**
     * Performs anonymous login to Sametime server.
     * 
     * @param host The Sametime server
     * @param loginName Login name
     * @param alias The login alias
     */
    public void loginAsAnon(String host, String loginName, String alias) {
        sendEvent(new LoginEvent(this, 2, host, loginName, alias, (ConnectionHandler) null, (InetAddress) null,
                (String) null));
    }

    /**
     * Performs anonymous login to Sametime server.
     * 
     * @param host The Sametime server
     * @param loginName Login name
     * @param alias The login alias
     * @param inetaddress The address
     * @param ltpaToken LTPA token
     */
    public void loginAsAnon(String host, String loginName, String alias, InetAddress inetaddress, String ltpaToken) {
        sendEvent(new LoginEvent(this, 2, host, loginName, alias, (ConnectionHandler) null, inetaddress, ltpaToken));
    }

    /**
     * Removes the specified multi channel listener from the component's
     * listener list.
     */
    synchronized public void removeMultiChannelEventListener(MultiChannelEventListener multichanleventlistener) {
        Vector vector = (Vector) m_multiChannelListeners.clone();
        vector.removeElement(multichanleventlistener);
        m_multiChannelListeners = vector;
    }

    /**
     * logins to the server with a server connection of another service
     */
    public void loginAsAnon(String loginName, ServerAppService srvr_serviceconnection, InetAddress nodeAddress) {
        ConnectionHandler connHandler = ((STBase) srvr_serviceconnection).getConnectionHandler();
        sendEvent(new LoginEvent(this, 2, null, loginName, null, connHandler, nodeAddress, ""));

    }

    /**
     * logins to the server with a server connection of another service
     */
    public void loginAsAnon(String loginName, ServerAppService srvr_serviceconnection, String alias, InetAddress nodeAddress, String ltpaToken) {
        ConnectionHandler connHandler = ((STBase) srvr_serviceconnection).getConnectionHandler();
        sendEvent(new LoginEvent(this, 2, null, loginName, alias, connHandler, nodeAddress, ltpaToken));
    }

    /**
     * Dispatches posted events to their handlers
     */
    protected void processSTEvent(STEvent e) {
        if (e instanceof ChannelEvent) {
            processChannelEvent((ChannelEvent) e);
        } else if (e instanceof LoginEvent) {
            processLoginEvent((LoginEvent) e);
        } else if (e instanceof OTMEvent) {
            processOtmEvent((OTMEvent) e);
        } else if (e instanceof AdminMsgEvent) {
            processAdminEvent((AdminMsgEvent) e);
        } else if (e instanceof ServiceEvent) {
            processServiceEvent((ServiceEvent) e);
        } else if (e instanceof MyStatusEvent) {
            // Status, privacy and name events are dropped while m_login is null, that is, before
            // loggedIn and after loggedOut.
            if (m_login != null)
                m_login.processMyStatusEvent((MyStatusEvent) e);
        } else if (e instanceof MyPrivacyEvent) {
            if (m_login != null)
                m_login.processMyPrivacyEvent((MyPrivacyEvent) e);
        } else if (e instanceof MyNameEvent) {
            if (m_login != null)
                m_login.processMyNameEvent((MyNameEvent) e);
        } else if (e instanceof MultiCastEvent) {
            processMultiCastEvent((MultiCastEvent) e);
        } else if (e instanceof AwarenessPermissionEvent) {
            // m_awarenessPermissionMgr is set only by createAwarenessPermissionManager, so this
            // relies on that method having been called first.
            m_awarenessPermissionMgr.processAwarenessPermissionsEvent((AwarenessPermissionEvent) e);
        } else {
            // Event types not listed here go to STComp's default handling.
            super.processSTEvent(e);
        }
    }

    /**
     * Process Admin message, calling back adminMsgListeners
     */
    protected void processAdminEvent(AdminMsgEvent adminmsgevent) {
        // The id test runs inside the listener loop. With no listeners, the event is neither given
        // a source nor marked consumed. Only id -2147483647 reaches listeners; other ids are
        // ignored.
        for (Enumeration enumeration = m_adminMsgListeners.elements(); enumeration.hasMoreElements();) {
            AdminMsgListener adminmsglistener = (AdminMsgListener) enumeration.nextElement();
            switch (adminmsgevent.getId()) {
            case -2147483647: {
                adminmsgevent.setSource(this);
                adminmsglistener.adminMsgReceived(adminmsgevent);
                adminmsgevent.setConsumed(true);
                break;
            }
            default: {
                break;
            }

            }
        }

    }

    /**
     * Creates a regular channel with the default priority.
     * 
     * @param channelType The channel type
     * @param msg_transferType The message transfer type
     * @param maxNoOfAcquaintance The maximum number of acquaintances
     * @param level The encryption level
     * @param data The channel data
     * @param id The remote party
     * @return Newly created channel
     */
    public Channel createChannel(int channelType, int msg_transferType, int maxNoOfAcquaintance, EncLevel level, byte data[], STId id) {
        // 7 is the same default that the priority overload falls back to for out-of-range values.
        return new Channel(this, channelType, msg_transferType, maxNoOfAcquaintance, level, data, id, (byte) 7);
    }

    /**
     * Creates a regular channel with a priority. The priority range from 0 to
     * 15; any other value is replaced by the default level 7.
     * 
     * @param channelType The channel type
     * @param msg_transferType The message transfer type
     * @param maxNoOfAcquaintance The maximum number of acquaintances
     * @param encLevel The encryption level
     * @param data The channel data
     * @param id The remote party
     * @param priority A priority to be used for a channel.
     * @return Newly created channel
     */
    public Channel createChannel(int channelType, int msg_transferType, int maxNoOfAcquaintance, EncLevel encLevel, byte[] data,
            STId id, byte priority) {
        // Valid priorities are 0 to 15. For example, 20 or -1 becomes 7, and the substitution is
        // logged rather than thrown.
        if (priority > 15 || priority < 0) {
            priority = 7;
            Debug.println(3, "Create channel with invalid priority level,Using default level");
        }
        return new Channel(this, channelType, msg_transferType, maxNoOfAcquaintance, encLevel, data, id, priority);
    }

    /**
     * Deny received One-time message
     * 
     * @param reqId Received OTM request id
     * @param partyId Source party id
     * @param reason Reason why the message was denied
     */
    public void denyOTM(int reqId, STId partyId, int reason) {
        // Id 2 is OTMEvent.OTM_DENY. reqId is boxed because the event carries it as an Integer.
        sendEvent(new OTMEvent(this, 2, new Integer(reqId), partyId, reason));
    }

    /**
     * Receive my create Channel request and create a new channel for it
     */
    protected void createChannel(Channel channel, STId id, int type, int mini_type, int maxNoOfAcquaintance,
            EncLevel level, byte[] data, int remoteSubId, byte priority) {
        // The channel is registered before the create request is sent, so the -2147483647 result
        // can be routed to it by channelCreated.
        m_openChannels.put(channel.getChannelId(), channel);
        sendEvent(new ChannelEvent(this, 1, channel.getChannelId(), id, type, mini_type, maxNoOfAcquaintance, level, data,
                remoteSubId, priority));
    }

    /**
     * processes service event
     */
    protected void processServiceEvent(ServiceEvent serviceEvent) {
        for (Enumeration enumeration = m_serviceEventListeners.elements(); enumeration.hasMoreElements();) {
            ServiceListener serviceListener = (ServiceListener) enumeration.nextElement();
            switch (serviceEvent.getId()) {
            case -2147483647: {
                serviceEvent.setSource(this);
                serviceListener.serviceAvailable(serviceEvent);
                serviceEvent.setConsumed(true);
                break;
            }
            default: {
                break;
            }

            }
        }
    }

    /**
     * Receive my accept Channel request. Registers the accepted channel and
     * closes it if no listener received it
     */
    protected void channelAccepted(ChannelEvent channelevent) {
        Channel channel;

        // The channel is put into m_openChannels before any listener runs, so events that arrive
        // for it during the callbacks can find it.
        channel = new Channel(this, channelevent);

        channelevent.setSource(this);
        channelevent.setChannel(channel);
        m_openChannels.put(channelevent.getChannelId(), channel);

        ChannelServiceListener l;
        for (Enumeration enumeration = m_channelServiceListeners.elements(); enumeration.hasMoreElements(); l
                .channelReceived(channelevent)) {
            l = (ChannelServiceListener) enumeration.nextElement();
        }
        // If no listener marked the channel as received, it is closed with reason 0 and no data.
        if (!channel.isReceived()) {

            channel.close(0, null);
        }

    }

    /**
     * Stops the service
     */
    protected void stop() {
        Debug.println(this + " Stopped");
    }

    /**
     * Set Sametime connectivity.
     * 
     * @param connections Sets static connection flags
     */
    public void setConnectivity(Connection connections[]) {
        m_impl.setConnectivity(connections);
    }

    /**
     * Processes posted channel events
     */
    protected void processChannelEvent(ChannelEvent channelEvent) {
        // The five negative ids are the incoming results: created, accepted, destroyed, data sent
        // and multi-channel data. Any other id is left unconsumed.
        switch (channelEvent.getId()) {
        case -2147483647:
            channelCreated(channelEvent);
            channelEvent.setConsumed(true);
            break;

        case -2147483646:
            channelAccepted(channelEvent);
            channelEvent.setConsumed(true);
            break;

        case -2147483645:
            channelDestroyed(channelEvent);
            channelEvent.setConsumed(true);
            break;

        case -2147483644:
            channelSent(channelEvent);
            channelEvent.setConsumed(true);
            break;

        case -2147483643:
            multiChannelSent(channelEvent);
            channelEvent.setConsumed(true);
            break;
        }
    }

    /**
     * Passes the channel created event to the open channel it belongs to
     */
    protected void channelCreated(ChannelEvent channelevent) {
        Channel channel = (Channel) m_openChannels.get(channelevent.getChannelId());

        if (channel != null)
            channel.channelCreated(channelevent);

    }

    /**
     * Receive data sent on multiple channels
     */
    protected void multiChannelSent(ChannelEvent channelevent) {
        // The field is read once, so a listener added or removed during this pass does not change
        // it.
        Vector vector = m_multiChannelListeners;

        // Any registered multi-channel listener takes over delivery. Those listeners get the whole
        // event, and the per-channel path below is skipped.
        if (null != vector && false == vector.isEmpty()) {
            MultiChannelEventListener multichanleventlistener;
            for (Enumeration enumeration = vector.elements(); enumeration.hasMoreElements(); multichanleventlistener
                    .multiChannelMsgReceived(channelevent)) {
                multichanleventlistener = (MultiChannelEventListener) enumeration.nextElement();
            }

            return;
        }
        // Without multi channel listeners, deliver the data to each open channel
        int[] chList = channelevent.getChList();
        ChannelEvent singleEvent;
        for (int j = 0; j < chList.length; j++) {

            Integer integer = new Integer(chList[j]);
            Channel channel = (Channel) m_openChannels.get(integer);
            if (channel != null) {
                // Each open channel gets the data rewrapped as a single-channel sent event, id
                // -2147483644, the same id processChannelEvent routes to channelSent. Ids with no
                // open channel are skipped.
                singleEvent = new ChannelEvent(this, -2147483644, integer, channelevent.getMessageType(), channelevent.getData(),
                        channelevent.isEncrypted());
                channel.channelSent(singleEvent);
            }
        }

    }

    /**
     * My loggedOut event
     */
    protected void loggedOut(LoginEvent loginevent) {
        // Order matters here. Login listeners are told first, then every open channel is
        // destroyed, and m_login is cleared last. From then on, status, privacy and name events
        // are dropped.
        Enumeration enumeration = m_logEventListeners.elements();
        for (; enumeration.hasMoreElements(); ((LoginListener) enumeration.nextElement()).loggedOut(loginevent))
            ;
        for (Enumeration channelIds = m_openChannels.keys(); channelIds.hasMoreElements();) {
            Integer integer = (Integer) channelIds.nextElement();
            // Local destroys use reason 0 and no data.
            ChannelEvent destroyEvent = new ChannelEvent(this, -2147483645, integer, 0, null);
            channelDestroyed(destroyEvent);
        }

        m_login = null;
    }

    /**
     * Sends a serviceUp event for the given service ids
     */
    public void serviceUp(int serviceIds[]) {
        sendEvent(new LoginEvent(this, 5, serviceIds));
    }

    /**
     * Starts the service
     */
    protected void start() {
        Debug.println(this + " Started");
    }

    /**
     * Adds the specified service listener
     * 
     * @see ServiceListener
     * 
     * @param l The listener to add
     */
    synchronized public void addServiceListener(ServiceListener l) {
        Vector vector = (Vector) m_serviceEventListeners.clone();
        vector.addElement(l);
        m_serviceEventListeners = vector;
    }

    /**
     * Adds the specified Admin Message listener
     */
    synchronized public void addAdminMsgListener(AdminMsgListener l) {
        Vector vector = (Vector) m_adminMsgListeners.clone();
        vector.addElement(l);
        m_adminMsgListeners = vector;
    }

    /**
     * Adds the specified channel service listener
     * 
     * @see ChannelServiceListener
     * 
     * @param l The listener to add
     */
    synchronized public void addChannelServiceListener(ChannelServiceListener l) {
        Vector vector = (Vector) m_channelServiceListeners.clone();
        vector.addElement(l);
        m_channelServiceListeners = vector;
    }

    /**
     * Adds the specified multi channel listener.
     */
    synchronized public void addMultiChannelEventListener(MultiChannelEventListener multichanleventlistener) {
        Vector vector = (Vector) m_multiChannelListeners.clone();
        vector.addElement(multichanleventlistener);
        m_multiChannelListeners = vector;
    }

    /**
     * Removes the specified OTMServiceListener from the component's listener
     * list.
     */
    synchronized public void removeOTMServiceListener(OTMServiceListener otmservicelistener) {
        Vector vector = (Vector) m_otmEventListeners.clone();
        vector.removeElement(otmservicelistener);
        m_otmEventListeners = vector;
    }

    /**
     * Sends an admin message by posting an AdminMsgEvent
     */
    public void adminMsg(String message) {
        sendEvent(new AdminMsgEvent(this, 1, message));
    }

    /**
     * Sends a serviceDown event for the given service ids
     */
    public void serviceDown(int serviceIds[]) {
        sendEvent(new LoginEvent(this, 6, serviceIds));
    }

    /**
     * Sends a One-time message to the server
     * 
     * @param reqId Request id
     * @param partyId STID object identifies the one who will receive the
     *                One-time message
     * @param serviceType The Sametime service type
     * @param protocolType The protocol type for the One-time message
     * @param protocolVersion The protocol Version
     * @param msgType the message type
     * @param data The message contents
     */
    public void sendOTM(int reqId, STId partyId, int serviceType, int protocolType, int protocolVersion, short msgType,
            byte data[]) {
        // Id 1 is OTMEvent.OTM_SEND, which passes the constructor's id check.
        sendEvent(new OTMEvent(this, 1, new Integer(reqId), partyId, serviceType, protocolType, protocolVersion, msgType, data));
    }

    public STBase(STSession session) throws DuplicateObjectException {
        // The component name matches OneTimeMsgService.COMP_NAME. m_impl is built before the
        // component is registered with the session. Registration can throw
        // DuplicateObjectException, which propagates to the caller.
        super("com.pelrara.sametime.community.STBase", session);
        m_impl = new STBaseImpl(session);
        getSession().registerComponent(getName(), this);
    }

    /**
     * Processes login related events
     */
    protected void processLoginEvent(LoginEvent loginevent) {
        // Only the logged-in and logged-out results are handled; other ids are not consumed. The
        // source is set to this component before listeners see the event.
        switch (loginevent.getId()) {
        case -2147483647:
            loginevent.setSource(this);
            loggedIn(loginevent);
            loginevent.setConsumed(true);
            break;

        case -2147483646:
            loginevent.setSource(this);
            loggedOut(loginevent);
            loginevent.setConsumed(true);
            break;

        }
    }

    protected void processOtmEvent(OTMEvent otmevent) {
        for (Enumeration enumeration = m_otmEventListeners.elements(); enumeration.hasMoreElements();) {

            OTMServiceListener otmservicelistener = (OTMServiceListener) enumeration.nextElement();
            // As in processAdminEvent, the event is consumed only if at least one listener exists.
            switch (otmevent.getId()) {
            case OTMEvent.OTM_RECIEVED:
                otmevent.setSource(this);
                otmservicelistener.otmRecieved(otmevent);
                otmevent.setConsumed(true);
                break;

            case OTMEvent.OTM_DENIED:
                otmevent.setSource(this);
                otmservicelistener.sendOTMDenied(otmevent);
                otmevent.setConsumed(true);
                break;

            }
        }

    }

    /**
     * Processes multi cast event, calling back the multi cast listeners
     */
    protected void processMultiCastEvent(MultiCastEvent multicastevent) {
        // Only id -2147483647 is delivered. The event is consumed only when a listener exists.
        for (Enumeration enumeration = m_multicastListeners.elements(); enumeration.hasMoreElements();) {
            MultiCastListener multicastlistener = (MultiCastListener) enumeration.nextElement();
            switch (multicastevent.getId()) {
            case -2147483647: {
                multicastevent.setSource(this);
                multicastlistener.multiCastReceived(multicastevent);
                multicastevent.setConsumed(true);
                break;
            }
            default: {
                break;
            }

            }
        }

    }

    /**
     * Receice data from a channel
     */
    protected void channelSent(ChannelEvent channelevent) {
        // Data for a channel id not in m_openChannels is dropped.
        Channel channel = (Channel) m_openChannels.get(channelevent.getChannelId());
        if (channel != null)
            channel.channelSent(channelevent);
    }

    /**
     * Returns the connection handler of this session
     */
    public ConnectionHandler getConnectionHandler() {
        return m_impl.getConnectionHandler();
    }

    /**
     * Removes the destroyed channel from the open channels and notifies it
     */
    protected void channelDestroyed(ChannelEvent channelevent) {

        // Channel id 0 is ignored and never looked up.
        if (channelevent.getChannelId().intValue() == 0)
            return;

        // remove both unregisters and fetches the channel. A second destroy for the same id finds
        // nothing and does nothing.
        Channel channel = (Channel) m_openChannels.remove(channelevent.getChannelId());
        if (channel != null)
            channel.channelDestroyed(channelevent);

    }

    /**
     * Login as a ServerApp
     * 
     * @param loginName The loginname
     * @param appType The application type
     * @param password The password
     * @param serviceId The service id
     */
    public void loginAsServerApp(String loginName, short appType, String password, int serviceId[]) {
        sendEvent(new LoginEvent(this, 3, loginName, appType, password, serviceId));
    }

    /**
     * Performs password based authentication with specified login details.
     * 
     * @param host The Sametime server
     * @param loginName The login name
     * @param password The password
     * @param community The connecting community
     */
    public void loginByPassword(String host, String loginName, String password, String community) {
        sendEvent(new LoginEvent(this, 0, host, loginName, password, community, (ConnectionHandler) null,
                (InetAddress) null, (String) null));
    }

    /**
     * Performs password based authentication with specified login details.
     * 
     * @param host The Sametime server
     * @param loginName The login name
     * @param password The password
     * @param community The connecting community
     * @param inetaddress The address
     * @param ltpaToken LTPA token
     */
    public void loginByPassword(String host, String loginName, String password, String community,
            InetAddress inetaddress, String ltpaToken) {
        sendEvent(new LoginEvent(this, 0, host, loginName, password, community, (ConnectionHandler) null,
                inetaddress, ltpaToken));
    }

    public void loginByPassword(String host, String loginName, String password) {
        sendEvent(new LoginEvent(this, 0, host, loginName, password, (String) null, (ConnectionHandler) null,
                (InetAddress) null, (String) null));
    }

    /**
     * logins to the server with a server connection of another service
     */
    public void loginByPassword(String loginName, String password, ServerAppService srvr_serviceconnection, InetAddress nodeAddress) {
        ConnectionHandler connHandler = ((STBase) srvr_serviceconnection).getConnectionHandler();
        sendEvent(new LoginEvent(this, 0, null, loginName, password, null, connHandler, nodeAddress, ""));
    }

    /**
     * sense/poll for a service represented by a service type
     */
    public void senseService(int serviceId) {
        sendEvent(new ServiceEvent(this, 1, serviceId));
    }

    /**
     * logins to the server with a server connection of another service
     */
    public void loginByPassword(String loginName, String password, String community, ServerAppService srvr_serviceconnection, InetAddress nodeAddress) {
        ConnectionHandler connHandler = ((STBase) srvr_serviceconnection).getConnectionHandler();
        sendEvent(new LoginEvent(this, 0, null, loginName, password, community, connHandler, nodeAddress, ""));
    }

    /**
     * logins to the server with a server connection of another service
     */
    public void loginByPassword(String loginName, String password, String community, ServerAppService srvr_serviceconnection,
            InetAddress nodeAddress, String ltpaToken) {
        ConnectionHandler connHandler = ((STBase) srvr_serviceconnection).getConnectionHandler();
        sendEvent(new LoginEvent(this, 0, null, loginName, password, community, connHandler, nodeAddress, ltpaToken));
    }

    /**
     * Set keep alive rate in milli seconds
     */
    public void setKeepAliveRate(long rate) {
        m_impl.setKeepAliveRate(rate);
    }

    /**
     * Set login type.
     */
    public void setLoginType(short loginType) {
        m_impl.setLoginType(loginType);
    }
}
