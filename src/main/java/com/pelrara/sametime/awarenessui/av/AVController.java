/*
 * Drives the awareness list's popup menu for starting audiobridge, audio, video, share and
 * collaboration meetings with the selected people, and for the add-to-list and nickname actions.
 * The constructor registers the meeting-related attribute keys with the awareness service and
 * watches the logged-in server through a watch list, so server attribute changes and removals
 * reach attrChanged and attrRemoved and flip the capability flags. enablePopupItems reads those
 * flags each time the popup opens to decide which items to add and enable. actionPerformed maps
 * the chosen item's label back to createMeeting, the tools dialog or the add-to-list listener.
 * Logging in adds the server to the watch list; logging out clears the audio, audiobridge, video
 * and meeting flags and resets the watch list.
 */
package com.pelrara.sametime.awarenessui.av;

import com.pelrara.sametime.awareness.AttributeAdapter;
import com.pelrara.sametime.awareness.AttributeEvent;
import com.pelrara.sametime.awareness.AwarenessConstants;
import com.pelrara.sametime.awareness.AwarenessService;
import com.pelrara.sametime.awareness.WatchList;
import com.pelrara.sametime.awarenessui.AwarenessModel;
import com.pelrara.sametime.awarenessui.AwarenessNode;
import com.pelrara.sametime.awarenessui.ChatController;
import com.pelrara.sametime.chatui.AddToListListener;
import com.pelrara.sametime.chatui.ChatFactory;
import com.pelrara.sametime.chatui.ChatUI;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.Login;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.types.STBoolean;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObjectImpl;
import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.ImageResources;
import com.pelrara.sametime.core.util.StaticProps;
import com.pelrara.sametime.guiutils.misc.UbqDialog;

import java.awt.Image;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is responsible of all the AVController requirements in the Sametime Awareness List.
 *
 * @hidden
 */
public class AVController extends ChatController {

    /**
     * These items are built in createMenuItems and are null before it runs; actionPerformed
     * recognises them by comparing the event's command with the same resource labels they were
     * created with.
     */
    protected MenuItem m_audioBridge;   /** the 'Launch Audiobridge Meeting' menu item */
    protected MenuItem m_audio;         /** the 'Launch Audio Meeting' menu item */
    protected MenuItem m_video;         /** the 'Launch Video Meeting' menu item */
    protected MenuItem m_share;         /** the 'Launch Share Meeting' menu item */
    protected MenuItem m_collaborate;   /** the 'Launch Collaboration Meeting' menu item */
    protected MenuItem m_availableTools;/** the 'Available Tools' menu item */

    /**
     * Each flag is set true by attrChanged when the watched server reports the matching key and
     * false by attrRemoved; enablePopupItems adds a meeting item only when its flag and
     * m_meetingEnabled are both true.
     */
    protected boolean  m_audioBridgeEnabled = false; /** indicate if the audiobridge menu item should be displayed */
    protected boolean  m_audioEnabled       = false; /** indicate if the audio menu item should be displayed */
    protected boolean  m_shareEnabled       = false; /** indicate if the share menu item should be displayed */
    protected boolean  m_videoEnabled       = false; /** indicate if the video menu item should be displayed */
    protected boolean  m_meetingEnabled     = false; /** indicate if the meeting menu items should be displayed */

    protected boolean  m_appShareEnabled    = false; /** indicate if app share is enabled */
    protected boolean  m_wbEnabled          = false; /** indicate if whiteboard is enabled */


    /**
     * Created in the constructor; holds the server object added by addServerToWatchList, and its
     * attribute listener feeds attrChanged and attrRemoved.
     */
    WatchList m_watchList;   /**List of watched objects */


    /**
     * Both items join the popup only when the chat factory currently supplies an add-to-list
     * listener.
     */
    private MenuItem      m_addToList;    /** menu item for adding to the list */
    private MenuItem      m_editNickname; /** menu item for editing a nickname */

    /** Used to get the components modes (STMessaging, AwarenessList, ...)*/
    private ChatFactory   m_factory;

    /** common service of the sametime api, used for the login object. */
    private CommunityService m_comm;

    /**
     * Hands the selected users to whichever add-to-list listener the factory returns at this
     * moment; with no listener the request is dropped without any message.
     */
    protected void handleAddToList(STUser[] users) {
      AddToListListener listener = m_factory.getAddToListListener();
      if(listener != null) listener.addToList(users);
    }

    /**
     * Clears the flags before emptying the watch list, so the popup stops offering meetings until
     * the server reports its attributes again after a later login; the app share and whiteboard
     * flags are left as they are.
     */
    protected void loggedOut(LoginEvent e) {
        m_audioBridgeEnabled = false;
        m_audioEnabled = false;
        m_videoEnabled = false;
        m_meetingEnabled = false;

        m_watchList.reset();

        super.loggedOut(e);
    }

    /**
     * The parent handles the event first. Each attribute in the event is matched against the six
     * capability keys and sets at most one flag; keys that match none are ignored, and nothing
     * here ever sets a flag false.
     */
    protected void attrChanged(AttributeEvent e) {
        super.attrChanged(e);

        STExtendedAttribute attr[] = e.getAttributeList();

        for (int i = 0; i < attr.length; i++) {
            if (attr[i].getKey() == AwarenessConstants.AUDIOBRIDGE_ENABLED) {
                m_audioBridgeEnabled = true;
            }
            else
            if (attr[i].getKey() == AwarenessConstants.AUDIO_ENABLED) {
                m_audioEnabled = true;
            }
            else
            if (attr[i].getKey() == AwarenessConstants.VIDEO_ENABLED) {
                m_videoEnabled = true;
            }
            else
            if (attr[i].getKey() == AwarenessConstants.MEETING_SERVICES_ENABLED) {
                m_meetingEnabled = true;
            }
            else
            if (attr[i].getKey() == AwarenessConstants.APPSHARE_ENABLED) {
                m_appShareEnabled = true;
            }
            else
            if (attr[i].getKey() == AwarenessConstants.WB_ENABLED) {
                m_wbEnabled = true;
            }
        }
    }

    /**
     * Unlike attrChanged, a removal event carries a single key, read through getAttributeKey, and
     * clears only the flag for that key.
     */
    protected void attrRemoved(AttributeEvent e) {
        super.attrRemoved(e);

        if (e.getAttributeKey() == AwarenessConstants.AUDIOBRIDGE_ENABLED) {
            m_audioBridgeEnabled = false;
        }
        else
        if (e.getAttributeKey() == AwarenessConstants.AUDIO_ENABLED) {
            m_audioEnabled = false;
        }
        else
        if (e.getAttributeKey() == AwarenessConstants.VIDEO_ENABLED) {
            m_videoEnabled = false;
        }
        else
        if (e.getAttributeKey() == AwarenessConstants.MEETING_SERVICES_ENABLED) {
            m_meetingEnabled = false;
        }
        else
        if (e.getAttributeKey() == AwarenessConstants.APPSHARE_ENABLED) {
            m_appShareEnabled = false;
        }
        else
        if (e.getAttributeKey() == AwarenessConstants.WB_ENABLED) {
            m_wbEnabled = false;
        }

    }

     /**
     * Constructor
     *
     * @param model - the awareness model this controller works on
     */
    public AVController(final AwarenessModel model) {
        super(model);

        // Adds the meeting-related keys to the service's attribute filter; every key that
        // attrChanged and attrRemoved test for is in this list.
        AwarenessService awarenessService = (AwarenessService)
            model.getSession().getCompApi("com.pelrara.sametime.awareness.AwarenessComp");

        // audio, video, meeting, app share, whiteboard and audiobridge attributes
        awarenessService.addToAttrFilter(new int[] {AwarenessConstants.AUDIO_ENABLED,
                                                    AwarenessConstants.VIDEO_ENABLED,
                                                    AwarenessConstants.MEETING_SERVICES_ENABLED,
                                                    AwarenessConstants.APPSHARE_ENABLED,
                                                    AwarenessConstants.WB_ENABLED,
                                                    AwarenessConstants.APPSHARE_ENABLED,
                                                    AwarenessConstants.WB_ENABLED,
                                                    AwarenessConstants.AUDIOBRIDGE_ENABLED});

        // The watch list's listener forwards to this controller's overridden handlers, so the
        // server's attribute updates drive the capability flags.
        m_watchList = awarenessService.createWatchList();

        // An adapter is used so only the two attribute callbacks need overriding; both call
        // through AVController.this to reach the outer methods rather than the adapter's own.
        m_watchList.addAttrListener(new AttributeAdapter() {
            public void attrChanged(AttributeEvent e) {
                AVController.this.attrChanged(e);
            }

            public void attrRemoved(AttributeEvent e) {
                AVController.this.attrRemoved(e);
            }
        });

        m_comm = (CommunityService)model.getSession().getCompApi("com.pelrara.sametime.community.STBase");
        // Covers a controller created after login: the server is watched at once here, while
        // loggedIn handles a login that happens later.
        if (m_comm.isLoggedIn())
            addServerToWatchList();

        /**
         * Take into account if the share is enabled
         */
        m_chat = (ChatUI) model.getSession().getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
        // Share counts as enabled only when both app share and whiteboard are available in the
        // chat component.
        m_shareEnabled = m_chat.isAppShareEnabled() && m_chat.isWhiteBoardEnabled();
        // The factory is read once here; the add-to-list and nickname actions ask it for its
        // current listener each time they run.
        m_factory  = m_chat.getChatFactory();
    }

    /**
     * Invites the users resolved from the selected nodes, with a subject built from the logged-in
     * user's name and a localized invitation text. The STBoolean is an out-parameter of
     * getUsersFromNodes; its value is read afterwards to decide whether the warning dialog below
     * is shown.
     */
    protected void createMeeting(MeetingTypes type) {
        String userName = m_commService.getLogin().getMyUserInstance().getName();
        String text = m_resource.getString("PLEASE_JOIN_THIS_MEETING");
        String subject = m_resource.formatString("'S_MEETING", userName);

        STBoolean b = new STBoolean(false);
        STUser[] objs = m_model.getUsersFromNodes(m_selectedNodes, true, b);

        // With an empty result no meeting is created, but the warning can still appear if the flag
        // was set.
        if(objs.length > 0){
            m_chat.createMeeting(type, subject, text, true, objs);
        }

        // in the case non sametime users were found
        if(b.getValue()){
          // Audio is the fallback key: audio meetings and any type not matched below keep it. For
          // example ST_VIDEO_MEETING picks the video key, while ST_AUDIO_MEETING falls through
          // every test and keeps this one.
          String key = "NON_ST_USERS_IN_AUDIO_MEETING";

          // choose the correct key accordingly to the meeting type
          if(type.equals(MeetingTypes.ST_AUDIOBRIDGE_MEETING))
            key="NON_ST_USERS_IN_AUDIOBRIDGE_MEETING";
          else
            if(type.equals(MeetingTypes.ST_VIDEO_MEETING))
              key="NON_ST_USERS_IN_VIDEO_MEETING";
            else
              if(type.equals(MeetingTypes.ST_COLLABORATION_MEETING))
                key="NON_ST_USERS_IN_COLLABORATION_MEETING";
              else
                if(type.equals(MeetingTypes.ST_SHARE_MEETING))
                  key="NON_ST_USERS_IN_APPSHARE_MEETING";

          Image img = ImageResources.getInstance().getImage("images/alert.gif");

          // A single-button OK dialog, shown after any meeting request has already been sent.
          UbqDialog dialog = new UbqDialog(
            getMainFrame(),
            m_resource.getString("SAMETIME_TITLE"),
            m_resource.formatStringArray(key),
            m_resource.formatStringArray("BTN_LBL_OK")
          );

          dialog.setImage(img);
          dialog.setVisible(true);
        }
    }

    /**
     * The server is added to the watch list before the parent handles the login.
     */
    protected void loggedIn(LoginEvent e) {
        addServerToWatchList();
        super.loggedIn(e);
    }

    /**
     * Compares the command with the same resource labels that createMenuItems used for the items,
     * so both sides read the bundle for their text; any command that matches none goes to the
     * parent.
     */
    protected void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd == m_resource.getString("MENU_AUDIOBRIDGE"))
            createMeeting(MeetingTypes.ST_AUDIOBRIDGE_MEETING);
        else
        if (cmd == m_resource.getString("MENU_AUDIO"))
            createMeeting(MeetingTypes.ST_AUDIO_MEETING);
        else
        if (cmd == m_resource.getString("MENU_VIDEO"))
            createMeeting(MeetingTypes.ST_VIDEO_MEETING);
        else
        if (cmd == m_resource.getString("MENU_SHARE"))
            createMeeting(MeetingTypes.ST_SHARE_MEETING);
        else
        if (cmd == m_resource.getString("MENU_COLLABORATE"))
            createMeeting(MeetingTypes.ST_COLLABORATION_MEETING);
        else
        if (cmd == m_resource.getString("AVAILABLE_TOOLS"))
            displayAvailableTools();
        else
        if(cmd == m_resource.getString("MENU_ADD_TO_LIST"))
          handleAddToList(m_model.getUsersFromNodes(m_selectedNodes));
        else
          if(cmd == m_resource.getString("MENU_EDIT"))
            handleEditNickname(m_model.getUsersFromNodes(m_selectedNodes));
          else
          super.actionPerformed(e);
    }

    /**
     * With an empty community name the login's server object is watched as it is; otherwise a new
     * STServer is built whose id pairs the server's id string with the community name, keeping the
     * server's name and description.
     */
    private void addServerToWatchList() {
        Login login = m_comm.getLogin();
        STObjectImpl server = login.getServer();
        String instanceId = login.getMyUserInstance().getCommunityName();
        if (instanceId.equals("")) {
            m_watchList.addItem(server);
        }
        else {
            STServer instServer = new STServer(new STId(server.getId().getId(), instanceId), server.getName(), server.getDesc());
            m_watchList.addItem(instServer);
        }
    }

    /**
     * Treats the version int as the major number in the upper 16 bits and the minor in the lower
     * 16, and accepts 30.25 or higher. For example (30 << 16) | 25 gives major 30, minor 25 and
     * returns true; (30 << 16) | 24 returns false; a major of 31 or more returns true whatever the
     * minor.
     */
    protected boolean isWatsonServer(STSession session) {
        CommunityService comm = (CommunityService)session.getCompApi("com.pelrara.sametime.community.STBase");
        int serverVer = comm.getLogin().getServerVersion();
        short major = (short)(serverVer >> 16);
        short minor = (short)(serverVer & 0x0000FFFF);
        return (major > 30 || (major == 30 && minor >= 25));
    }

    /**
     * Initialise the menu labels
     */
    protected void createMenuItems() {
        // The items are built here once; enablePopupItems only attaches them to the popup, so
        // these labels are also the command strings actionPerformed matches against.
        super.createMenuItems();

        m_audioBridge   = new MenuItem(m_resource.getString("MENU_AUDIOBRIDGE"));
        m_audio         = new MenuItem(m_resource.getString("MENU_AUDIO"));
        m_video         = new MenuItem(m_resource.getString("MENU_VIDEO"));
        m_share         = new MenuItem(m_resource.getString("MENU_SHARE"));
        m_collaborate   = new MenuItem(m_resource.getString("MENU_COLLABORATE"));
        m_availableTools = new MenuItem(m_resource.getString("AVAILABLE_TOOLS"));

        m_addToList      = new MenuItem(m_resource.getString("MENU_ADD_TO_LIST"));
        m_editNickname   = new MenuItem(m_resource.getString("MENU_EDIT"));

    }

    /**
     * Edit a nickname
     * @param  users          the selected users; the first one is edited
     */
    protected void handleEditNickname(STUser[] users){
      AddToListListener listener = m_factory.getAddToListListener();

      if(listener != null)
        listener.editNickname(users[0]);
    }



    /**
     * Enables popup menu items removes any items that aren't meant to be shown
     * for a list of aware objects.
     * This method is called by popup menu when it is
     * invoked (before it is displayed).
     *
     * @param nodes - list of AwarenessNode
     */
    protected void enablePopupItems(Vector nodes) {
        boolean oneOrMoreUsersHaveOnlineStatus = false;
        boolean userIsNotExternal=false;

        // The popup is rebuilt from scratch on every opening, so items come and go as the flags
        // change; the message item is always first.
        m_popup.removeAll();
        m_popup.add(m_message);

        // The phone call item appears only when a phone service id is known, and is enabled
        // whenever any node is selected.
        if(m_phoneServiceId!=null)
        {
          m_popup.add(m_startPhoneCall);
          m_startPhoneCall.setEnabled(nodes.size()>0);
        }

        /** STAnnouncements**/
         if(m_announcementEnabled)
           m_popup.add(m_announcement);

        // Each meeting item needs m_meetingEnabled as well as its own condition; share asks the
        // chat component whether app share or whiteboard is available, and collaborate needs audio
        // or video.
        if (m_audioBridgeEnabled && m_meetingEnabled)
          m_popup.add(m_audioBridge);
        if (m_audioEnabled && m_meetingEnabled)
          m_popup.add(m_audio);
        if (m_videoEnabled && m_meetingEnabled)
          m_popup.add(m_video);
        if ((m_chat.isAppShareEnabled() || m_chat.isWhiteBoardEnabled()) && m_meetingEnabled)
          m_popup.add(m_share);
        if (m_meetingEnabled && (m_videoEnabled || m_audioEnabled))
          m_popup.add(m_collaborate);

        /** File Transfer component **/
        if (m_fileTransferEnabled){
          m_popup.addSeparator();
          m_popup.add(m_fileTransfer);
        }

        // The tools item follows the same audio-or-video rule as the collaborate item.
        if (m_meetingEnabled && (m_videoEnabled || m_audioEnabled)) {
          m_popup.addSeparator();
          m_popup.add(m_availableTools);
        }
        /** Add To List component **/
        if(m_factory.getAddToListListener() != null){
          m_popup.addSeparator();
          m_popup.add(m_editNickname);
          m_popup.add(m_addToList);
        }

        // Stops at the first online node; with an empty vector the flag stays false and everything
        // that depends on it is disabled.
        Enumeration enumAObjects = nodes.elements();
        while(enumAObjects.hasMoreElements() && !oneOrMoreUsersHaveOnlineStatus){
            AwarenessNode node = (AwarenessNode) enumAObjects.nextElement();
            if (node.isOnline()){
                oneOrMoreUsersHaveOnlineStatus = true;
                break;
            }
        }

        // Every messaging and meeting item, including any not added to the popup this time, is
        // enabled only when some selected node is online and messaging is enabled.
        m_message.setEnabled(oneOrMoreUsersHaveOnlineStatus && m_messageEnabled);
        m_announcement.setEnabled(oneOrMoreUsersHaveOnlineStatus && m_messageEnabled);
        m_audioBridge.setEnabled(oneOrMoreUsersHaveOnlineStatus && m_messageEnabled);
        m_audio.setEnabled(oneOrMoreUsersHaveOnlineStatus && m_messageEnabled);
        m_video.setEnabled(oneOrMoreUsersHaveOnlineStatus && m_messageEnabled);
        m_share.setEnabled(oneOrMoreUsersHaveOnlineStatus && m_messageEnabled);
        m_collaborate.setEnabled(oneOrMoreUsersHaveOnlineStatus && m_messageEnabled);
        m_availableTools.setEnabled(oneOrMoreUsersHaveOnlineStatus && m_messageEnabled);
        m_remove.setEnabled(m_deleteEnabled);

        // File transfer is allowed only for exactly one selected node that is online and whose
        // key, cast to STUser, is not external; with zero or several nodes it stays disabled.
        if(nodes.size()==1)
        {
          AwarenessNode node   = (AwarenessNode)nodes.elementAt(0);
          userIsNotExternal    = node.isOnline() && (!((STUser)node.getKey()).isExternalUser());
        }

        // audio and video are disabled on Unix OSs
        if(StaticProps.m_bUnixOS){
          m_audio.setEnabled(false);
          m_video.setEnabled(false);
        }

        m_fileTransfer.setEnabled(userIsNotExternal);
    }

    /**
     * Collects the users from the selected nodes and opens a new ToolsDialog listing their
     * capabilities; each call builds its own dialog.
     */
    protected void displayAvailableTools() {
        STBoolean b = new STBoolean(false);
        STUser[] users = m_model.getUsersFromNodes(m_selectedNodes, true, b);

        if (b.getValue()) {
        }
        ToolsDialog toolsDialog = new ToolsDialog(m_model.getSession(), users);
        toolsDialog.setVisible(true);
    }
}
