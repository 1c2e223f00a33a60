/*
 * An AWT window that hosts one chat conversation in one of three states: a send-only compose
 * state, a one-to-one instant message state, or a conference state. The constructors fetch
 * services from the session, create inner listener objects that forward model, dialog, button,
 * menu and edit events to package-private handlers on the frame, build the layout in init, and
 * then subscribe to the model. A message arriving in the send state moves the frame to the IM
 * state, and a model callback moves it to the conference state. Each switch removes and rebuilds
 * the keyboard shortcuts, and reshapeFrame rebuilds the menu bar and buttons. setVisible postpones
 * showing until init has finished; on the first real show it packs, positions and reshapes the
 * frame, and on hide it stops the blinker and can dispose the window.
 */
package com.pelrara.sametime.chatui;

import com.pelrara.sametime.chatui.conf.ConfModelListener;
import com.pelrara.sametime.chatui.im.ImModelListener;
import com.pelrara.sametime.chatui.invitation.InviteDialogListener;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STBoolean;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.ImageResources;
import com.pelrara.sametime.core.util.StaticProps;
import com.pelrara.sametime.filetransferui.FileTransferUI;
import com.pelrara.sametime.guiutils.accessibility.AccessibilityHelpers;
import com.pelrara.sametime.guiutils.accessibility.KeyAction;
import com.pelrara.sametime.guiutils.accessibility.KeyHandler;
import com.pelrara.sametime.guiutils.chat.ChatAreaListener;
import com.pelrara.sametime.guiutils.chat.ChatSendFieldAdapter;
import com.pelrara.sametime.guiutils.chat.ChatSendFieldEvent;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.guiutils.misc.ImagePanel;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.guiutils.statusbar.Statusbar;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

public class ChatFrame extends java.awt.Frame
{
    /**
     * Frame states held in m_frameState. The state decides which title, menus, buttons and key
     * shortcuts are built.
     */
    static final int SEND_MODE = 1;
    private static final int IM_MODE = 2;
    private static final int CONF_MODE = 3;

    /**
     * Owns the transcript, the send field and the user selection; the frame hands sending,
     * clipboard actions and selected-user queries to it.
     */
    ChatPanel m_chatPanel;
    private ChatModel m_chatModel;
    /**
     * Each constructor overwrites this before init runs. switchToIm moves it to IM_MODE and
     * switchToConference moves it to CONF_MODE; nothing shown here moves it back.
     */
    int m_frameState = SEND_MODE;
    /**
     * Created at the end of init. It starts blinking when a message arrives while the window is
     * inactive, stops on activation, and its thread is terminated on close or hide.
     */
    private Blinker m_blinker;
    private boolean m_isActivated = false;
    /**
     * Set once setVisible has attached a key handler, so later shows do not attach another. The
     * state switches set it again after they reinstall shortcuts.
     */
    private boolean m_keyListenerAdded = false;
    /**
     * Guards the send-field adapter so it is registered with the panel only once.
     */
    private boolean m_sendFieldListenerAdded = false;
 
    // Resources and services
    private STBundle m_resourceFile;
    private ResourceLoaderService  m_resService;
    private FileTransferUI         m_fileTransferService;
    private CommunityService       m_commService;
    /**
     * The key handler currently attached to the frame's subcomponents. Each state switch detaches
     * it before a new one replaces it.
     */
    private KeyHandler m_keyHandler;

    /**
     * At most one upgrade dialog exists at a time. This is cleared when that dialog closes and
     * when upgrade runs.
     */
    UpgradeDialog m_upgradeDlg;
    /**
     * Remembered only so that closeChat can remove it from the panel again.
     */
    private ChatAreaListener m_chatAreaListener;

    // Buttons
    java.awt.Button m_btnSend;
    private java.awt.Button  m_btnInvite;
    private java.awt.Button m_btnClose;

    // Menu Items
    private java.awt.Menu m_mnPeople;
    private java.awt.MenuItem    m_miInvite;
    private java.awt.MenuItem    m_miAddTools;
    private java.awt.MenuItem    m_miAudioBridge;
    private java.awt.MenuItem    m_miAudio;
    private java.awt.MenuItem    m_miShare;
    private java.awt.MenuItem    m_miChat;
    private java.awt.MenuItem    m_miVideo;
    private java.awt.MenuItem    m_miCollaborate;
    private java.awt.MenuItem    m_miSendFile;
    private java.awt.MenuItem    m_miAddToList;
    private java.awt.MenuItem    m_miClose;
    private java.awt.MenuItem    m_miCut;
    private java.awt.MenuItem    m_miCopy;
    private java.awt.MenuItem    m_miPaste;
    private java.awt.MenuItem    m_miClearAll;

    private Statusbar      m_statusbar;
    private ButtonsPanel   m_buttonsPanel;
    /**
     * The open invite dialog. It is cleared on cancel and on send, and disposed when the frame is
     * hidden.
     */
    private Dialog            m_inviteDialog;

    private ChatUI m_ChatUIComp;
    /**
     * Holds a show request made before init finished; init replays it once the layout exists.
     */
    private boolean           m_showView = false;
    private boolean           m_initialized = false;
    /**
     * The last value given to enableSendMessage. setButtons applies it to each newly created
     * button.
     */
    private boolean           m_isEnable = true;
    /**
     * False until reshapeFrame first runs. setVisible packs and reshapes only while it is false.
     */
    private boolean           m_reshaped = false;
    /**
     * The floor applied by getPreferredSize, read from the send-window width and height in both
     * constructors.
     */
    private Dimension         m_minimumSize;

    /**
     * Adapters created by createListeners. They must exist before the constructors register them
     * with the panel and the model.
     */
    InviteDialogListenerImpl  m_inviteDialogListenerImpl;
    ChatModelListenerImpl     m_chatModelListenerImpl;
    ImModelListenerImpl       m_imModelListenerImpl;
    ConfModelListenerImpl     m_confModelListenerImpl;
    ActionListenerImpl        m_actionListenerImpl;
    ChatEditListenerImpl      m_chatEditListenerImpl;

    /**
     * Rebuilds the menu and buttons for the current state, then sizes the frame. The factory's
     * frame size is used as given unless both its sides are zero; in that case the clamped
     * preferred size applies. Example: factory 0x0, raw preferred 300x200 and minimum 400x300 give
     * 400x300, while factory 0x500 is applied as is.
     */
    private void reshapeFrame()
    {
        setMenu();
        setButtons();

        Dimension frameSize = ((DefaultChatFactory)m_ChatUIComp.getChatFactory()).getFrameSize();
        int height = frameSize.height;
        int width = frameSize.width;
        if ( height == 0 && width == 0 ) {
            this.setSize(getPreferredSize());
        }
        else {
            this.setSize(frameSize);
        }

        // Lays out again because setButtons replaced the components in the buttons panel.
        validate();

        m_reshaped = true;
    }

    /**
     * Only the most recent listener is kept in the field; closeChat removes that one from the
     * panel.
     */
    public void addChatAreaListener( ChatAreaListener listener )
    {
        m_chatAreaListener = listener;
        m_chatPanel.addChatAreaListener( listener );
    }

    /**
     * The lock icon reflects the model's encryption state at creation time; encryptionModeChanged
     * swaps it later. The default text, font and height come from the bundle.
     */
    private void createStatusBar()
    {
      java.awt.Image encImage = null;

      if ( m_chatModel.isEncrypted() ) {
         encImage = m_resService.getImage("images/encrypt_key.gif");
      }
      else {
         encImage = m_resService.getImage("images/no_encrypt_key.gif");
      }

      m_statusbar = new Statusbar(m_resourceFile.getString("DEFAULT_STATUS_MSG"),
				  m_resourceFile.getFont("FONT_PLAIN_NAME", "FONT_PLAIN_STYLE", "FONT_PLAIN_SIZE"),
				  m_resourceFile.getInt("STATUSBAR_HEIGHT"),
				  encImage);
    }

    /**
     * Adds a 10-pixel margin on the left, bottom and right and leaves the top unchanged. Example:
     * super insets of top 30 and 4 on the other sides become 30, 14, 14, 14.
     */
    public java.awt.Insets getInsets() {
      Insets insets = super.getInsets();

      return new Insets(insets.top,
			insets.left + 10,
			insets.bottom + 10,
			insets.right + 10);
    }

    /**
     * Creates the dialog on the first request and only raises it on later ones. The window
     * listener nulls the field on closing or closed, so the next request builds a fresh dialog.
     */
    private void launchUpgradeDialog()
    {
        if( m_upgradeDlg == null )
        {
            String title = m_resourceFile.getString("UPGRADE_DIALOG_TITLE");

            m_upgradeDlg = new UpgradeDialog( this, m_chatModel.getSession(), title );
            m_upgradeDlg.setVisible( true );
            m_upgradeDlg.addWindowListener( new WindowAdapter()
                    {
                        public void windowClosing(WindowEvent event) {
                            m_upgradeDlg = null;
                        }

                        public void windowClosed(WindowEvent event) {
                            m_upgradeDlg = null;
                        }
                    }
            );
        }
        else
        {
            m_upgradeDlg.toFront();
        }
    }

    /**
     * Forwards four window events to the frame's own handlers; windowClosing and windowDeiconified
     * ignore events from other sources.
     */
    protected void createWindowListener()
    {
        addWindowListener( new WindowAdapter() {
            public void windowDeactivated(WindowEvent event) {
                ChatFrame.this.windowDeactivated(event);
            }
            public void windowClosing(WindowEvent event) {
                ChatFrame.this.windowClosing(event);
            }
            public void windowActivated(WindowEvent event) {
                ChatFrame.this.windowActivated(event);
            }
            public void windowDeiconified(WindowEvent event) {
                ChatFrame.this.windowDeiconified(event);
            }
        });
    }

    /**
     * Hands the panel's selected users to the factory's add-to-list listener, and does nothing
     * when the factory has none. addUserItems creates the menu item only under the same condition.
     */
    protected void handleAddToList()
    {
        AddToListListener l = m_ChatUIComp.getChatFactory().getAddToListListener();
        if ( l != null )
        {
            l.addToList( m_chatPanel.getSelectedUsers() );
        }
    }

    /**
     * Shows a non-modal alert for two groups of reasons: do-not-disturb or user not found, and
     * encryption too weak or failed. Any other reason is only logged. The encryption message
     * includes the conference display name, so it reads the model's conference info.
     */
    void invitationDeclined(STUser user, int reason)
    {
        Debug.println( "invitation declined, reason = " + reason );
        UbqDialog d = null;

        if( reason == STError.ST_USER_DO_NOT_DISTURB || reason == STError.ST_USER_NOT_FOUND)
        {
            String arguments[] = { user.getDisplayName() };
            d = new UbqDialog( this, m_resourceFile.getString("FRM_TITLE_ALERT"),
			    m_resourceFile.formatStringArray("USER_DND_CONF", arguments),
                                m_resourceFile.formatStringArray("BTN_LBL_OK") );
        }
        else if (reason == STError.ST_ENCRYPTION_TOO_WEAK || reason == STError.ST_ENCRYPTION_FAILED ) {
          String confName  = m_chatModel.getConfInfo().getDisplayName();
          String arguments[] = { user.getDisplayName(), confName };
          d = new UbqDialog( this, m_resourceFile.getString("FRM_TITLE_ENC_NOT_SUPPORTED"),
			    m_resourceFile.formatStringArray("ENC_NOT_SUPPORTED_CONF", arguments),
                            m_resourceFile.formatStringArray("BTN_LBL_OK") );
        }
        // d stays null for reasons not handled above, so no dialog is shown for them.
        if( d != null )
        {
            d.setModal(false);
            d.setVisible(true);
        }
    }

    public ChatPanel getChatPanel()
    {
        return m_chatPanel;
    }

    /**
     * Does nothing until createStatusBar has run during init.
     */
    void encryptionModeChanged( boolean enc ) {
      
      if (m_statusbar != null)
      {
	if (enc) {
	  m_statusbar.setEncImage(m_resService.getImage("images/encrypt_key.gif"));
	}    
	else
	  m_statusbar.setEncImage(m_resService.getImage("images/no_encrypt_key.gif"));
      }
    }

    /**
     * Acts only for events whose source is this frame.
     */
    void windowClosing(WindowEvent event)
    {
        if (event.getSource() == this) {
            closeChat();
        }
    }

    private void enableAddToolsMenuItems()
    {
        if (m_frameState == CONF_MODE) {
            m_chatModel.isPlacesModel();
            return;
        }
        STSession session = m_chatModel.getSession();
        boolean addTools = ( !( m_chatModel.isWatsonServer( session ) &&
			      !m_chatModel.getPartner().isExternalUser() ) &&
			    m_miAddTools != null );
    }

    /**
     * Adds the add-to-list item only when the factory supplies a listener, then appends each
     * factory-supplied menu item. Every element of that enumeration is cast to MenuItem. An AWT
     * item belongs to one menu at a time, so reusing the same objects on each rebuild moves them
     * into the new menu.
     */
    protected void addUserItems( Menu menu )
    {
        DefaultChatFactory chatFactory = (DefaultChatFactory)(m_ChatUIComp.getChatFactory());

        if ( chatFactory.getAddToListListener() != null )
        {
            m_miAddToList  = new MenuItem( m_resourceFile.getString("MENUITEM_ADD_TO_LIST") );
            m_miAddToList.addActionListener(m_actionListenerImpl);
            menu.add( m_miAddToList );
        }

        for( Enumeration e = chatFactory.getFrameMenuItems(); e.hasMoreElements(); )
        {
            menu.add( (MenuItem) e.nextElement() );
        }
    }

    /**
     * Used as the owner of alert dialogs. When the session has no mainFrame property, a new Frame
     * that is never shown serves as the owner.
     */
    protected Frame getMainFrame()
    {
        Frame f = (Frame) m_chatModel.getSession().getSessionProperty("mainFrame");
        if (f == null) { 
          f = new Frame();
        }
        return f;
    }

    /**
     * Always false in the conference state or when the model has no partner; otherwise it is the
     * partner's external flag.
     */
    private boolean isExternalUser()
    {
        boolean externalUser = false;
        if( m_frameState != CONF_MODE )
        {
            STUser partner = m_chatModel.getPartner();
            if( partner != null )
                externalUser = partner.isExternalUser();
        }
        return externalUser;
    }

    /**
     * Restores the preferred size on deiconify, so any size the user set by hand is discarded.
     */
    void windowDeiconified(WindowEvent event)
    {
        if (event.getSource() == this) {
            this.setSize(this.getPreferredSize());
        }
    }

    public ChatModel getChatModel()
    {
        return m_chatModel;
    }

    /**
     * Rebuilds the menus only when the server reports meetings enabled; otherwise the current
     * layout stays.
     */
    public void toolsEnabled( ServerAttributes serverAttrs )
    {
        if( serverAttrs.isMeetingEnabled() )
        {
            this.reshapeFrame();
        }
    }

    /**
     * Ignored until init has finished. In order, it focuses the chat panel if the window is
     * active, shows a hidden frame for others' messages, clears the status, and switches the send
     * state to IM. It then raises the frame or starts blinking according to the ChatUI settings,
     * and finally notifies the factory together with the beep setting.
     */
    void messageReceived( ChatMessage message )
    {
        if (!m_initialized) 
        {
            return;
        }

        if (m_isActivated) {
            this.requestFocus(); 
        }

        // The user's own echoed text does not pop up a hidden window.
        if ((!this.isVisible()) && (!message.isMyText())) {
            this.setVisible(true);
            m_chatPanel.setVisible(true); 
        } 

        m_statusbar.setStatus("");
        
        // Any message, the user's own included, leaves the send state. Example: after the first
        // text is sent from the compose window, its echo arrives, the title switches to the
        // partner's name with the time, and the status reads the waiting text.
        if( m_frameState == SEND_MODE )
        {
            switchToIm();
            String statusString = m_resourceFile.getString("WAITING_FOR_RESPONSE");
            m_statusbar.setStatus( statusString );
        }

        if( m_ChatUIComp != null && m_ChatUIComp.getToFrontOnMessage() )
        {
            this.toFront();
        }

        // Blinks only while the window is not active; windowActivated stops it.
        if( ( !m_isActivated ) && m_ChatUIComp != null )
            if ( m_ChatUIComp != null && m_ChatUIComp.getBlinkOnMessage() )
                m_blinker.startBlinking();

        if( m_ChatUIComp != null )
            ((DefaultChatFactory)(m_ChatUIComp.getChatFactory())).messageReceived( message, m_ChatUIComp.getBeepOnMessage() );
    }

    /**
     * Activation stops the blinker.
     */
    void windowActivated(WindowEvent event)
    {
        m_isActivated = true;
        m_blinker.stopBlinking();
    }

    /**
     * Shows the responding text formatted with the user's display name; it is ignored before the
     * status bar exists.
     */
    void responseStarted( STUser user )
    {
        if (m_statusbar != null)
        {
            String userName = user.getDisplayName();
            String responseStr = m_resourceFile.formatString("USER_RESPONDING", userName);
            m_statusbar.setStatus(responseStr);
        }
    }

    /**
     * Dispatches by the identity of the source. Every button and menu item shares
     * m_actionListenerImpl, and because setMenu and setButtons rebuild them, only the current
     * instances match. Unmatched sources are ignored.
     */
    void actionPerformed(ActionEvent event)
    {
        Object comp = event.getSource();

        if( comp == m_btnSend )
        {
            // Focus goes back to the chat panel after sending so typing can continue.
            m_chatPanel.sendAllText();
            m_chatPanel.requestFocus();
        }
        else if( comp == m_btnInvite || comp == m_miInvite )
        {
            doInviteDialog();
        }
        else if( comp == m_btnClose || comp == m_miClose )
        {
            closeChat();
        }
        else if( comp == m_miAddToList )
        {
            handleAddToList();
        }
        else if( comp == m_miAddTools )
        {
            launchUpgradeDialog();
        }
        else if( comp == m_miAudioBridge )
        {
            launchMeeting(MeetingTypes.ST_AUDIOBRIDGE_MEETING);
        }
        else if( comp == m_miAudio )
        {
            launchMeeting(MeetingTypes.ST_AUDIO_MEETING);
        }
        else if( comp == m_miVideo )
        {
            launchMeeting(MeetingTypes.ST_VIDEO_MEETING);
        }
        else if( comp == m_miShare )
        {
            launchMeeting(MeetingTypes.ST_SHARE_MEETING);
        }
        else if( comp == m_miCollaborate )
        {   
            launchMeeting(MeetingTypes.ST_COLLABORATION_MEETING);
        }
        else if( comp == m_miChat )
        {
            launchMeeting(MeetingTypes.ST_CHAT_MEETING);
        }
        else if( comp == m_miSendFile )
        {   
            createFileTransfer();
        }
        else if( comp == m_miCut )
        {
            m_chatPanel.cut();
        }
        else if( comp == m_miCopy )
        {
            m_chatPanel.copy();
        }
        else if( comp == m_miPaste )
        {
            m_chatPanel.paste();
        }
        else if( comp == m_miClearAll )
        {
            m_chatPanel.clearAll();
        }
    }

    /**
     * Clears the dialog reference before asking the model to upgrade with the activities that were
     * chosen.
     */
    void upgrade( Vector activities )
    {
        m_upgradeDlg = null;
        m_chatModel.upgradeToMeeting( activities, true );
    }

    /**
     * The send state gets no menu bar at all. Other states get a Meeting menu and an Edit menu;
     * the conference state also gets a People submenu.
     */
    private void setMenu()
    {
        if( m_frameState == SEND_MODE )
        {
                return;
        }
                
        // File transfer is offered only when the session property "fileTransferMaxFileSize" is
        // present and non-zero. Example: a value of 0 or a missing property means Send File is
        // created but not added.
        boolean tuSizeNotZero = false;
        // check if file transfer service is supported by looking for the session property
        STSession session = m_chatModel.getSession();
        Integer tuSize = (Integer) session.getSessionProperty("fileTransferMaxFileSize");
        if (tuSize != null && tuSize.intValue() != 0)   
        {
            tuSizeNotZero = true;
        }

        Menu mnMeeting = new Menu( m_resourceFile.getString("MENU_MEETING") );

        // The item is always created but gets its listener and a place in the menu only when
        // meetings are enabled, so m_miAddTools is non-null even when it is not shown.
        m_miAddTools = new MenuItem( m_resourceFile.getString("MENUITEM_UPGRADE") );
        if ( m_chatModel.isMeetingEnabled() ) {
            m_miAddTools.addActionListener(m_actionListenerImpl);
            mnMeeting.add( m_miAddTools );
        }

        // Partners flagged as external get no invite item.
        if ( !isExternalUser() )
        {
            m_miInvite = new MenuItem(m_resourceFile.getString("MENUITEM_INVITE"));
            m_miInvite.addActionListener(m_actionListenerImpl);
            mnMeeting.add( m_miInvite );
        }

        addUserItems( mnMeeting );

        mnMeeting.addSeparator();

		// The conference state groups the meeting tools under People; the IM state adds only Send
		// File directly to the Meeting menu.
		if( m_frameState == CONF_MODE )
		{
			boolean audioEnable = m_ChatUIComp.isAudioEnabled();
			boolean videoEnable = m_ChatUIComp.isVideoEnabled();
			boolean audioBridgeEnable = m_ChatUIComp.isAudioBridgeEnabled();
            // Build the People menu
			m_mnPeople = new Menu( m_resourceFile.getString("MENU_PEOPLE") );

			m_miChat = new MenuItem( m_resourceFile.getString("MENUITEM_CHAT") );
			m_miChat.addActionListener(m_actionListenerImpl);
            m_mnPeople.add( m_miChat );

            m_miAudioBridge = new MenuItem( m_resourceFile.getString("MENUITEM_AUDIOBRIDGE") );
            m_miAudioBridge.addActionListener(m_actionListenerImpl);
            if ( audioBridgeEnable && m_chatModel.isMeetingEnabled() ) {
              m_mnPeople.add( m_miAudioBridge );
            }

            m_miAudio = new MenuItem( m_resourceFile.getString("MENUITEM_AUDIO") );
            m_miAudio.addActionListener(m_actionListenerImpl);

            // On Unix the audio and video items are listed but disabled.
            if ( audioEnable && m_chatModel.isMeetingEnabled() ) {
		// shown but disabled on unix
                if (StaticProps.m_bUnixOS) {
                  m_miAudio.setEnabled(false);
                }
                m_mnPeople.add( m_miAudio );
            }

            m_miVideo = new MenuItem( m_resourceFile.getString("MENUITEM_VIDEO") );
            m_miVideo.addActionListener(m_actionListenerImpl);
            if ( videoEnable && m_chatModel.isMeetingEnabled() ) {
		// shown but disabled on unix
                if (StaticProps.m_bUnixOS) {
                  m_miVideo.setEnabled(false);
                }
                m_mnPeople.add( m_miVideo );
            }
 
 			// This item is created only when the condition holds; otherwise m_miShare keeps its
 			// value from an earlier build.
 			if(  m_chatModel.isMeetingEnabled() &&
 				(m_ChatUIComp.isAppShareEnabled() || m_ChatUIComp.isWhiteBoardEnabled() ))
            {
                m_miShare = new MenuItem( m_resourceFile.getString("MENUITEM_SHARE") );
                m_miShare.addActionListener(m_actionListenerImpl);
                m_mnPeople.add( m_miShare );
            }

            if ( m_chatModel.isMeetingEnabled() )
            {
                m_miCollaborate = new MenuItem(m_resourceFile.getString("MENUITEM_COLLABORATE"));
                m_miCollaborate.addActionListener(m_actionListenerImpl);
                m_mnPeople.add( m_miCollaborate );
            }

            // Created in either case so that the field is set; it is added, after a separator,
            // only when file transfer is allowed.
            m_miSendFile = new MenuItem(m_resourceFile.getString("MENUITEM_SEND_FILE"));
            m_miSendFile.addActionListener(m_actionListenerImpl);
            if ( tuSizeNotZero )
            {
                m_mnPeople.addSeparator();
                m_mnPeople.add(m_miSendFile);
            }

            mnMeeting.add( m_mnPeople );
            mnMeeting.addSeparator();
        }
        else
        {
				m_miSendFile = new MenuItem(m_resourceFile.getString("MENUITEM_SEND_FILE"));
				m_miSendFile.addActionListener(m_actionListenerImpl);
				if ( tuSizeNotZero )
				{
					mnMeeting.add(m_miSendFile);
					mnMeeting.addSeparator();
				}
		}

        // The close label key depends on whether this is a conference.
        String menuStr = (m_frameState == CONF_MODE ) ? "MENUITEM_CLOSE_CONF" : "MENUITEM_CLOSE";

        m_miClose = new MenuItem(m_resourceFile.getString(menuStr));
        m_miClose.addActionListener(m_actionListenerImpl);
        mnMeeting.add( m_miClose );

        Menu mnEdit  = new Menu( m_resourceFile.getString("MENU_EDIT") );

        m_miCut = new MenuItem(m_resourceFile.getString("MENUITEM_CUT"));
        m_miCut.addActionListener(m_actionListenerImpl);
        mnEdit.add( m_miCut );

        m_miCopy = new MenuItem(m_resourceFile.getString("MENUITEM_COPY"));
            m_miCopy.addActionListener(m_actionListenerImpl);
        mnEdit.add( m_miCopy );

        m_miPaste = new MenuItem(m_resourceFile.getString("MENUITEM_PASTE"));
        m_miPaste.addActionListener(m_actionListenerImpl);
        mnEdit.add( m_miPaste );

        mnEdit.addSeparator();

        m_miClearAll = new MenuItem(m_resourceFile.getString("MENUITEM_CLEAR_ALL"));
            m_miClearAll.addActionListener(m_actionListenerImpl);
        mnEdit.add( m_miClearAll );

        MenuBar mbMainMenu = new MenuBar();
        mbMainMenu.add( mnMeeting );
        mbMainMenu.add( mnEdit );

        // Edit items start disabled and are enabled later when the panel reports its edit state
        // through editStatusChanged.
        enableAddToolsMenuItems();
        disableEditMenuItems();

        ((DefaultChatFactory)(m_ChatUIComp.getChatFactory())).getCustomizedMenu(mbMainMenu);

        setMenuBar(mbMainMenu);
    }

    /**
     * Formats the bundle's CONVERSATION_TITLE with two arguments: the given user text and the
     * current time in the locale's short time style.
     */
    private void setFrameTitle(String user)
    {
        new java.util.Date();
        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(System.currentTimeMillis()));
        String arguments[] = { user, time };
        String str = m_resourceFile.formatString("CONVERSATION_TITLE", arguments);
        this.setTitle(str);
    }

    /**
     * The old handler is detached first so it does not stay on the components. The state is set
     * before the title and reshape because both read it, and the new handler is built after
     * reshapeFrame, when the rebuilt buttons are already in the frame.
     */
    private void switchToIm()
    {
        AccessibilityHelpers.removeKeyListenerFromSubComponents(this, m_keyHandler);
            
        m_frameState = IM_MODE;
        this.setFrameTitle(m_chatModel.getPartner().getDisplayName());
        reshapeFrame();

        m_keyHandler = createKeyHandler();
        AccessibilityHelpers.addKeyListenerToSubComponents(this, m_keyHandler);

        m_keyListenerAdded = true;
    }

    /**
     * Stores the flag for later button rebuilds and applies it to each existing control. Invite is
     * enabled only for non-external partners. Enabling sets the status to CONNECTED; disabling
     * shows CHAT_CANT_CONTINUE while still logged in and DISCONNECTED otherwise.
     */
    void enableSendMessage( boolean enable )
    {
        m_isEnable = enable;

        if( m_btnSend != null )
            m_btnSend.setEnabled( enable );

        if( m_btnInvite != null )
            m_btnInvite.setEnabled( enable && !isExternalUser() );

        if( m_miAddTools != null )
        {
            // Disabling turns off the upgrade item directly; enabling defers to
            // enableAddToolsMenuItems.
            if( enable == false )
            {
                m_miAddTools.setEnabled( enable );
            }
            else
            {
                enableAddToolsMenuItems();
            }
        }

        if( m_miAddToList != null )
            m_miAddToList.setEnabled( enable );

        if( m_miInvite != null )
            m_miInvite.setEnabled( enable && !isExternalUser() );

        if ( m_mnPeople != null )
            m_mnPeople.setEnabled( enable );

        if( m_statusbar != null )
        {
            String statusString;
            if ( enable )
            {
                statusString = m_resourceFile.getString("CONNECTED");
            }
            else
            {
                statusString = m_commService.isLoggedIn() ? m_resourceFile.getString("CHAT_CANT_CONTINUE") :
                                                            m_resourceFile.getString("DISCONNECTED");
            }
            m_statusbar.setStatus( statusString );
        }
    }

        /**
         * Shortcuts for the IM and conference states: Escape closes, and the send, invite and
         * focus-text keys come from mnemonic strings in the bundle. The close key uses
         * MN_BTN_CLOSE in the IM state and MN_BTN_LEAVE otherwise.
         */
        private KeyHandler createKeyHandler() {
                Vector keyActions = new Vector();
		
		keyActions.addElement(new KeyAction(KeyEvent.VK_ESCAPE) {
			public void executeKeyMethod() {
				closeChat();
			}
		});
		
		keyActions.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_BTN_SEND"))) {
			public void executeKeyMethod() {
				m_chatPanel.sendAllText();
				m_chatPanel.requestFocus();
			}
		});
		
		keyActions.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_BTN_INVITE_OTHERS"))) {
			public void executeKeyMethod() {
				doInviteDialog();
			}
		});
		
		keyActions.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_TEXT_TYPE_YOUR_TEXT"))) {
			public void executeKeyMethod() {
				m_chatPanel.requestFocus();
			}
		});

		if (m_frameState == IM_MODE) {
			keyActions.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_BTN_CLOSE"))) {
				public void executeKeyMethod() {
					closeChat();
				}
			});
		}
		else {
			keyActions.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_BTN_LEAVE"))) {
				public void executeKeyMethod() {
					closeChat();
				}
			});
		}

		return new KeyHandler(keyActions);
    }

    /**
     * Keeps one invite dialog. The conference display name is passed only when the model is in
     * conference mode and is null otherwise. The dialog is raised and focused on every call, new
     * or existing.
     */
    protected void doInviteDialog()
    {
        if( m_inviteDialog == null )
        {
            String confDisplayName = null;
            if( m_chatModel.isInConfMode() )
            {
                confDisplayName = m_chatModel.getConfInfo().getDisplayName();
            }
            ChatConstants.getActivities(MeetingTypes.ST_CHAT_MEETING, false);
            m_inviteDialog = m_ChatUIComp.getChatFactory().doInviteDialog(m_chatModel.getSession(),
                    MeetingTypes.ST_CHAT_MEETING, confDisplayName, "", null, false, m_inviteDialogListenerImpl );
        }
        m_inviteDialog.toFront();
        m_inviteDialog.requestFocus();
    }

    /**
     * Returns until all four edit items exist, which is never in the send state.
     */
    void editStatusChanged( ChatEditEvent event )
    {
        if( m_miCut == null || m_miCopy == null || m_miPaste == null || m_miClearAll == null )
            return;

        m_miCut.setEnabled( event.getCutEnabled() );
        m_miCopy.setEnabled( event.getCopyEnabled() );
        m_miPaste.setEnabled( event.getPasteEnabled() );
        m_miClearAll.setEnabled( event.getClearAllEnabled() );
    }

    /**
     * Focus is forwarded to the chat panel; toFront and messageReceived rely on this.
     */
    public void requestFocus()
    {
        m_chatPanel.requestFocus();
    }

    /**
     * Swaps the model subscription from the IM listener to the conference listener, so later model
     * events reach the conference handlers. The state is set before reshapeFrame rebuilds the
     * menus and buttons, and the shortcuts are reinstalled after it. The title is not changed
     * here.
     */
    void switchToConference()
    {
        AccessibilityHelpers.removeKeyListenerFromSubComponents(this, m_keyHandler);
        
        m_chatModel.removeImModelListener(m_imModelListenerImpl);
        m_chatModel.addConfModelListener(m_confModelListenerImpl);
        m_frameState = CONF_MODE;
        reshapeFrame();

        m_keyHandler = createKeyHandler();
        AccessibilityHelpers.addKeyListenerToSubComponents(this, m_keyHandler);

        m_keyListenerAdded = true;
    }

    /**
     * Shows the entered text with the user's name; it is ignored before the status bar exists.
     */
    void userEntered( STUser user )
    {
        if (m_statusbar != null)
            {
                String userName = user.getDisplayName();
                String userStr = m_resourceFile.formatString("USER_ENTERED",userName);
                m_statusbar.setStatus(userStr);
            }
    }

    /**
     * Dropping the reference lets the next invite request build a new dialog.
     */
    void inviteDialogCanceled(Dialog dialog)
    {
        m_inviteDialog = null;
    }

    /**
     * One-to-one constructor: sendMode chooses the send or IM state. Listeners are created before
     * the panel and model subscriptions, and init builds the layout before the chat-model listener
     * and text modifier are attached. The frame shows itself only in the send state and only when
     * the partner status is known and neither offline nor do-not-disturb; otherwise it waits for a
     * model call to setVisible.
     */
    public ChatFrame(ChatModel chatModel, boolean sendMode, String title)
    {
        m_chatModel = chatModel;
        STSession session = chatModel.getSession();

        //get the services & resources
        m_resService = (ResourceLoaderService) session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
        m_resourceFile = m_resService.getBundle("properties/chatui");

        // Both constructors use the send-window dimensions as the minimum size.
        m_minimumSize = new Dimension(m_resourceFile.getInt("FRM_SEND_WIDTH"), m_resourceFile.getInt("FRM_SEND_HEIGHT"));

        m_ChatUIComp = (ChatUI) session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
        m_commService = (CommunityService) session.getCompApi("com.pelrara.sametime.community.STBase");
        m_fileTransferService = (FileTransferUI) session.getCompApi("com.pelrara.sametime.filetransferui.FileTransferUIComp");

        createListeners();

        m_frameState = sendMode ? SEND_MODE : IM_MODE;
        this.m_chatPanel = new ChatPanel( this.m_chatModel, sendMode, title);
        this.m_chatPanel.addChatEditListener( m_chatEditListenerImpl );
        this.m_chatModel.addImModelListener( m_imModelListenerImpl );

        init(title);

	this.m_chatModel.addChatModelListener( m_chatModelListenerImpl );
 
        this.setTextModifier();
    
        STUserStatus partnerStatus = chatModel.getPartnerStatus();

        // The frame should only be visible if it is in send mode and          
        //   it is opened due to a model call.  The partner of the IM must
        //   be available.
        if( sendMode                                                && 
            (partnerStatus != null)                                 &&
            (!(partnerStatus.isStatus(STUserStatus.ST_USER_STATUS_OFFLINE)) &&
             !(partnerStatus.isStatus(STUserStatus.ST_USER_STATUS_DND)))   )
        {
            this.setVisible( true );
        }
    }

    /**
     * Conference constructor: it starts in CONF_MODE, subscribes the conference listener, titles
     * the frame with the conference display name, and always shows the frame.
     */
    public ChatFrame(ChatModel chatModel)
    {
        m_chatModel = chatModel;
        STSession session = chatModel.getSession();
        
        //get the services & resources
        m_resService = (ResourceLoaderService) session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
        m_resourceFile = m_resService.getBundle("properties/chatui");

        m_minimumSize = new Dimension(m_resourceFile.getInt("FRM_SEND_WIDTH"), m_resourceFile.getInt("FRM_SEND_HEIGHT"));

        m_ChatUIComp = (ChatUI) session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
        m_commService = (CommunityService) session.getCompApi("com.pelrara.sametime.community.STBase");
        m_fileTransferService = (FileTransferUI) session.getCompApi("com.pelrara.sametime.filetransferui.FileTransferUIComp");

        createListeners();

        m_frameState = CONF_MODE;
        this.m_chatPanel = new ChatPanel( this.m_chatModel );
        this.m_chatPanel.addChatEditListener( m_chatEditListenerImpl );
        this.m_chatModel.addConfModelListener( m_confModelListenerImpl );

        init(chatModel.getConfInfo().getDisplayName());	

        this.m_chatModel.addChatModelListener( m_chatModelListenerImpl );
 
        this.setTextModifier();
        this.setVisible( true );
    }

    void windowDeactivated(WindowEvent event)
    {
        m_isActivated = false;
    }

    /**
     * Unregisters the remembered chat area listener, asks the model to close the chat, and ends
     * the blinker thread. The frame does not hide itself here.
     */
    protected void closeChat()
    {
        if ( m_chatAreaListener != null )
        {
            m_chatPanel.removeChatAreaListener( m_chatAreaListener );
        }

        m_chatModel.closeChat();

        m_blinker.terminateThread();
    }

    /**
     * Shortcuts for the send state only: Escape, send, and close. There is no invite or focus-text
     * key.
     */
    private KeyHandler createKeyHandlerForSend() {
		Vector keyActions = new Vector();
		
		keyActions.addElement(new KeyAction(KeyEvent.VK_ESCAPE) {
			public void executeKeyMethod() {
				closeChat();
			}
		});
		
		keyActions.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_BTN_SEND"))) {
			public void executeKeyMethod() {
				m_chatPanel.sendAllText();
				m_chatPanel.requestFocus();
			}
		});
		
		keyActions.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_BTN_CLOSE"))) {
			public void executeKeyMethod() {
				closeChat();
			}
		});
		
		return new KeyHandler(keyActions);
    }

    /**
     * Before init finishes, the request is only stored in m_showView. After init, a show makes the
     * panel visible, attaches a key handler once, and in the send state keeps Send disabled until
     * the send field has content.
     */
    public void setVisible(boolean visible)
    {
        /*
         * The window is only shown once initialization is complete;
         * until then the requested state is kept in m_showView.
         */
        if (m_initialized)
        {
            if (m_chatPanel != null) {
                m_chatPanel.setVisible(visible);
            }

            // The first show packs to natural size, positions the frame using that size, and then
            // reshapes it to build menus and apply the final size.
            if (!m_reshaped) 
            {
                // pack() to achieve the proper size
                this.pack();
		setPosition(); // after the pack
                // reshape the frame
                reshapeFrame();
            }

            // Add the keyListeners
            if(!m_keyListenerAdded)
            {
                if (m_frameState == SEND_MODE) {
                        m_keyHandler = createKeyHandlerForSend();
                }
                else {
                        m_keyHandler = createKeyHandler();
                }
                AccessibilityHelpers.addKeyListenerToSubComponents(this, m_keyHandler);
            }
            // Set even when a state switch already attached a handler, so a later show never adds
            // a second one.
            m_keyListenerAdded = true;

            // Example: in the send state with an empty field, Send is disabled; typing fires
            // contentChanged with getIsEmpty false, which enables it.
            if ( m_frameState == SEND_MODE )
            {
                m_btnSend.setEnabled( false );
            }

            if( !m_sendFieldListenerAdded && m_chatPanel.getChatSendField() != null )
            {
                m_sendFieldListenerAdded = true;
                m_chatPanel.getChatSendField().addSendFieldListener( 
                new ChatSendFieldAdapter() { 
                    public void contentChanged( ChatSendFieldEvent event ) 
                    {
                        // The adapter checks the state when each event fires, so it leaves the
                        // buttons alone once the frame has left the send state.
                        if ( m_frameState == SEND_MODE )
                        {
                            m_btnSend.setEnabled( !event.getIsEmpty() );
                        }
                    }
                    } );
            }

            super.setVisible(visible);
        } else {
            m_showView = visible;
        }

        // Hiding always discards a pending invite dialog.
        if( visible == false && m_inviteDialog != null )
        {
            m_inviteDialog.dispose();
            m_inviteDialog = null;
        }

        if ( visible == false )
        {
            // A null check is needed because a hide can arrive before init has created the
            // blinker.
            if (m_blinker != null) m_blinker.terminateThread();
            
            // After init, m_showView changes only here, so dispose runs only when a show was
            // requested before init finished. Resetting m_showView makes this happen once.
            if ( m_showView != visible )
            {
                m_showView = visible;
                this.dispose();
            }
        }
    }

    /**
     * The factory supplies the text modifier for this frame; both constructors call this after
     * init.
     */
    public void setTextModifier()
    {
        DefaultChatFactory chatFactory = (DefaultChatFactory)(m_ChatUIComp.getChatFactory());
        m_chatPanel.setTextModifier(chatFactory.getTextModifier(this));
    }

    /**
     * Shows a hidden frame first, then raises it and moves focus to the chat panel.
     */
    public void toFront()
    {
        Debug.println(3, "Chat Frame To Front " + this.getTitle());
        if ( !isVisible() ) {
            setVisible(true);
        }
        super.toFront();
        requestFocus();
    }

    /**
     * In the one-to-one states a mobile status shows the mobile icon first; an external partner
     * without mobile status shows the external icon. Every other case returns an empty Panel so
     * the West slot is still filled. The panel is built once in init, so the icon does not follow
     * later status changes.
     */
    private Panel createUserTypeIconPanel()
    {
        STUserStatus partnerStatus = m_chatModel.getPartnerStatus();

        Image userImage;
        if ( m_frameState == SEND_MODE || m_frameState == IM_MODE ) {
            STUser partner = m_chatModel.getPartner();
            boolean externalUser = partner.isExternalUser();
            if ( partnerStatus != null && partnerStatus.isStatus(STUserStatus.ST_USER_STATUS_MOBILE) ) {
                userImage = m_resService.getImage("images/mobile.gif");
                return new ImagePanel( userImage, Label.LEFT, Label.CENTER );
            }
            else {
                if ( externalUser ) {
                        userImage = m_resService.getImage("images/external.gif");
                        return new ImagePanel( userImage, Label.LEFT, Label.CENTER );
                }
            }
        }

        return new Panel();
    }

    /**
     * A chat request with exactly one selected user opens a one-to-one chat instead of a meeting.
     * Otherwise the selection is queried again with an STBoolean flag, a meeting starts only if
     * that query returns users, and an alert follows when the flag was set. Example: an audio
     * request whose second query returns two users and sets the flag starts a meeting with those
     * two and shows the audio alert.
     */
    private void launchMeeting(MeetingTypes meetingType)
    {
        STUser[] selectedUsers = m_chatPanel.getSelectedUsers();

        if ( meetingType.equals(MeetingTypes.ST_CHAT_MEETING) &&
	     selectedUsers.length == 1 )
        {
            m_ChatUIComp.create1On1ChatById(selectedUsers[0]);
        }
        else
        {
	  STBoolean hasNonStUserInList = new STBoolean(false);

	  selectedUsers =  m_chatPanel.getSelectedUsers(true, hasNonStUserInList);
	
	  if (selectedUsers.length > 0)
	    m_ChatUIComp.createMeeting(meetingType, "", "", true, selectedUsers);

	  /*
	   * If a non-ST user was in the original list of selected users, 
	   * a message must be displayed to the users that a meeting cannot be 
	   * started for this meeting type and non-ST list of users.
	   */
	  if (hasNonStUserInList.getValue() == true) {
	    // Chat keeps this default key, and so does any type without its own branch below.
	    String messageKey = "NON_ST_USERS_IN_CHAT";
			
	    if (meetingType.equals(MeetingTypes.ST_AUDIOBRIDGE_MEETING)) {
	      messageKey = "NON_ST_USERS_IN_AUDIOBRIDGE_MEETING";
	    }
	    else if (meetingType.equals(MeetingTypes.ST_VIDEO_MEETING)) { 
	      messageKey = "NON_ST_USERS_IN_VIDEO_MEETING";
	    }
	    else if (meetingType.equals(MeetingTypes.ST_AUDIO_MEETING)) {
	      messageKey = "NON_ST_USERS_IN_AUDIO_MEETING";
	    }				
	    else if (meetingType.equals(MeetingTypes.ST_COLLABORATION_MEETING)) {
	      messageKey = "NON_ST_USERS_IN_COLLABORATION_MEETING";
	    }				
	    else if (meetingType.equals(MeetingTypes.ST_SHARE_MEETING)) {
	      messageKey = "NON_ST_USERS_IN_APPSHARE_MEETING";
	    }
						
	    Image alertImg = ImageResources.getInstance().getImage("images/alert.gif");

	    UbqDialog dialog = new UbqDialog(getMainFrame(),
					     m_resourceFile.getString("SAMETIME_TITLE"), 
					     m_resourceFile.formatStringArray(messageKey),
					     m_resourceFile.formatStringArray("BTN_LBL_OK"));
	    dialog.setImage(alertImg);
	    dialog.setVisible(true);
	  }			
        }
    }

    /**
     * Assumes all four items exist; setMenu calls it only after creating them.
     */
    private void disableEditMenuItems() {
       m_miCut.setEnabled( false );
       m_miCopy.setEnabled( false );
       m_miPaste.setEnabled( false );
       m_miClearAll.setEnabled( false );
    }

    /**
     * If the flag reports any such user, only the alert is shown and nothing is sent. Otherwise a
     * file is sent only when exactly one user is selected; zero or several do nothing.
     */
    protected void createFileTransfer()
    {
        STBoolean hasNonStUserInList = new STBoolean(false);
        STUser[] selectedUsers = m_chatPanel.getSelectedUsers(true, hasNonStUserInList);

        /*
         * If a non-ST user was in the original list of selected users,
         * a message must be displayed to the users that file transfer is not supported.
         */
        if (hasNonStUserInList.getValue() == true)
        {
            Image alertImg = ImageResources.getInstance().getImage("images/alert.gif");
            UbqDialog dialog = new UbqDialog(getMainFrame(),
                    m_resourceFile.getString("SAMETIME_TITLE"),
                    m_resourceFile.formatStringArray("NON_ST_USERS_IN_CHAT"),
                    m_resourceFile.formatStringArray("BTN_LBL_OK"));
            dialog.setImage(alertImg);
            dialog.setVisible(true);
            return;
        }
        if (selectedUsers.length == 1)
        {
           m_fileTransferService.sendFile(selectedUsers[0]);
        }
    }

    /**
     * The send state or an external partner gets two buttons, Send and Close; every other case
     * gets Send, Invite and Close. Close always takes the last index. Buttons are looked up by
     * label, so the labels must differ. Example: IM with an internal partner gives three labels
     * with Close at index 2.
     */
    private void setButtons()
    {
        m_buttonsPanel.removeAll();

        int numberOfButtons = 3;

        if ( m_frameState == SEND_MODE || isExternalUser() ) {
            numberOfButtons = 2;
        }

        String[] buttons = new String[numberOfButtons];

        // layout buttons from left to right
        buttons[0] = m_resourceFile.getString("BTN_LBL_SEND");

        if ( m_frameState != SEND_MODE && !isExternalUser() ) {
          buttons[1] = m_resourceFile.getString("BTN_LBL_INVITE");
        }
        
        String closeBtnStr = ( m_frameState == CONF_MODE ) ? "BTN_LBL_CLOSE_CONF" : "BTN_LBL_CLOSE";

        buttons[buttons.length - 1] = m_resourceFile.getString(closeBtnStr);

        m_buttonsPanel.setButtons(buttons, m_actionListenerImpl, ButtonsPanel.RIGHT);

        m_btnSend = m_buttonsPanel.getButton(buttons[0]);
        // Newly created buttons take the stored enable state from enableSendMessage.
        m_btnSend.setEnabled( m_isEnable );

        if( m_frameState != SEND_MODE && !isExternalUser() ) {
            m_btnInvite = m_buttonsPanel.getButton(buttons[1]);
            m_btnInvite.setEnabled( m_isEnable );
        }

        m_btnClose = m_buttonsPanel.getButton(buttons[buttons.length - 1]);
    }

    /**
     * Each side is raised to the minimum independently. Example: a raw 500x200 with a 400x300
     * minimum becomes 500x300. A new Dimension is returned.
     */
    public Dimension getPreferredSize()
    {
        Dimension dim = super.getPreferredSize();

        if (dim.width < m_minimumSize.width) {
            dim.width = m_minimumSize.width;
        }

        if (dim.height < m_minimumSize.height) {
            dim.height = m_minimumSize.height;
        }

        return new Dimension(dim);
    }

    /**
     * The factory places the frame; setVisible calls this right after pack so the packed size is
     * known.
     */
    protected void setPosition() {        
      m_ChatUIComp.getChatFactory().position(this);
    }

   /**
    * Must run before the constructors register these objects with the panel and the model.
    */
   private void createListeners()
    {
        m_inviteDialogListenerImpl = new InviteDialogListenerImpl();
        m_chatModelListenerImpl = new ChatModelListenerImpl();
        m_imModelListenerImpl = new ImModelListenerImpl();
        m_confModelListenerImpl = new ConfModelListenerImpl();
        m_actionListenerImpl = new ActionListenerImpl();
        m_chatEditListenerImpl = new ChatEditListenerImpl();
    }

    /**
     * Titles the frame, then lays it out with an optional factory panel at North, the chat panel
     * at Center, and a South composite. That composite holds an optional factory panel, the
     * buttons row with the user-type icon and another optional factory panel, and the status bar.
     * It finishes by adding the window listener and blinker, marking the frame initialized,
     * replaying any pending show, and disabling sending when the model's view is disabled.
     */
    private void init(String title)
    {	
        
        if( m_frameState == SEND_MODE )
        {
            this.setTitle(m_resourceFile.getString("SEND_TITLE"));
        }
        else
        {
            this.setFrameTitle(title);
        }

        DefaultChatFactory chatFactory = (DefaultChatFactory)(m_ChatUIComp.getChatFactory());
 
        if ( StaticProps.m_bUnixOS ) {
          this.setBackground(Color.lightGray);
        }
        else {
          this.setBackground(SystemColor.control);
        }

        this.setLayout(new BorderLayout(0, 4));

        Panel panelNorth = chatFactory.getCustomizedPanels( 1, this );
        if( panelNorth != null )
        {
            this.add("North", panelNorth);
        }
        this.add("Center", m_chatPanel );

        Panel panelButtons = new Panel(new BorderLayout(0,4));
        m_buttonsPanel = new ButtonsPanel();
        Panel userTypeIconPanel = this.createUserTypeIconPanel();

        panelButtons.add( "Center", m_buttonsPanel );
        panelButtons.add( "West", userTypeIconPanel );

        Panel panelCenter = new Panel(new BorderLayout(0,4));
        Panel panelSouth = chatFactory.getCustomizedPanels( 3, this );
        panelCenter.add("North", panelButtons);    // row of buttons
        if( panelSouth != null )
            panelCenter.add("South", panelSouth);

        Panel panelSouthComposite = new Panel(new BorderLayout(0,4));
        Panel panelWest = chatFactory.getCustomizedPanels( 2, this );
        if( panelWest != null )
            panelSouthComposite.add("North", panelWest);
        panelSouthComposite.add("Center", panelCenter);

        this.createStatusBar();
        panelSouthComposite.add("South", m_statusbar);

        this.add("South", panelSouthComposite );

        this.createWindowListener();
        // The blinker is created before m_initialized is set, so messageReceived, which returns
        // until then, never finds it null.
        m_blinker = new Blinker(this, m_resourceFile.getString("BLINKING_MESSAGE"));

        // Setting this before replaying the stored request lets setVisible take its real path.
        m_initialized = true;
        if( m_showView ) {
            this.setVisible(true);
        }

        if( !m_chatModel.isViewEnabled() ) {
            this.enableSendMessage(false);
        }

        m_statusbar.setStatus("");
    }

    void responseCleared( STUser user )
    {
        if (m_statusbar != null)
        {
            m_statusbar.setStatus("");
        }
    }

    /**
     * Only the chat meeting type is handled; any other type is dropped after the reference is
     * cleared. In conference mode the invitees join the existing conference; otherwise the model
     * switches to a conference using the given title, encryption level, invitees and welcome text.
     */
    void inviteDlgSendClicked(Dialog dialog, String meetingTitle, String welcomeMsg,
    STUser[] inviteesArray, EncLevel encryptionLevel, Vector activities)
    {
        m_inviteDialog = null;
        MeetingTypes meetingType = ChatConstants.getMeetingType(activities);
        
        if( meetingType.equals(MeetingTypes.ST_CHAT_MEETING) )
        {
            if( m_chatModel.isInConfMode() )
            {
                m_chatModel.inviteToConference( inviteesArray, welcomeMsg );
            }
            else
            {
                m_chatModel.switchToConference(m_chatModel.getSession(), meetingTitle, encryptionLevel, inviteesArray, welcomeMsg);
            }
        }
    }

    void userLeft(STUser user) {
        if (m_statusbar != null)
        {
            String userName = user.getDisplayName();
            String userStr = m_resourceFile.formatString("USER_LEFT", userName);
            m_statusbar.setStatus(userStr);
        }
    }

    /**
     * Shared by every button and menu item; all of them are routed through the frame's
     * actionPerformed.
     */
    class ActionListenerImpl implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            ChatFrame.this.actionPerformed(event);
        }
    }

    /**
     * Forwards the dialog's cancel and send callbacks; both clear m_inviteDialog on the frame.
     */
    class InviteDialogListenerImpl implements InviteDialogListener
    {
        public void inviteDialogCanceled(Dialog dlg)
        {
            ChatFrame.this.inviteDialogCanceled(dlg);
        }
        public void inviteDlgSendClicked(Dialog dialog, String meetingTitle, String welcomeMsg,
                    STUser[] inviteesArray, EncLevel encryptionLevel, Vector activities)
        {
            ChatFrame.this.inviteDlgSendClicked(dialog, meetingTitle, welcomeMsg, inviteesArray, encryptionLevel, activities);
        }
    }

    /**
     * Only the switch to conference is acted on; switchToMeeting returns without doing anything.
     */
    class ChatModelListenerImpl implements ChatModelListener {
       public void switchToConference() {
	 ChatFrame.this.switchToConference();
       }

       public void switchToMeeting(MeetingInfo meetingInfo) {
	 return;
       }

    }

    /**
     * Subscribed by the one-to-one constructor and removed in switchToConference. sendFailed is
     * ignored.
     */
    class ImModelListenerImpl implements ImModelListener
    {
        public void setVisible(boolean visible)
        {
            ChatFrame.this.setVisible(visible);
        }

        public void toFront()
        {
            ChatFrame.this.toFront();
        }

        public void encryptionModeChanged( boolean enc ) {
            ChatFrame.this.encryptionModeChanged( enc );
        }

        public void messageReceived(ChatMessage message)
        {
            ChatFrame.this.messageReceived(message);
        }

        public void responseStarted( STUser user )
        {
            ChatFrame.this.responseStarted(user);
        }

        public void sendFailed( int dropReason )
        {
        }

        public void enableSendMessage( boolean enable )
        {
            ChatFrame.this.enableSendMessage( enable );
        }

        public void responseCleared( STUser user )
        {
            ChatFrame.this.responseCleared(user);
        }
    }

    /**
     * Subscribed in the conference state; it adds tool, user entered and left, and
     * invitation-declined events. switchToMeeting and sendFailed do nothing.
     */
    class ConfModelListenerImpl implements ConfModelListener
    {
        public void setVisible(boolean visible)
        {
            ChatFrame.this.setVisible(visible);
        }

        public void toFront()
        {
            ChatFrame.this.toFront();
        }

        public void switchToMeeting( MeetingInfo meetingInfo )
        {
        }

        public void encryptionModeChanged( boolean enc ) {
            ChatFrame.this.encryptionModeChanged( enc );
        }

        public void messageReceived( ChatMessage message )
        {
            ChatFrame.this.messageReceived( message );
        }

        public void responseStarted( STUser user )
        {
            ChatFrame.this.responseStarted( user );
        }

        public void toolsEnabled( ServerAttributes info )
        {
            ChatFrame.this.toolsEnabled( info );
        }

        public void sendFailed( int dropReason )
        {
        }

        public void enableSendMessage( boolean enable )
        {
            ChatFrame.this.enableSendMessage( enable );
        }

        public void responseCleared( STUser user )
        {
            ChatFrame.this.responseCleared(user);
        }

        public void userEntered( STUser user )
        {
            ChatFrame.this.userEntered( user );
        }

        public void invitationDeclined( STUser user, int reason )
        {
            ChatFrame.this.invitationDeclined( user, reason );
        }

        public void userLeft( STUser user )
        {
            ChatFrame.this.userLeft( user );
        }
    }

    /**
     * Relays the panel's clipboard state to the Edit menu items.
     */
    class ChatEditListenerImpl implements ChatEditListener
    {
        public void editStatusChanged( ChatEditEvent event )
        {
            ChatFrame.this.editStatusChanged( event );
        }
    }
}
