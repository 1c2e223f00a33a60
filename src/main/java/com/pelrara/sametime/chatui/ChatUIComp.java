package com.pelrara.sametime.chatui;

import com.pelrara.sametime.awareness.AwarenessService;
import com.pelrara.sametime.chatui.conf.ConfModel;
import com.pelrara.sametime.chatui.conf.ConfModelAdapter;
import com.pelrara.sametime.chatui.im.ImModelAdapter;
import com.pelrara.sametime.chatui.invitation.Invitation;
import com.pelrara.sametime.chatui.invitation.InvitationListener;
import com.pelrara.sametime.chatui.invitation.InvitationManager;
import com.pelrara.sametime.chatui.invitation.InviteDialogListener;
import com.pelrara.sametime.chatui.invitation.MeetingInviter;
import com.pelrara.sametime.commui.CommUI;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.Login;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.StaticProps;
import com.pelrara.sametime.im.Im;
import com.pelrara.sametime.im.ImEvent;
import com.pelrara.sametime.im.ImServiceListener;
import com.pelrara.sametime.im.InstantMessagingService;
import com.pelrara.sametime.places.Place;

import java.awt.Dialog;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ChatUI component.
 */
public class ChatUIComp extends STComp implements ChatUI, InviteDialogListener,
	ResolveListener, InvitationListener, JoinMeetingListener, LoginListener
{
    //----------------------------------------------------------------------//
    // Member variables.                                                    //
    //----------------------------------------------------------------------//

    private STSession m_session;
    private InstantMessagingService m_ImService;
    private CommUI  m_commuiMethods;
    private CommunityService m_commService;

    private Hashtable m_ImModelList = new Hashtable();
    private Hashtable m_confModelList = new Hashtable();
    private Vector    m_meetingListeners  = new Vector();

    private ChatFactory m_chatFactory;
    private boolean m_blinkOnMessage = true;
    private boolean m_beepOnMessage  = true;
    private boolean m_toFrontOnMessage = false;

    private Hashtable m_pendingImResolves = new Hashtable();
    private Hashtable m_pendingConfResolves = new Hashtable();
    //
    // Maps a MeetingInfo.hashCode() to an invitation, so that after clicking
    // accept/decline on the join dialog, we know which invitation to
    // accept/decline. Entries are only present in the table while the join
    // dialog is showing.
    //
    private Hashtable m_pendingInvitations = new Hashtable();
    private InvitationManager m_inviteManager;
    
    private ServerWatcher m_serverWatcher;
    private STServer      m_ourServer;

    private STUserInstance m_myInfo;
    
    private boolean m_saveTranscript = true;
    
    //----------------------------------------------------------------------//
    // Public methods - the ChatUI interface.                               //
    //----------------------------------------------------------------------//

/**
 * Start the chat component.
 */
public void start()
{
    Debug.stAssert(m_ImService != null);
    // A post service loaded after this component reaches the invitation manager here, once it is
    // fully built.
    m_inviteManager.componentLoaded(getSession().getCompApi("com.pelrara.sametime.post.PostComp"));
}

/**
 * Stop the chat component.
 */
public void stop()
{
    closeAll();
}

/**
 * To enable blinking on new messages.
 * @param blink true to enable blinking on new messages.
 */
public void setBlinkOnMessage(boolean blink)
{
    m_blinkOnMessage = blink;
}

/**
 * To see if blinking on new messages is on or off.
 * @return true if blinking on new messages is enabled.
 */
public boolean getBlinkOnMessage()
{
    return m_blinkOnMessage;
}

/**
 * To enable playing a beep when a new message is sent.
 * @param beep to enable playing a beep on a new message.
 */
public void setBeepOnMessage(boolean beep)
{
    m_beepOnMessage = beep;
}

/**
 * To set the chat transcript storage mode. 
 * @param storeTranscript Should we store transcripts?
 */
public void setSaveTranscriptMode(boolean storeTranscript) {
    m_saveTranscript = storeTranscript;
}
/**
 * Sets the direction in which chat windows are cascaded.
 * @param direction The cascading direction.
 */
public void setCascadingDirection(int direction)
{
    m_chatFactory.setCascadingDirection(direction);
}

/**
 * Gets the direction in which chat windows are cascaded.
 * @return The cascading direction.
 */
public int getCascadingDirection()
{
    return m_chatFactory.getCascadingDirection();
}

/**
 * To see if playing a beep when a new message arrives is enabled.
 * @return true if beeping on a new message is enabled.
 */
public boolean getBeepOnMessage()
{
    return m_beepOnMessage;
}

/**
 * To enable bringing the conversation window to the front.
 * @param front to enable bringing the conversation window to the front.
 */
public void setToFrontOnMessage(boolean front)
{
    m_toFrontOnMessage = front;
}

/**
 * To see if bringing the conversation window to the front is enabled.
 * @return true to see if bringing the conversation window to the front is 
 * enabled.
 */
public boolean getToFrontOnMessage()
{
    return m_toFrontOnMessage;
}

/**
 * To get the transcript saving mode.
 * @return True if we are saving transcripts.
 */
public boolean getSaveTranscriptMode(){
    return m_saveTranscript;
}

/**
 * Create a 1-1 chat from a name string.
 * The string is resolved into a user and create1On1ChatById() is then
 * called with the result.
 * @param chatPartnerName The string used to specify the person to create the
 * chat with.
 */
public void create1On1Chat(String chatPartnerName)
{
    String names[] = { chatPartnerName };

    synchronized (this) {
        Resolver r = 
            new Resolver(names, m_commuiMethods, this);
        m_pendingImResolves.put(r, chatPartnerName);
    }
}

/**
 * Create a 1-1 chat by user id.
 * If a chat window to the chat partner is already opened then
 * it is made visible. Otherwise a new chat model is created
 * with a new default chat view.
 * @param user The user to do the chat with.
 */
public void create1On1ChatById(STUser user)
{
    ChatModel mdl = (ChatModel)m_ImModelList.get(user.getId());
    if (mdl == null) { // model doesn't exist - create a new chat model
        //
        // Don't open a chat when the awareness service reports
        // one of these statuses for the user.
        //
        AwarenessService awareness = 
            (AwarenessService)m_session.getCompApi("com.pelrara.sametime.awareness.AwarenessComp");
        STUserStatus      ustatus = awareness.findUserStatus(user);
        
        if (ustatus != null) {
            if (   ustatus.isStatus(STUserStatus.ST_USER_STATUS_OFFLINE)
                || ustatus.isStatus(STUserStatus.ST_USER_STATUS_DND))
            {
                m_chatFactory.displayErrorMessage(m_session,
                            STError.ST_USER_DO_NOT_DISTURB, 
                            false);
                return;
            }
        }
        Debug.println("create1On1ChatById creating model, user = " + user);

        EncLevel l;
        if (user.isExternalUser()) {
            l = EncLevel.ENC_LEVEL_NONE;
        } else {
            l = EncLevel.ENC_LEVEL_RC2_40;
        }
        Im im = m_ImService.createIm(user, l, 1);
        mdl = ChatModel.getImModel(getSession(), user, im, true);

        m_chatFactory.createView(mdl, user.getName(), true);

    } else { // model already exists
        mdl.requestToFront();
    }
}

/**
 * Create a meeting of the given type.
 * @param meetingType The requested meeting type.
 * @param meetingName An optional meeting name.
 * @param meetingPassword An optional password.
 * @param modal Show the invite dialog first.
 * @param invitees Initial invitees.
 */
public void createMeeting(MeetingTypes meetingType, 
                          String meetingName, 
                          String meetingPassword,
                          boolean modal, 
                          STUser[] invitees) 
{
    if (meetingType.equals(MeetingTypes.ST_CHAT_MEETING) ) {
        createConferenceChat(meetingName, meetingPassword, modal, invitees);
    } else {
        if (modal) {
            m_chatFactory.doInviteDialog(getSession(), meetingType, 
                                         meetingName, meetingPassword, 
                                         invitees, true, this);
        } else {
            new MeetingHandler(meetingType, meetingName, null,
                               meetingPassword, invitees, 
                               EncLevel.ENC_LEVEL_RC2_40, getSession());
        }
    }
}

/**
 * Create a conference chat 
 */
public void createConferenceChat(String confName, String password, 
                                 boolean modal, STUser[] invitees)
{
    // If the chat isn't modal run without the invite dialog
    if (!modal) {
        ChatModel mdl = new ChatModel(getSession(), confName, 
            ConfModel.CONF_ENC_LEVEL, invitees, password);
        m_chatFactory.createView(mdl, null, false);
    } else {
        m_chatFactory.doInviteDialog(getSession(), 
                                 MeetingTypes.ST_CHAT_MEETING, confName, 
                                 password, invitees, true, this);
    }
}

/**
 * Create a meeting with the given properties.
 * @param meetingName An optional meeting name.
 * @param meetingProps The meeting properties, used to determine the
 *                     meeting type.
 * @param meetingPassword An optional password.
 * @param users The users to invite to this meeting.
 * @param encLevel The encryption level of the meeting.
 */
public void createMeeting(String meetingName, 
                             Vector meetingProps, 
                             String meetingPassword,
                             STUser[] users, 
                             EncLevel encLevel)
{
    //
    // Remove myself from list of potential inviteds.
    //
    STUser[] real_users = removeMyselfFromList(users);

    MeetingTypes meetingType = ChatConstants.getMeetingType(meetingProps);

    if (meetingType.equals(MeetingTypes.ST_CHAT_MEETING) ) {
        ChatModel mdl = new ChatModel(getSession(), 
                meetingName, encLevel, real_users, meetingPassword);
        m_chatFactory.createView(mdl, null, false);
    } else {
        new MeetingHandler(meetingType, meetingName, meetingProps,
                meetingPassword, real_users, encLevel, getSession());
    }
}
//----------------------------------------------------------------------//
// Package methods.                                                     //
//----------------------------------------------------------------------//

void closeAll()
{
    Enumeration e = m_ImModelList.elements();
    while (e.hasMoreElements()) {
        ChatModel m = (ChatModel)e.nextElement();
        m.closeChat();
    }
    e = m_confModelList.elements();
    while (e.hasMoreElements()) {
        ChatModel m = (ChatModel)e.nextElement();
        m.closeChat();
    }
    m_chatFactory.closeAllWindows();

}
  
void modelSwitchedToConference(ChatModel m, String name)
{
    synchronized (this) {
        m_ImModelList.remove(m.getPartner().getId());
        m_confModelList.put(name, m);
        addConfModelListener(m);  // model listener change
    }
}

void addModel(ChatModel m)
{
    synchronized (this) {
        if (m.isInConfMode()) {
            String confName = m.getConfInfo().getName();
            m_confModelList.put(confName, m);
            addConfModelListener(m);  // model listener change
        } else {
            m_ImModelList.put(m.getPartner().getId(), m);
            addImModelListener(m);  // model listener change
        }
    }
}

void removeModel(ChatModel m)
{
    synchronized (this) {
        if (m.isInConfMode()) {
            String confName = m.getConfInfo().getName();
            m_confModelList.remove(confName);
        } else {
            m_ImModelList.remove(m.getPartner().getId());
        }
    }
}

ChatModel getImModel(STId id) 
{
    // XXX: What about conf models?
    return (ChatModel)m_ImModelList.get(id);
}
  
/**
 * @return the current chat factory.
 */
public ChatFactory getChatFactory()
{
    return m_chatFactory;
}

public void setChatFactory(ChatFactory chatFact) 
{
    m_chatFactory=chatFact;
}

public boolean isAudioBridgeEnabled()
{
    ServerAttributes sa = m_serverWatcher.getServerAttributes(m_ourServer);
    if (sa != null)
        return sa.audioBridgeEnabled;
    else 
        return false;
}

public boolean isAudioEnabled()
{
	if(StaticProps.m_bUnixOS)
		return false;

    ServerAttributes sa = m_serverWatcher.getServerAttributes(m_ourServer);
    if (sa != null)
        return sa.audioEnabled;
    else 
        return false;
}

public boolean isVideoEnabled()
{
	if(StaticProps.m_bUnixOS)
		return false;
	
    ServerAttributes sa = m_serverWatcher.getServerAttributes(m_ourServer);
    if (sa != null)
        return sa.videoEnabled;
    else 
        return false;
}

public boolean isAppShareEnabled()
{
    if (!isSavannahServer())
        return true;

    ServerAttributes sa = m_serverWatcher.getServerAttributes(m_ourServer);
    if (sa != null)
        return sa.appShareEnabled;
    else 
        return false;
}

public boolean isWhiteBoardEnabled()
{
    if (!isSavannahServer())
        return true;

    ServerAttributes sa = m_serverWatcher.getServerAttributes(m_ourServer);
    if (sa != null)
        return sa.wbEnabled;
    else 
        return false;
}

public boolean isMeetingEnabled()
{
    ServerAttributes sa = m_serverWatcher.getServerAttributes(m_ourServer);
    if (sa != null)
        return sa.meetingEnabled;
    else 
        return false;
}

public int getSSLPort() 
{
    ServerAttributes sa = m_serverWatcher.getServerAttributes(m_ourServer);
    if (sa != null)
        return sa.sslPort;
    else
        return 0;
}

public String getMeetingURL()
{
    ServerAttributes sa = m_serverWatcher.getServerAttributes(m_ourServer);
    if (sa != null)
        return sa.meetingURL;
    else
        return "";
}

public InvitationManager getInvitationManager()
{
    return m_inviteManager;
}

/**
 * Connect a listener for URL clicks in the chat windows.
 */
public void addUrlClickListener(UrlClickListener uc_listener)
{
	m_chatFactory.addUrlClickListener(uc_listener);
}

/**
 * Disconnect an url click listener 
 */
public void removeUrlClickListener(UrlClickListener uc_listener)
{
	m_chatFactory.removeUrlClickListener(uc_listener);
}

//----------------------------------------------------------------------//
// STCompApi support.                                                   //
//----------------------------------------------------------------------//
public void componentLoaded(STCompApi stcomp)
{
    if (m_ImService == null) {
        if (stcomp instanceof InstantMessagingService) {
            m_ImService = (InstantMessagingService) stcomp;
            addImServiceListener();
            m_ImService.registerImType(1);
        }
    }
    if (m_commuiMethods == null) {
        if (stcomp instanceof CommUI) {
            m_commuiMethods = (CommUI) stcomp;
        }
    }
    if (m_commService == null) {
        if (stcomp instanceof CommunityService) {
            m_commService = (CommunityService)stcomp;
            m_commService.addLoginListener(this);
            if (m_commService.isLoggedIn()) {
                Login loggedIn = m_commService.getLogin();
                m_myInfo       = loggedIn.getMyUserInstance();
                m_ourServer    = loggedIn.getServer();
                m_serverWatcher.addServer(m_ourServer);
            }
        }
    }
}

//----------------------ChatUI STComp method----------------------
//
public ChatUIComp(STSession session) throws DuplicateObjectException
{
    super("com.pelrara.sametime.chatui.ChatUIComp", session);
    m_session = session;
    session.registerComponent(getName(), this);
    
    try {
        // Get the class using the package and class name
        Class chatfactClass =
            Class.forName("com.pelrara.sametime.chatui.DefaultChatFactory");
        // Get this constructor of this class which takes one argument
        Constructor chatfactConst =
            chatfactClass.getConstructor(new Class[] {
                (stSessionClass != null) ? stSessionClass
                    : (stSessionClass = classForName(
                        "com.pelrara.sametime.core.comparch.STSession"))
            });
        // Now instantiate this object using the constructor.
        if (chatfactConst != null) {
            m_chatFactory =
                (ChatFactory)chatfactConst.newInstance(new Object[]{m_session});
        }
    } catch (InstantiationException e) {
        Debug.println("Failed instantiate default chat factory");
    } catch (IllegalAccessException e) {
        Debug.println("Failed instantiate default chat factory");
    } catch (NoSuchMethodException e) {
        Debug.println("Failed instantiate default chat factory consructor");
    } catch (InvocationTargetException e) {
        Debug.println("Failed instantiate default chat factory consructor");
    } catch (ClassNotFoundException cnfe) {
        Debug.println("Failed to find class");
    }

    m_ImService = (InstantMessagingService)
        session.getCompApi("com.pelrara.sametime.im.ImComp");
    if (m_ImService != null) {
        addImServiceListener();
        m_ImService.registerImType(1);
    }

    m_commuiMethods = (CommUI)session.getCompApi("com.pelrara.sametime.commui.CommUIComp");

    m_serverWatcher = 
        new ServerWatcher(session);

    m_commService = (CommunityService)
        session.getCompApi("com.pelrara.sametime.community.STBase");
    if (m_commService != null) {
        m_commService.addLoginListener(this);
        if (m_commService.isLoggedIn()) {
            Login loggedIn = m_commService.getLogin();
            m_myInfo       = loggedIn.getMyUserInstance();
            m_ourServer    = loggedIn.getServer();
            m_serverWatcher.addServer(m_ourServer);
        }
    }

    m_inviteManager = new InvitationManager(getSession());
    m_inviteManager.setListener(this);
}

//
// Load the class using the package and class name
//
static private Class stSessionClass = null;
static private Class classForName(String arg) {
    Class ret = null;
    try {
        ret = Class.forName(arg);
    }
    catch (ClassNotFoundException cnfe) {
        throw new NoClassDefFoundError(cnfe.getMessage());
    }
    return ret;
}

//----------------------------------------------------------------------//
// Callbacks.                                                           //
//----------------------------------------------------------------------//

protected void addImServiceListener()
{
    m_ImService.addImServiceListener(new ImServiceListener() {
        public void imReceived(ImEvent event) {
            ChatUIComp.this.imReceived(event);
        }
    });
}

void imReceived(ImEvent event)
{
    Im im = (Im)event.getSource();
    if (im.getType() != 1) {
        return;
    } 

    STUserInstance ui = im.getPartnerDetails();
    STId partnerId = ui.getId();

    ChatModel mdl = (ChatModel)m_ImModelList.get(partnerId);

    if (mdl == null) { 
        mdl = ChatModel.getImModel(getSession(), ui, im, false);
        ChatModel prevModel = (ChatModel)m_ImModelList.get(partnerId);
        if (prevModel == null) {
            m_ImModelList.put(partnerId, mdl);
            addImModelListener(mdl);
	    }

        // Create new chat window
        String title = im.getPartnerDetails().getName();
        m_chatFactory.createView(mdl, title, false);
    }
}

public void sendFailed(int errorCode, boolean conf)
{
    // XXX TODO: take a look at error code and handle it 
    // (if it's not handled by model for example)
    if (errorCode != 0) {
        m_chatFactory.
            displayErrorMessage(getSession(), errorCode, conf );
    }
}

public synchronized void resolved(Resolver resolver, STUser[] users) 
{
    //
    // If the resolve request came from create1On1Chat(), open the chat
    // with the resolved user.
    //
    if (m_pendingImResolves.remove(resolver) != null) {
        create1On1ChatById(users[0]);
    }
}

public void resolveFailed(Resolver resolver, int errorCode)
{
    //
    // Note that if resolve failed there is no need to display Error Dialog,
    // instead we ignore the error for 1:1 IMs.
    //
}

/**
 * /brief Callback for InviteDialogListener
 *
 * Called when user has clicked cancel.
 */
public void inviteDialogCanceled(Dialog dlg)
{
}

/**
 * /brief Invitation listener, should be called when user clicks Ok.
 * 
 * @param dlg Reference to dialog.
 * @param meetingName Name of meeting to join.
 * @param meetingPassword Password for an audio meeting.
 * @param users Array of invitee's.
 * @param encLevel Desired encryption level
 * @param meetingProps An ordered list of custom properties.
 */
public void inviteDlgSendClicked(Dialog dlg,
                                 String meetingName, 
                                 String meetingPassword,
                                 STUser[] users, 
                                 EncLevel encLevel,
                                 Vector meetingProps )
{
    //
    // Create the meeting
    //
    createMeeting(meetingName, meetingProps, meetingPassword, users, encLevel);
}


/**
 * /brief Inviter listeners, called when invitation is denied/accepted.
 *
 * @param info Reference to meeting info object.
 */
public void acceptMeeting(MeetingInfo info)
{
    Invitation inv = 
        (Invitation)m_pendingInvitations.remove(new Integer(info.hashCode()));

    Debug.stAssert(inv != null);

    if (info.getType().equals(MeetingTypes.ST_CHAT_MEETING)) {
        if (m_confModelList.get(info.getName()) != null) {
            return; // this conference chat is already opened
        }
        ChatModel mdl = new ChatModel(getSession(), inv);
        mdl.acceptInvitation();
        m_chatFactory.createView(mdl, null, false);
    } else {
        inv.accept();
        launchMeeting(info,
                    (inv.getType() == Invitation.SHARE_INVITE),
                    false);
    }
}

public void declineMeeting(MeetingInfo info)
{
    Invitation inv = 
        (Invitation)m_pendingInvitations.remove(new Integer(info.hashCode()));


    Debug.stAssert(inv != null);

    inv.decline(0);
}

public void invitedToMeeting(Invitation invitation, boolean autoJoin)
{
    MeetingTypes meetType = invitation.getMeetingInfo().getType();

    //
    // Ignore invitations to meeting types we don't handle.
    //
    if (   !isMeetingTypeSupported(meetType)) {
        Debug.println("Invited to an unsupported meeting type: " + meetType);
        return;
    }
    if (   !meetType.equals(MeetingTypes.ST_CHAT_MEETING)
        && m_meetingListeners.isEmpty())
    {
	    System.out.println("Programer: In order to deal with this invitation " +
                "you should register a meeting listener to the ChatUI component.");
        int errorCode = STError.MEETING_LISTENER_NOT_REGISTERED;
	    m_chatFactory.displayErrorMessage(getSession(), errorCode, true);
        invitation.decline(errorCode);
	    return;
	}
    boolean autoJoined = false;
    if (  autoJoin ) {
        autoJoined = autoJoinMeeting(invitation);
    }
    if (!autoJoin || !autoJoined) {
        MeetingInfo meetInfo = invitation.getMeetingInfo();
        m_pendingInvitations.put(new Integer(meetInfo.hashCode()), invitation);
        m_chatFactory.
            showJoinDialog(getSession(),
                           meetInfo,
                           invitation.getInviter(),
                           invitation.getInviteMessage(), 
                           this);
    }
}


public void inviteToMeeting(MeetingInfo info, 
                            Place place,
                            String meetingPassword,
                            STUser[] users,
                            boolean modal, 
                            boolean mandatory)
{
    inviteToMeeting( info, place, meetingPassword, users, 
                                                      modal, mandatory, false);
}

public void inviteToMeeting(MeetingInfo info, 
                            Place place,
                            String meetingPassword,
                            STUser[] users,
                            boolean modal, 
                            boolean mandatory, 
                            boolean requireSSL)
{
    boolean mandatoryInvite = mandatory && (users.length == 1);

    Debug.println("Inviting to meeting. SSL port = "
                        + info.getSSLPort() );
    new MeetingInviter(info, place, meetingPassword, users, 
                       modal, mandatoryInvite, requireSSL, getSession());
}

//
// XXX Need to re-think meeting mgr from GUI/non GUI perspective.
//
void launchMeeting(MeetingInfo info,
                   boolean shareOnly)
{
    launchMeeting(info, false, shareOnly);
}

//
// XXX Need to re-think meeting mgr from GUI/non GUI perspective.
//
void launchMeeting(MeetingInfo info,
                   boolean host,
                   boolean shareOnly)
{
    // Clone the listeners vector to prevent concurrent modification.
    Vector listeners = (Vector)m_meetingListeners.clone();

    new MeetingLauncher(getSession(), info, listeners, host, shareOnly);
}
//
// Joins the meeting through an existing chat with the inviter.
// Returns false if there is no such chat.
//
private boolean autoJoinMeeting(Invitation invitation)
{
    boolean retVal = true;
    
    MeetingInfo mtInfo = invitation.getMeetingInfo();
    
    if (mtInfo.getType().equals(MeetingTypes.ST_CHAT_MEETING)) {
        boolean chatOnly = invitation.getType() == Invitation.PLACES_INVITE;
        retVal = autoJoinConference(mtInfo, invitation.getInviter(), chatOnly);
    } else {
        STId  inviterId = invitation.getInviter().getId();
        
        ChatModel mdl   = (ChatModel)m_ImModelList.remove(inviterId); 
        if (mdl != null) {
            mdl.upgradeToMeeting(mtInfo);
        } else {
            retVal = false;
        }
    }
    return retVal;
}


private boolean autoJoinConference(MeetingInfo mtInfo, 
                                   STUser inviter, 
                                   boolean chatOnly)
{
    //
    // XXX store the invitation and join the conf when the
    // user clicks accept in the join dialog.
    //
    boolean retVal = true;
    
    STId  inviterId   = inviter.getId();
    
    ChatModel mdl     = (ChatModel)m_ImModelList.remove(inviterId); 

    //
    // Try and search by partner list
    //
    if (mdl == null) {
        Enumeration e = m_ImModelList.elements();
        // Look for a chat model that has the inviter as a partner
        while (e.hasMoreElements()) {  
            ChatModel curMdl = (ChatModel)e.nextElement();
            if (curMdl.isPartnerId(inviterId)) {
                mdl = curMdl;
            }
        }
    }

    if (mdl != null) {
        mdl.switchToConference(getSession(), mtInfo, chatOnly);
    } else {
        retVal = false;
    }
    return retVal;
}

private boolean isMeetingTypeSupported(MeetingTypes meetType)
{
    boolean ret=true;
    if (  !meetType.equals(MeetingTypes.ST_AUDIO_MEETING) 
        && !meetType.equals(MeetingTypes.ST_CHAT_MEETING) 
        && !meetType.equals(MeetingTypes.ST_VIDEO_MEETING) 
        && !meetType.equals(MeetingTypes.ST_SHARE_MEETING) 
        && !meetType.equals(MeetingTypes.ST_COLLABORATION_MEETING)
        && !meetType.equals(MeetingTypes.ST_AUDIOBRIDGE_MEETING))
    {
        ret = false;
    }
    return ret;
}

public void addMeetingListener (MeetingListener listener)
{
    m_meetingListeners.addElement(listener);
}

public void removeMeetingListener(MeetingListener listener)
{
    m_meetingListeners.removeElement(listener);
}

//----------------------------------------------------------------------//
// Listener methods.                                                    //
//----------------------------------------------------------------------//

protected void addImModelListener(ChatModel mdl)
{
    // model Listener
    mdl.addImModelListener(new ImModelAdapter() {
            public void sendFailed(int errorCode)
            {
                ChatUIComp.this.sendFailed(errorCode, false);
            }
    });
}

protected void addConfModelListener(ChatModel mdl)
{
    // model Listener
    mdl.addConfModelListener(new ConfModelAdapter() {
            public void sendFailed(int errorCode)
            {
                ChatUIComp.this.sendFailed(errorCode, true);
            }
    });
}

//----------------------------------------------------------------------//
// Session listener as instantiated by Login object.                    //
//----------------------------------------------------------------------//
public void loggedIn(LoginEvent loginEvent) 
{
    Login   loginObject = m_commService.getLogin();
    STUserInstance currentInstance = loginObject.getMyUserInstance();
    //
    // Close all if I am logging back in as a different user.
    //
    if (    m_myInfo != null 
        && !m_myInfo.getId().equals(currentInstance.getId()))
    {
        closeAll();
    } else {
        //
        // Otherwise drop the conference models.
        //
        m_confModelList.clear();
    }
    m_myInfo = currentInstance;
    
    m_ourServer = loginObject.getServer();
    m_serverWatcher.addServer(m_ourServer);
}

public void loggedOut(LoginEvent loginEvent) { return ; }

private STUser[] removeMyselfFromList(STUser[] users)
{
    STUser[] ret;
    //
    // Remove myself from list of potential inviteds.
    //
    if (users == null) {
        ret = null;
    } else {
        Vector tmpUsers = new Vector();
        for (int i=0; i< users.length; i++) {
            if (!users[i].getId().equals(m_myInfo.getId())) {
                tmpUsers.addElement(users[i]);
            }
        }
        ret = new STUser[tmpUsers.size()];
        tmpUsers.copyInto(ret);
    }
    return ret;
}

public ServerWatcher getServerWatcher()
{
    return m_serverWatcher;
}

protected boolean isSavannahServer()
{
    CommunityService commService =
        (CommunityService) m_session.getCompApi("com.pelrara.sametime.community.STBase");

    // login session might have been lost ...
    if (!commService.isLoggedIn())
        return false;

    int serverVersion = commService.getLogin().getServerVersion();
    short serverMajor = (short)(serverVersion >>  16);
    short serverMinor = (short)(serverVersion  & 0xffff);

    if (   serverMajor <= 30  
            && !(   serverMajor == 30 && serverMinor >= 29)
           ) {
        return false;
    } else {
        return true;
    }
}

}
