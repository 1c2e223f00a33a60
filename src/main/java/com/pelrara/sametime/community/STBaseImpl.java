package com.pelrara.sametime.community;

import com.pelrara.sametime.community.kernel.VpKernel;
import com.pelrara.sametime.community.kernel.connhandler.ConnectionHandler;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STCompEvent;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STEventListener;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STPrivacyList;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.Timer;
import com.pelrara.sametime.core.util.TimerListener;

import java.net.InetAddress;

/**
 * STBase implementation class.
 */
public class STBaseImpl extends VpKernel implements STEventListener,
        TimerListener {

    /**
     * The <code>STSession</code> object associated with this
     * STBase component.
     */
    private STSession m_session = null;

    /**
     * The <code>STBaseImpl</code> associated with this
     * component is active (started).
     */
    private boolean m_active = false;

    /**
     * Whether a login is currently in progress.
     */
    private boolean m_loggingIn = false;
    
    /**
     * The number of automatic login retry attempts.
     */
    private int m_reconnectAttempts;
    
    /**
     * The number of login failure attempts.
     */
    private int m_failedReconnectAttempts;
    
    /**
     * The Timer object to schedule a reconnect attempt.
     */
    private Timer m_reconnectTimer;
    
    /**
     * Retrieves the session associated with this component instance.
     *
     * @return The session
     */
    public STSession getSession() {
       
        return m_session;
    }

   
    /**
     * Starts the component.
     */
    public void start() {

       Debug.println (this + ": Start Called.");
       
       // nothing to start for now...      
    }

    /**
     * Stops the component.
     */
    public void stop() {

        Debug.println (this + ": Stop Called.");
        stopAutoReconnect();
        // A pending login is also cancelled, not only a completed one. m_loggingIn is cleared
        // afterwards so a later login is accepted.
        if (isLoggedIn() || m_loggingIn) {
	        // This calls the inherited logout(int), not the no-argument logout() overridden here;
	        // the reconnect timer was stopped above.
	        logout(0);
	        m_loggingIn = false;
        }
    }

    /**
     * Handles the channel events.
     */
    protected void processChannelEvent(ChannelEvent event) {

        // Each known id is passed to the matching kernel call and marked consumed; unknown ids are
        // left unconsumed for other listeners.
        switch (event.getId()) {

        case 1:
            createChannel(event.getChannelId(), event.getToId(),
                event.getServiceType(), event.getProtocolType(),
                event.getProtocolVersion(), event.getEncLevel(),
                event.getData(), event.getOptions(), event.getPriority());
            event.setConsumed(true);
            break;

        case 2:
            destroyChannel(event.getChannelId(), event.getReason(),
                event.getData());
            event.setConsumed(true);
            break;

        case 3:
            sendOnChannel(event.getChannelId(), event.getMessageType(),
                event.getData(), event.isEncrypted());
            event.setConsumed(true);
            break;

        case 4:
            acceptChannel(event.getChannelId(), event.getServiceType(),
                event.getProtocolType(), event.getProtocolVersion(),
                event.getEncLevel(), event.getData(), event.getRemoteInfo(),
                event.getPriority());
            event.setConsumed(true);
            break;

        case 5:
            multiSendOnChannel(event.getChList(), event.getMessageType(),
                event.getData(), event.isEncrypted());
            event.setConsumed(true);
            break;
        default:
            break;
        }
    }

    /**
     * Process a rejected Message request.
     */
    protected void onSendToDenied(int reqId, STId id, int reason) {

       // The kernel is notified first, then listeners get the denial with the request id boxed as
       // an Integer.
       super.onSendToDenied(reqId, id, reason);
       sendEvent(new OTMEvent(this, OTMEvent.OTM_DENIED,
           new Integer(reqId), id, reason));
    }


    /**
     * handles <code>MyPrivacyEvent</code>.
     */
    protected void processMyPrivacyEvent(MyPrivacyEvent event) {

        switch (event.getId()) {
        case 1:
            setPrivacyList(event.getPrivacyList());
            event.setConsumed(true);
            break;
        default:
            break;
        }
    }

    /**
     * Manage incoming close notifications from remote parties.
     */
    protected void onDestroyChannel(int channelId, int reason, byte[] data) {

        // The kernel handles the close before listeners are told which channel closed and why.
        super.onDestroyChannel(channelId, reason, data);
        sendEvent(new ChannelEvent(this, -2147483645,
            new Integer(channelId), reason, data));
    }

    /**
     * Sign-in the given user by using a login token.
     */
    public synchronized boolean loginByToken(String host, String loginName,
        String password, String community, ConnectionHandler connectionHandler,
        InetAddress ip, String location) {

        // Refuse a second login while one is active or pending; the caller gets false and nothing
        // is changed.
        if (isLoggedIn() || m_loggingIn) {
            return false;
        }

        // An explicit login cancels any pending automatic retry and zeroes the failure count
        // before the new attempt.
        stopAutoReconnect();
        // Set before the request is sent, so concurrent login calls and timer ticks see the login
        // as pending.
        m_loggingIn = true;

        // Connection settings are applied before the login request is issued.
        setConnectionHandler(connectionHandler);
        setIp(ip);
        setLocation(location);
        return super.loginByToken(host, loginName, password, community);
    }

    /**
     * Notification that a sensed service is available.
     */
    protected void onServiceSensed(int serviceCode) {

        super.onServiceSensed(serviceCode);
        sendEvent(new ServiceEvent(this, -2147483647,
            serviceCode));
    }

    /**
     * Report acceptance of a request to set the user name.
     */
    protected void onSetUserName(String name) {

        super.onSetUserName(name);
        sendEvent(new MyNameEvent(this, -2147483647, name));
    }

    /**
     * Notification of an incoming multicast message.
     */
    protected void onMultiCast(STUser sender, short type, byte[] data) {

        super.onMultiCast(sender, type, data);
        sendEvent(new MultiCastEvent(this,
            -2147483647, sender, type, data));
    }


    /**
     * Enable automatic reconnect mechanism.
     * @param retries the number of retry attempts.
     * @param timeInMillis time in milliseconds between successive retry
     * attempts.
     */
    private void enableAutomaticReconnect(int retries, long timeInMillis) {

        // The old timer must be stopped before its reference is replaced; otherwise it would keep
        // ticking with nothing able to stop it.
        stopAutoReconnect();
        m_reconnectAttempts = retries;
        m_failedReconnectAttempts = 0;
        m_reconnectTimer = new Timer(timeInMillis, this);
    }

    /**
     * Disable automatic reconnect mechanism.
     */
    private void disableAutomaticReconnect() {

        stopAutoReconnect();
        // Attempts 0 makes the retry test in onLogout always false.
        m_reconnectAttempts = 0;
    }

    /**
     * Stop automatic reconnect mechanism.
     */
    private void stopAutoReconnect() {

        if (m_reconnectTimer != null) {
            m_reconnectTimer.stop();
        }
        // Resets only the failure count; the configured number of attempts is kept, so automatic
        // reconnect stays enabled.
        m_failedReconnectAttempts = 0;
    }

    /**
     * Handles a logout notification, scheduling a reconnect when
     * appropriate.
     */
    protected void onLogout(int reason) {

        super.onLogout(reason);

        boolean isRetryNeeded = false;

        LoginEvent loginEvent = null;

        // Retrying runs only while the failure count is below the configured attempts, so it never
        // starts when attempts is 0, the default and the value after disabling. Because the count
        // is then at least 0 and attempts at least 1, the timer started below has already been
        // created by enableAutomaticReconnect. With 3 attempts, the first qualifying logout sets
        // the count to 1 and starts the timer. The next two failed reconnects raise it to 2 and 3.
        // The fourth logout fails this test, stops the timer and reports a final logout.
        if (( m_failedReconnectAttempts < m_reconnectAttempts)) {

            // Only the first logout of a run decides whether to retry, by its reason. A reason
            // outside the list reports a logout with no retry, and the count stays 0.
            if (m_failedReconnectAttempts == 0) {
                // Only these logout reasons start an automatic reconnect.
                if ((reason == STError.ST_CONNECT_NET_DOWN)
                        || (reason == STError.ST_CONNECT_SERVER_IS_FULL)
                        || (reason == STError.ST_CONNECT_SERVER_NOT_RESPONDING)
                        || (reason == STError.ST_CONNECT_CANNOT_VERIFY)
                        || (reason == STError.ST_CONNECT_DNS_FATAL_ERROR)
                        || (reason == STError.ST_CONNECT_DNS_TRANSIENT_ERROR)
                        || (reason == STError.ST_CONNECT_BROKEN)
                        || (reason == STError.ST_CONNECT_REFUSED)
                        || (reason == STError.ST_CONNECT_RESET)
                        || (reason == STError.ST_CONNECT_TIMEDOUT)
                        || (reason == STError.ST_CONNECT_CLOSED)
                        || (reason == STError.ST_NETWORK_ERROR)
                        || (reason == STError.ST_SERVER_SHUT_DOWN)) {

                    isRetryNeeded = true;
                    m_failedReconnectAttempts++;
                    m_reconnectTimer.start();
                }

                loginEvent = new LoginEvent(this, -2147483646,
                    reason, getHost(), isRetryNeeded);

            } else {
                // A failed automatic reconnect only advances the count; the timer keeps firing and
                // no new login event is built.
                m_failedReconnectAttempts++;
            }
        } else {
            // Retries are used up or disabled. Stop the timer and zero the count, so a later
            // qualifying logout can start a fresh run with the same number of attempts.
            stopAutoReconnect();
            loginEvent = new LoginEvent(this, -2147483646, reason,
                getHost());
        }

        if (loginEvent != null) {
            sendEvent(loginEvent);
        }
        // Cleared last so the next timer tick, or a caller's login, is not refused as "already
        // logging in".
        m_loggingIn = false;
    }

    /**
     * Notification that users accepted visibility of my status.
     */
    protected void onAckVisibilityAccepted(STUser[] users) {

        sendEvent(new AwarenessPermissionEvent(this, AwarenessPermissionEvent.ACK_ACCEPTED_REQUESTORS,
            users));

    }

    /**
     * Report denial of a request to set a new user name.
     */
    protected void onSetUserNameDenied(int reason) {

        super.onSetUserNameDenied(reason);
        sendEvent(new MyNameEvent(this, -2147483646, new
            Integer(reason)));
    }



    /**
     * Means of setting the name of the component
     *
     * @return The name
     */
    public String getName() {

        // Same value as ServerAppService.COMP_NAME.
        return "com.pelrara.sametime.community.STBase";
    }

    /**
     * Report acceptance of a request to set the user's privacy
     * list.
     */
    protected void onSetPrivacyList(STPrivacyList privacyList) {

        super.onSetPrivacyList(privacyList);

        STPrivacyList sentPplList = null;
        // Listeners receive the clone, not the list object handed to this method.
        sentPplList = (STPrivacyList) privacyList.clone();
        sendEvent(new MyPrivacyEvent(this, MyPrivacyEvent.PRIVACY_LIST_CHANGED,
            sentPplList));
    }

    /**
     * Receive an inbound message arriving at your Client.
     */
    protected void onSendTo(
            int reqId,
            STId id,
            int serviceCode,
            int protocolCode,
            int protocolType,
            short messageTypeCode,
            byte[] data) {

        super.onSendTo(reqId, id, serviceCode, protocolCode, protocolType,
            messageTypeCode, data);

        sendEvent(new OTMEvent(this, OTMEvent.OTM_RECIEVED, new Integer(reqId),
            id,  serviceCode,  protocolCode,  protocolType,
            messageTypeCode,  data));
    }

    /**
     * Notification that Admin Server must be notified of a problem.
     */
    protected void onAdminMsg(String msg) {
        super.onAdminMsg(msg);
        sendEvent(new AdminMsgEvent(this, -2147483647, msg));
    }

    /**
     * Log out the given user from the community to which it is
     * connected, if it is connected. Also, disable automatic reconnect.
     */
    public boolean logout() {
        // Stops the timer before logging out so a tick cannot log straight back in. The attempt
        // count is kept, so a later qualifying logout can still start retries.
        stopAutoReconnect();
        return super.logout();
    }

    protected void onSetStatus(STUserStatus status) {
        super.onSetStatus(status);
        sendEvent(new MyStatusEvent(this, -2147483647, status));
    }

    /**
     * Manage incoming login notifications from the server.
     */
    protected void onLogin() {

        // A successful login ends the pending state and resets the retry count, so a later drop
        // starts a full new run of attempts.
        super.onLogin();
        m_loggingIn = false;
        stopAutoReconnect();
        sendEvent(new LoginEvent(this, -2147483647, getHost()));
    }

    /**
     * Return a string representation of the object.
     */
    public String toString() {

        StringBuffer buff = new StringBuffer();

        // Used by the start and stop debug output, for example
        // "{com.pelrara.sametime.community.STBase(impl), STSession = ...}".
        buff.append('{').append(this.getName()).append("(impl), STSession = ").
            append(m_session).append('}');
        return (buff.toString());
    }

    /**
     * Creates the component and registers it with the session's
     * dispatcher.
     */
    public STBaseImpl(STSession session) throws DuplicateObjectException {

        m_session = session;
        // Registering with the session's dispatcher is what routes events to processSTEvent.
        // sendEvent posts through the same dispatcher.
        m_session.getDispatcher().addSTEventListener(this);
    }

    /**
     * Report denial of a request to set the privacy list.
     */

    protected void onSetPrivacyDenied(int reason) {
        super.onSetPrivacyDenied(reason);
        sendEvent(new MyPrivacyEvent(this, MyPrivacyEvent.PRIVACY_DENIED,
            new Integer(reason)));
    }

    /**
     * Report that a user has ended awareness of my status.
     */
    protected void onVisibilityCancelled(STUser[] users) {

        sendEvent(new AwarenessPermissionEvent(this,
            AwarenessPermissionEvent.AWARENESS_PERMISSION_REQ_CANCELLED, users));
    }

    /**
     * Take the requested login action or process the login notification.
     */
    protected void processLoginEvent(LoginEvent event) {

        // Known ids map to login, logout, service up/down and reconnect settings; unknown ids are
        // left unconsumed.
        switch (event.getId()) {

        case 0:
            loginByPassword(event.getHost(), event.getLoginName(),
                event.getPassword(), event.getCommunity(),
                event.getConnectionHandler(), event.getIp(),
                event.getLocation());
            event.setConsumed(true);
            break;

        case 1:
            loginByToken(event.getHost(), event.getLoginName(),
                event.getPassword(), event.getCommunity(),
                event.getConnectionHandler(), event.getIp(),
                event.getLocation());
            event.setConsumed(true);
            break;

        case 2:
            loginAsAnon(event.getHost(), event.getLoginName(),
                event.getCommunity(), event.getConnectionHandler(),
                event.getIp(), event.getLocation());
            event.setConsumed(true);
            break;

        case 3:
            loginAsServerApp(event.getHost(), event.getLoginType(),
                event.getLoginName(), event.getServiceTypes());
            event.setConsumed(true);
            break;

        case 4:
            logout();
            event.setConsumed(true);
            break;

        case 5:
            this.serviceUp(event.getServiceTypes());
            event.setConsumed(true);
            break;

        case 6:
            this.serviceDown(event.getServiceTypes());
            event.setConsumed(true);
            break;

        case 7:
            disableAutomaticReconnect();
            event.setConsumed(true);
            break;

        case 8:
            // Replaces any earlier timer and restarts the failure count at 0.
            enableAutomaticReconnect(event.getNumOfReconnectAttempts(),
                    event.getSleepTimeBetweenReconnects());
            event.setConsumed(true);
            break;
        default:
            break;
        }
    }

    /**
     * Send an OTM message to a registered user.
     */
    protected void processOtmEvent(OTMEvent event) {

        switch (event.getId()) {

        case 1:
            sendTo(event.getReqId(), event.getPartyId(),
                event.getServiceType(), event.getPrType(),
                event.getPrVersion(), event.getMsgType(), event.getData());
            event.setConsumed(true);
            break;

        case 2:
            denySend(event.getReqId(), event.getPartyId(), event.getReason());
            event.setConsumed(true);
            break;
        default:
            break;
        }
    }

    /**
     * set user name.
     */
    protected void processNameEvent(MyNameEvent event) {

        switch (event.getId()) {
        case 1:
            setUserName(event.getName());
            event.setConsumed(true);
            break;
        default:
            break;
        }
    }

    /**
     * Send a Multicast message to a set of users on the list.
     */
    protected void processMultiCastEvent(MultiCastEvent event) {

        switch (event.getId()) {
        case 1:
            sendMultiCastMsg(event.getRecipients(), event.getType(),
                event.getData());
            event.setConsumed(true);
            break;
        default:
            break;
        }
    }

    /**
     * Timer attempts to login.
     * @return whether or not the timer should continue
     */
    public synchronized boolean timerTick() {
        
        // Synchronized with the login methods, and m_loggingIn is set before reconnecting, so a
        // manual login arriving meanwhile is refused. A tick while already connected or connecting
        // does nothing.
        if (!m_loggingIn && !isLoggedIn()) {
            m_loggingIn = true;
            reconnect();
            // Always true, so the timer keeps ticking until stopAutoReconnect stops it.
            return true;
        }
        return true;
    }


    /**
     * Notification that a channel was created.
     */
    protected void onCreateChannel(
            int channelId,
            int toId,
            int serviceTypeCode,
            int protocolType,
            EncLevel encLevel,
            EncLevel allowableEncLevels,
            byte[] channelData,
            STUserInstance localUserInstance,
            byte priority) {


        super.onCreateChannel(channelId, toId, serviceTypeCode, protocolType,
            encLevel, allowableEncLevels, channelData, localUserInstance,
            priority);

        sendEvent(new ChannelEvent(this, -2147483647,
            new Integer(channelId), toId, serviceTypeCode, protocolType,
            encLevel, allowableEncLevels, channelData, localUserInstance,
            priority));
    }

    /**
     * Handles an incoming channel request; it is always accepted.
     */
    protected int onAcceptChannel(
            int channelId,
            int serviceTypeCode,
            int protocolType,
            int protocolVersion,
            EncLevel encLevel,
            byte[] channelData,
            byte[] remoteInfo,
            STUserInstance remoteUserInstance,
            byte priority) {


        super.onAcceptChannel(channelId, serviceTypeCode, protocolType,
            protocolVersion, encLevel, channelData, remoteInfo,
            remoteUserInstance, priority);

        sendEvent(new ChannelEvent(this, -2147483646, new
            Integer(channelId), serviceTypeCode, protocolType, protocolVersion,
            encLevel, channelData, remoteUserInstance, priority));


        // Every incoming channel request is accepted, whatever the arguments; listeners only learn
        // of it through the event.
        return 1;

    }


    /**
     * Handle an incoming <B>Send</B> notification from the server.
     */
    protected void onSendOnChannel(
            int channelId,
            short messageTypeCode,
            byte[] data,
            boolean encrypted) {

        super.onSendOnChannel(channelId, messageTypeCode, data, encrypted);
        sendEvent(new ChannelEvent(this, -2147483644, new
            Integer(channelId), messageTypeCode, data, encrypted));
    }

    /**
     * Handle an incoming <B>Send</B> notification from the server.
     */

    protected void onMultiSendOnChannel(int[] channellist, short type,
        byte[] data) {
        super.onMultiSendOnChannel(channellist, type, data);
        // Multi-channel sends are always reported to listeners as not encrypted.
        sendEvent(new ChannelEvent(this, -2147483643,
            channellist, type, data, false));
    }

    /**
     * Enables login by server-app.
     */
    public synchronized boolean loginAsServerApp(String host, short loginType,
        String loginName, int[] serviceTypes) {

        // Same guard and ordering as the other login methods, but no connection handler, IP or
        // location is set for a server application.
        if (isLoggedIn() || m_loggingIn) {
            return false;
        }

        stopAutoReconnect();
        m_loggingIn = true;

        return super.loginAsServerApp(host, loginType, loginName,
            serviceTypes);
    }

    /**
     * Sign-in the given user by using a password.
     * If the user is already connected to the server or the user is in the
     * process of logging in, this method will return false and the login
     * command will not be executed.
     * @param host the host address
     * @param loginName loginName
     * @param password the password
     * @param community community name
     * @param connectionHandler connection handler object used for this
     *        operation.
     * @param ip the IP address of the client machine
     * @param location the String logical location of the client
     * @return true if login request is accepted
     */
    public synchronized boolean loginByPassword(String host, String loginName,
        String password, String community, ConnectionHandler connectionHandler,
        InetAddress ip, String location) {

        // Same guard and ordering as loginByToken: refuse when connected or pending, cancel
        // retries, mark pending, apply settings, then send.
        if (isLoggedIn() || m_loggingIn) {
            return false;
        }

        stopAutoReconnect();
        m_loggingIn = true;

        setConnectionHandler(connectionHandler);
        setIp(ip);
        setLocation(location);
        return super.loginByPassword(host, loginName, password, community);
    }

    /**
     * Sign in as a guest user
     * If the user is already connected to the server or the user is in the
     * process of logging in, this method will return false and the login
     * command will not be executed.
     * @param host the host address
     * @param community community name
     * @param connectionHandler connection handler object used for this
     *        operation.
     * @param ip the IP address of the client machine
     * @param location the String logical location of the client
     * @return true if login request is accepted
     */
    public synchronized boolean loginAsAnon(
            String host,
            String loginName,
            String community,
            ConnectionHandler connectionHandler,
            InetAddress ip,
            String location) {

        // Same guard and ordering as loginByToken and loginByPassword.
        if (isLoggedIn() || m_loggingIn) {
            return false;
        }

        stopAutoReconnect();
        m_loggingIn = true;

        setConnectionHandler(connectionHandler);
        setIp(ip);
        setLocation(location);

        return super.loginAsAnon(host, loginName,community);
    }

    /**
     * the Main message pump that dispatches events to their correct handlers.
     */
    public void processSTEvent(STEvent event) {

        // The first matching type wins and the method returns, so the order of these checks
        // decides which handler gets an event that matches more than one type.
        if (event instanceof ChannelEvent) {
            processChannelEvent((ChannelEvent) event);
            return;
        }

        if (event instanceof LoginEvent) {
            processLoginEvent((LoginEvent) event);
            return;
        }

        if (event instanceof OTMEvent) {
            processOtmEvent((OTMEvent) event);
            return;
        }

        if (event instanceof ServiceEvent) {
            processServiceEvent((ServiceEvent) event);
            return;
        }

        if (event instanceof MyPrivacyEvent) {
            processMyPrivacyEvent((MyPrivacyEvent) event);
            return;
        }


        if (event instanceof MyStatusEvent) {
            processMyStatusEvent((MyStatusEvent) event);
            return;
        }


        if (event instanceof MyNameEvent) {
            processNameEvent((MyNameEvent) event);
            return;
        }


        if (event instanceof AdminMsgEvent) {
            processAdminEvent((AdminMsgEvent) event);
            return;
        }

        if (event instanceof MultiCastEvent) {
            processMultiCastEvent((MultiCastEvent) event);
            return;
        }

        // Component lifecycle events: id 0 starts the component, id 1 stops it.
        if (event instanceof STCompEvent) {

            switch (event.getId()) {

                case 0:
                    start();
                    // Marked active only after start() returns.
                    m_active = true;
                    event.setConsumed(true);
                    break;

                case 1:
                    // Marked inactive before stop() runs, so isActive() is already false during
                    // the logout.
                    m_active = false;
                    stop();
                    event.setConsumed(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Pushes an event to the dispatcher.
     */
    protected void sendEvent(STEvent event) {

        m_session.getDispatcher().sendEvent(event);
    }

    /**
     * Notification that users requested visibility of my status.
     */
    protected void onVisibilityRequested(STUser[] users) {

        super.onVisibilityRequested(users);
        sendEvent(new AwarenessPermissionEvent(this, AwarenessPermissionEvent.GOT_AWARENESS_PERMISSION_REQUESTS,
                users));
    }


    /**
     * Handles the service events.
     */
    protected void processServiceEvent(ServiceEvent event) {

        switch (event.getId()) {

        case 1:
            senseService(event.getServiceType());
            event.setConsumed(true);
            break;

        default:
            break;
        }
    }

    /**
     * Handles <code>MyStatusEvent</code>.
     */
    protected void processMyStatusEvent(MyStatusEvent event) {

        switch (event.getId()) {
        case 1:
            setUserStatus(event.getStatus());
            event.setConsumed(true);
            break;
        default:
            break;
        }
    }


    /**
     * Notification that Admin Server must be notified of a problem.
     */

    protected void processAdminEvent(AdminMsgEvent event) {

        switch (event.getId()) {

        case 1:
            adminMsg(event.getMsgText());
            event.setConsumed(true);
            break;

        default:
            break;
        }
    }

    /**
      * Status method of STBaseApi
      */
      public boolean isActive() {
           return m_active;
      }

}
