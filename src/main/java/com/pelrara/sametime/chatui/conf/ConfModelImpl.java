package com.pelrara.sametime.chatui.conf;

import com.pelrara.sametime.chatui.ChatMessage;
import com.pelrara.sametime.chatui.ChatUIComp;
import com.pelrara.sametime.chatui.MeetingInfo;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.conf.ConfInfo;
import com.pelrara.sametime.conf.ConfListener;
import com.pelrara.sametime.conf.ConfService;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STLoginId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.names.NamesEvent;
import com.pelrara.sametime.names.NamesService;
import com.pelrara.sametime.names.NamesServiceListener;
import com.pelrara.sametime.places.Place;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/*
 * Class that manages conferencing on the client side
 */
public class ConfModelImpl implements ConfModel,
                        ConfListener,
                        LoginListener,
                        NamesServiceListener
{
    /**
     * Data type that tags typing-status messages. dataReceived ignores every other type, and both
     * send methods use this one.
     */
    private static final int    RESPONSE_DATA_TYPE          = 1;        //response data type
    private static final int    RESPONSE_STARTED_DATA_SUB_TYPE  = 0;
    private static final int    RESPONSE_CLEARED_DATA_SUB_TYPE  = 1;

    /**
     * Services are looked up from the session once, in the constructors. closeChat removes this
     * object's listener registrations.
     */
    private STSession               m_session;
    private CommunityService        m_commService;
    private ConfService             m_confService;
    private NamesService            m_namesService;
    private ChatUIComp              m_chat;
    private Integer                 m_confId;
    private MeetingInfo             m_confInfo;
    private Vector      m_peopleToInvite        = new Vector();
    private Vector      m_peopleToAutoInvInvite = new Vector();
    private String      m_invitation;
    /**
     * Current participants, keyed by STLoginId with the STUserInstance as value. Filled by
     * userEntered and emptied by userLeft, both under this object's lock.
     */
    private Hashtable   m_peopleList            = new Hashtable();

    // keeps local user instance
    private STUserInstance  m_myUserInstance = null;

    /**
     * Copy-on-write: add and remove replace the whole Vector and never mutate it. Notifiers can
     * therefore enumerate the reference they read without locking, even if a listener is added or
     * removed during dispatch.
     */
    private Vector      m_Listeners = new Vector();

    // keeps the messages list
    private Vector      m_messagesList;

    private boolean     m_isEncrypted = false;
    private boolean     m_isViewEnabled = true;
    private boolean     m_inInvitation  = false;
    /**
     * False only while a conference started by the local user awaits conferenceCreated. While
     * false, invitations are queued instead of sent.
     */
    private boolean     m_confCreated = true;

    /**
    * Automatically invites a user to the conference.
    * If the conference is not created yet (no confId)
    * we remember this request to issue when it is created.
    * @param user <code>STUser</code> to invite to conference
    */
    public synchronized void autoInviteToConference(STUser user) {
        // Checked under the same lock that conferenceCreated holds while it sets the flag and
        // drains the queues. A call therefore either queues before the drain or sends directly,
        // never both.
        if (m_confCreated) {
            m_confService.autoInviteToConference(m_confId, user.getId(), user.getName(), null, "");
        }
        else {
            m_peopleToAutoInvInvite.addElement(user);
        }
    }

    public synchronized void removeConfModelListener(ConfModelListener a_listener) {
        // Clone, modify, then swap, so enumerations already in progress keep the old list.
        Vector v = (Vector) m_Listeners.clone();
        v.removeElement(a_listener);
        m_Listeners = v;
    }

    public void requestToFront(){
        Enumeration enums = m_Listeners.elements();
        ConfModelListener listener;

        while (enums.hasMoreElements()) {
            listener = (ConfModelListener)enums.nextElement();
            listener.toFront();
        }
    }

    public boolean isEncrypted(){
        return m_isEncrypted;
    }

    /**
     * Invoked when a conference is denied.
     * @param confId the id of the denied conference
     * @param thisId the reason of the denial
     */
    public void conferenceDenied(Integer confId, int thisId){
        // Events for other conferences are ignored. After m_confId is cleared,
        // Integer.equals(null) is false, so every later event is ignored too.
        if (confId.equals( m_confId ) == false) {
            return;
        }

        // Cleared before notifying, so sendMessage and the response senders become no-ops from
        // here on.
        m_confId = null;
        sendFailed(thisId);

        //
        // Disable sending.
        //
        enableSendMessage(false);
    }

    /**
     * An invited user has declined an invitation.
     * @param confId the id of the conference to which the user was invited
     * @param failedInstance the invitation recipient
     * @param explanation the reason of the decline
     */
    public void invitationDeclined(Integer confId, STUserInstance failedInstance, int explanation){
       // Only declines for this conference are forwarded. The instance is passed as the listener's
       // STUser argument.
       if (confId.equals(m_confId)){
            Enumeration enums = m_Listeners.elements();
            ConfModelListener listener;
            STUserInstance inst = failedInstance;
            while (enums.hasMoreElements()) {
                listener = (ConfModelListener)enums.nextElement();
                listener.invitationDeclined(inst, explanation);
            }
        }
    }

    public void requestShowView(boolean a_show){
        //show the window
        Enumeration enums = m_Listeners.elements();
        ConfModelListener listener;

        while (enums.hasMoreElements()) {
            listener = (ConfModelListener)enums.nextElement();
            listener.setVisible(a_show);
        }
    }

    public void loggedOut(LoginEvent event) {
        //
        // Disable sending.
        //
        enableSendMessage(false);
    }

    /**
     * Invoked when a conference was intruded on.
     * @param confId the id of the intruded conference
     * @param endpoint the intruding user instance
     * @param residual associated with this intrusion
     */
    public void conferenceIntruded(Integer confId, STUserInstance endpoint, short residual){
    }

    /**
     * Updates the nickname of the first participant matching the changed user.
     */
    public void nameChanged(NamesEvent event) {
        // Iterates a copy so this unsynchronized method is not disturbed by concurrent userEntered
        // or userLeft. Only the first participant with a matching id is updated.
        Enumeration e = ((Hashtable) m_peopleList.clone()).elements();
        while (e.hasMoreElements()) {
            STUser user = (STUser)e.nextElement();
            if (user.getId().equals(event.getUser().getId())) {
                user.setNickName(event.getUser().getNickName());
                break;
            }
        }
    }

    protected void encryptionModeChanged(boolean a_isEncrypted){
        // notify listeners about encryption mode change
        Enumeration enums = m_Listeners.elements();
        ConfModelListener listener;

        while (enums.hasMoreElements()) {
            listener = (ConfModelListener)enums.nextElement();
            listener.encryptionModeChanged(a_isEncrypted);
        }
    }

    /**
     * Handles relogin
     */
    public void loggedIn(LoginEvent event) {
        // Requires m_myUserInstance to be set, which both constructors do. If a different user
        // logs in, the chat is closed rather than carried over.
        STId  oldId = m_myUserInstance.getId();
        STId id = m_commService.getLogin().getMyUserInstance().getId();

        if(!id.equals(oldId)) {
            closeChat();
        }
        // Refreshed in both cases, so own-message and own-response checks use the current login.
        m_myUserInstance = m_commService.getLogin().getMyUserInstance();
    }

    public void sendMessage(String a_message){
        // Send chat message text to all conf participants
        if (m_confId != null) {
            // Does nothing before a conference id exists or after it is cleared.
            m_confService.sendText(m_confId, true, a_message);
        }
    }

    public STSession getSession() {
        return m_session;
    }

    public void sendResponseCleared() {
        //
        // Send what we are doing to others. Send null as data.
        //
        if (m_confId != null) {
            m_confService.sendData(m_confId, false, RESPONSE_DATA_TYPE,
            RESPONSE_CLEARED_DATA_SUB_TYPE, null);
        }
    }

    /**
     * The flag is stored before listeners are told, so isViewEnabled already reflects the new
     * state during their callbacks.
     */
    protected void enableSendMessage(boolean a_enable) {
        //set sending enabled/disabled
        m_isViewEnabled = a_enable;
        Enumeration enums = m_Listeners.elements();
        ConfModelListener listener;

        while (enums.hasMoreElements()) {
            listener = (ConfModelListener)enums.nextElement();
            listener.enableSendMessage(a_enable);
        }
    }

    /**
     * @see com.pelrara.sametime.conf.ConfService#destroyConference
     */
    public void conferenceDestroyed(Integer confId, int reason){
        if (confId.equals( m_confId ) == false) {
            return;
        }

        m_confId = null;

        // 0 means a normal destroy, per the inline name. Only other reasons are reported as
        // failures, but sending is disabled either way.
        if (reason != 0/*ST_CONFERENCING_DESTROYED_OK*/) {
            sendFailed(reason);
        }
        enableSendMessage(false);
    }

    /**
     * Fired when the name delimiter associated with the NamesService
     * is changed.
     * @param event NamesEvent (event.getNameDelimiter() is the new delimiter)
     */
    public void nameDelimiterChanged(NamesEvent event) {
        Enumeration     enums;
        STUser user;
        // A copy is iterated, as in nameChanged, and every participant gets the new delimiter.
        enums = ((Hashtable) m_peopleList.clone()).elements();
        while (enums.hasMoreElements()) {
            user = (STUser)enums.nextElement();
            user.setNameDelimiter(event.getNameDelimiter());
        }
    }

    public void upgradeToMeeting(java.util.Vector vec, boolean flag){
    }

    /**
     * Synchronized so the array size and the enumeration match despite concurrent userEntered or
     * userLeft. With no participants, the array has length zero.
     */
    public synchronized STUser[] getPeople(){
        STUser[] rv = new STUser[m_peopleList.size()];
        Enumeration e = m_peopleList.elements();
        int i = 0;

        while(e.hasMoreElements() ) {
            rv[i] = (STUser)e.nextElement();
            i++;
        }

        return rv;
    }

    /**
     * Called when the service becomes available.
     */
    public void serviceAvailable() {
    }

    /**
     * Called when the service becomes unavailable.
     */
    public void serviceUnavailable() {
    }

    /**
     * Invites to conference.
     * If the conference is not created yet (no confId)
     * we remember this request to issue when it is created.
     * @param users array of <code>STUser</code> to invite to conference
     */
    public synchronized void inviteToConference(STUser[] users, String message){
        if (m_confCreated) {
            for (int i = 0; i < users.length; ++i) {
                // Hashtable.contains tests values, which are the participants' instances, not the
                // login-id keys. Users already present are not invited again.
                if (m_peopleList.contains(users[i]) == false) {
                    m_confService.inviteToConference(m_confId, users[i].getId(), users[i].getName(), null, message );
                }
            }
        }
        else {
           // Only the users are queued. When the conference is created, they are invited with
           // m_invitation, not with this call's message.
           addToInvitation(users);
        }
    }

    public Place getPlace(){
        return null;
    }

    /**
     * Invoked when the client receives an invitation to join a conference.
     * @param confId the id of the conference to which the client is invited
     * @param confInfo the string describing the conference
     * @param inviter the user instance that initiated the invitation
     * @param encryptionLevel the desired encryption level for the conference
     * @param upgrade indicates whether the invited conference is an upgraded session
     * @param networkAttribute the network attribute of the invitation
     * @see com.pelrara.sametime.conf.ConfService#joinToConference
     * @see com.pelrara.sametime.conf.ConfService#declineInvitation
     */
    public void invitedToConference(Integer confId, ConfInfo confInfo,
                          STUserInstance inviter, EncLevel encryptionLevel,
                          boolean upgrade, String networkAttribute){
    }

    protected void addToInvitation(STUser[] users) {
        for ( int i = 0;  i < users.length; i++ ) {
            m_peopleToInvite.addElement(users[i]);
        }
    }

    public boolean isAudioBridgeEnabled(){
        return m_chat.isAudioBridgeEnabled();
    }

    public boolean isMeetingEnabled(){
        return m_chat.isMeetingEnabled();
    }

    // person joining the conversation
    public synchronized void userEntered( Integer confId, STUserInstance instance ) {
        if( confId.equals( m_confId ) == false ) {
            return;
        }

        // The login id is the key, so a second entry for the same login replaces the earlier one.
        STLoginId       loginId = instance.getLoginId();

        // add nickname to the stuser
        if( m_namesService != null ) {
            // The nickname and delimiter are set before storing and notifying, so listeners see
            // them. This happens only when a NamesService was obtained.
            instance.setNickName( m_namesService.getNickname( instance ) );
            instance.setNameDelimiter( m_namesService.getNameDelimiter() );
        }

        m_peopleList.put(loginId, instance);
        // notify listeners about addition of a new user
        Enumeration enums = m_Listeners.elements();
        ConfModelListener listener;

        while (enums.hasMoreElements()) {
            listener = (ConfModelListener)enums.nextElement();
            listener.userEntered(instance);
        }
    }

    /**
     * Releases this ConfModelImpl's services
     */
    public void closeChat() {
        // m_confId is cleared last, so the destroy call above still receives the current id.
        m_confService.removeConfListener( this );
        m_confService.destroyConference( m_confId );

        if( m_namesService != null ) {
            m_namesService.removeNamesServiceListener( this );
        }
        m_commService.removeLoginListener( this );

        // hide the window
        requestShowView(false);
        m_confId = null;
    }

    public void sendResponseStarted(){
        //
        // Send what we are doing to others. Send null as data.
        //
        if (m_confId != null ) {
            m_confService.sendData(m_confId, false, RESPONSE_DATA_TYPE,
            RESPONSE_STARTED_DATA_SUB_TYPE, null);
        }
    }

    public boolean isVideoEnabled(){
        return m_chat.isVideoEnabled();
    }

    public boolean isViewEnabled(){
        return m_isViewEnabled;
    }

    public MeetingInfo getConfInfo() {
        return m_confInfo;
    }

    /**
     * Invoked when a conference has been created.
     * @param confId the id of the newly created conference
     * @param confInfo the string describing the conference
     * @param encryptionLevel the encryption level of the conference
     * @param places the participants already in the conference
     * @see ConfService
     */
    public void conferenceCreated(Integer confId, ConfInfo confInfo,
                        EncLevel encryptionLevel, STUserInstance[] places){

        // Matches the id returned by createConference in the local-user constructor.
        if (confId.equals( m_confId ) == false) {
            return;
        }

        // Find out the user community name.
        String thisCommName = m_myUserInstance.getCommunityName();

        // Create and store meeting info.
        m_confInfo =
            new MeetingInfo(
                            MeetingTypes.ST_CHAT_MEETING, // both are chatmeetings thus chat UI should be displayed.
                            confInfo.getName(),
                            confInfo.getDisplayName(),
                            encryptionLevel,
                            thisCommName,
                            confId
                        );

        //show the window
        requestShowView(true);
        // Counts as encrypted only when the level is not lower than ENC_LEVEL_ALL.
        m_isEncrypted = encryptionLevel.isLower(EncLevel.ENC_LEVEL_ALL) == false;
        encryptionModeChanged(m_isEncrypted);

        //enable sending
        enableSendMessage(true);

        //show all participants
        if (places != null) {
            for (int i = 0; i < places.length; ++i) {
                // Passing m_confId satisfies the id check in userEntered. Its lock is reentrant
                // for this thread.
                userEntered(m_confId, places[i]);
            }
        }

        synchronized (this) {
            // Set before the queues are replayed, so inviteToConference and autoInviteToConference
            // send instead of queueing again.
            m_confCreated = true;
            if (m_peopleToInvite.isEmpty() == false ) {
                STUser[] stuser = new STUser[m_peopleToInvite.size()];

                for ( int i = 0;  i < stuser.length; i++ ) {
                    stuser[i] = (STUser)m_peopleToInvite.elementAt(i);
                }
                // Queued invitations all use the message given to the constructor.
                inviteToConference(stuser, m_invitation);
                //cleanup
                m_peopleToInvite.removeAllElements();
            }

            if (m_peopleToAutoInvInvite.isEmpty() == false) {
                // Each queued user is sent directly, since m_confCreated is already true.
                for (int i = 0; i < m_peopleToAutoInvInvite.size(); i++ ) {
                    autoInviteToConference((STUser)m_peopleToAutoInvInvite.elementAt(i));
                }
                m_peopleToAutoInvInvite.removeAllElements();
            }
        }
    }

    /**
     * Constructor for Chat session initiated by local user
     */
    public ConfModelImpl(STSession a_session,
                    String title,
                    EncLevel a_level,
                    STUser[] a_people,
                    String a_invitationMessage) {
        m_session = a_session;
        // Requires a non-null a_level. a_people must also be non-null, because addToInvitation
        // reads its length.
        m_isEncrypted = a_level.isLower(EncLevel.ENC_LEVEL_ALL) == false;

        m_confService = (ConfService)a_session.getCompApi( "com.pelrara.sametime.conf.ConfComp" );
        m_commService = (CommunityService)a_session.getCompApi( "com.pelrara.sametime.community.STBase" );
        m_myUserInstance = m_commService.getLogin().getMyUserInstance();
        m_chat = (ChatUIComp)a_session.getCompApi( "com.pelrara.sametime.chatui.ChatUIComp" );
        m_confService.addConfListener( this );
        m_commService.addLoginListener( this );
        m_namesService = (NamesService)m_session.getCompApi( "com.pelrara.sametime.names.NamesComp" );
        if( m_namesService != null ) {
            m_namesService.addNamesServiceListener( this );
        }

        // add participants if any
        addToInvitation(a_people);
        m_invitation = a_invitationMessage;

        // conference creation is in progress
        m_confCreated = false;

        // build the conference name:
        String confName = title + new java.util.Date();
        ConfInfo si = new ConfInfo(confName, title);

        // create conference
        m_confId = m_confService.createConference(si, a_level);

        // Find out the user community name.
        String thisCommName = m_myUserInstance.getCommunityName();

        // Create and store meeting info.
        m_confInfo =
            new MeetingInfo(
                    // both are chatmeetings thus chat UI should be displayed.
                            MeetingTypes.ST_CHAT_MEETING,
                            confName,
                            title,
                            a_level,
                            thisCommName,
                            m_confId
                        );

        // A transcript is kept only if save mode is on at construction. Otherwise
        // getChatTranscript returns an empty array.
        if( m_chat.getSaveTranscriptMode() ) {
            m_messagesList = new Vector( 50 );
        }
    }

    public ConfModelImpl(STSession a_session, MeetingInfo a_meetingInfo) {
        // Not an invitation, so acceptInvitation and declineInvitation would fail their
        // assertions.
        this(a_session,a_meetingInfo,false);
    }

    public synchronized void addConfModelListener(ConfModelListener a_listener) {
        Vector v = (Vector) m_Listeners.clone();
        v.addElement(a_listener);
        m_Listeners = v;
    }

    /**
     * Constructor for Chat session initiated by the peer.
     */
    public ConfModelImpl(STSession a_session, MeetingInfo a_meetingInfo, boolean a_inInvitation) {
        // This constructor does not obtain a NamesService. m_namesService stays null, so nicknames
        // are not set and closeChat skips that removal.
        m_session = a_session;
        m_confInfo = a_meetingInfo;
        m_isEncrypted = m_confInfo.getEncLevel().isLower(EncLevel.ENC_LEVEL_ALL) == false;
        m_confCreated = true;
        m_confService = (ConfService)a_session.getCompApi( "com.pelrara.sametime.conf.ConfComp" );
        m_commService = (CommunityService)a_session.getCompApi( "com.pelrara.sametime.community.STBase" );
        m_myUserInstance = m_commService.getLogin().getMyUserInstance();
        m_chat = (ChatUIComp)a_session.getCompApi( "com.pelrara.sametime.chatui.ChatUIComp" );
        m_confService.addConfListener( this );
        m_commService.addLoginListener( this );
        // Joins an existing conference; nothing is created or queued here.
        m_confId = m_confInfo.getConfId();
        m_inInvitation = a_inInvitation;

        if( m_chat.getSaveTranscriptMode() ) {
            m_messagesList = new Vector( 50 );
        }
    }

    public ChatMessage[] getChatTranscript(){
        ChatMessage[] rv = null;

        if ( m_messagesList != null ) {
            // Copied under the Vector's own lock, the same lock addToTranscript holds while
            // appending.
            synchronized ( m_messagesList ) {
                rv = new ChatMessage[ m_messagesList.size () ];
                m_messagesList.copyInto( rv );
            }
        } else {
            rv = new ChatMessage[0];
        }

        return rv;
    }

    public void acceptInvitation(){
        // assert is invitation
        Debug.stAssert(m_inInvitation);
        m_confService.joinToConference(m_confId);
        //show the window
        requestShowView(true);
        m_inInvitation = false;
    }

    public void declineInvitation(){
        // assert is invitation
        Debug.stAssert(m_inInvitation);
        // Declines with reason 0.
        m_confService.declineInvitation(m_confId, 0);

        m_inInvitation = false;
    }

    public void addToTranscript(ChatMessage[] packet){
        if (m_messagesList != null) {
            synchronized ( m_messagesList ) {
                for ( int i = 0; i < packet.length; ++i  ) {
                    m_messagesList.addElement( packet[i] );
                }
            }
        }
    }

    public boolean isAudioEnabled(){
        return m_chat.isAudioEnabled();
    }

    /**
     * Receive Chat Text
     */
    public void textReceived( Integer confId, boolean private_, STLoginId loginId, String text ) {
        if( confId.equals( m_confId ) == false ) {
            return;
        }
        STUser          sender;

        sender = (STUser)m_peopleList.get( loginId );
        // The sender is null if the login has not entered yet, since Hashtable.get returns null
        // for an unknown key.
        boolean isOwnMessage = loginId.equals( m_myUserInstance.getLoginId() );

        final ChatMessage message = new ChatMessage( sender, text, isOwnMessage );

        // Notify all listeners about received message. Add message to message list if
        // save transcript option is enabled.
        Enumeration enums = m_Listeners.elements();
        if (m_messagesList != null) {
            m_messagesList.addElement(message);
        }
        
        ConfModelListener listener;

        while (enums.hasMoreElements()) {
            listener = (ConfModelListener)enums.nextElement();
            listener.messageReceived(message);
        }
    }

    /**
     * Receive Data
     */
    public void dataReceived( Integer confId,
                              boolean unUsed,
                              STLoginId loginId,
                              int dataType,
                              int dataSubType,
                              byte[] encryptedData ) {
        if( confId.equals( m_confId ) == false ) {
            return;
        }

        if( dataType != RESPONSE_DATA_TYPE ) {
            return;
        }

        // Our own typing notifications come back through the conference and are dropped here.
        if( loginId.equals( m_myUserInstance.getLoginId() ) ) {
            // don't process our own responses
            return;
        }

        // notify listeners about started or cleared request
        Enumeration enums = m_Listeners.elements();
        // Null for a login not in the participant list.
        STUser user = (STUser)m_peopleList.get( loginId );
        boolean status = (dataSubType == RESPONSE_STARTED_DATA_SUB_TYPE) ? true : false;
        ConfModelListener listener;

        while (enums.hasMoreElements()) {
            listener = (ConfModelListener)enums.nextElement();
            if (status){
                listener.responseStarted(user);
            }
            else {
                listener.responseCleared(user);
            }
        }

    }

    protected void sendFailed(int reason){
        // notify listeners about failed request
        Enumeration enums = m_Listeners.elements();
        ConfModelListener listener;

        while (enums.hasMoreElements()) {
            listener = (ConfModelListener)enums.nextElement();
            listener.sendFailed(reason);
        }
    }

    public synchronized void userLeft( Integer confId, STLoginId loginId ) {
        if( confId.equals( m_confId ) == false ) {
            return;
        }

        STUser user = (STUser)m_peopleList.remove( loginId );
        // Expects the login to have entered earlier. The listener is notified even if the user is
        // null.
        Debug.stAssert( user != null );

        // notify listeners about removed user
        Enumeration enums = m_Listeners.elements();
        ConfModelListener listener;

        while (enums.hasMoreElements()) {
            listener = (ConfModelListener)enums.nextElement();
            listener.userLeft(user);
        }

        return;
    }
}
