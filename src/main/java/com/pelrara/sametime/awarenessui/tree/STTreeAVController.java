/*
 * Drives the popup menu and actions for the awareness tree. On each selection change,
 * handleSelectionChanged counts the online internal and external users among the selected users
 * and groups and recomputes the m_is...MenuEnabled flags. enablePopupItems then rebuilds the popup
 * from the feature switches and applies those flags, so the selection must be handled before the
 * popup opens. Announcement, meeting, message and tools actions turn the selected nodes into users
 * for the announcement component, the chat service or a ToolsDialog. Expand, collapse, delete and
 * remove go to STTreeControllerUtil, whose static model and resource the constructor fills.
 */
package com.pelrara.sametime.awarenessui.tree;

import com.pelrara.sametime.announcementui.AnnouncementUI;
import com.pelrara.sametime.awareness.STWatchedUser;
import com.pelrara.sametime.awarenessui.AwarenessModel;
import com.pelrara.sametime.awarenessui.AwarenessNode;
import com.pelrara.sametime.awarenessui.av.AVController;
import com.pelrara.sametime.awarenessui.av.ToolsDialog;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.types.STBoolean;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.ImageResources;
import com.pelrara.sametime.core.util.StaticProps;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.guiutils.tree.ModelNode;
import com.pelrara.sametime.guiutils.tree.TreeNode;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

public class STTreeAVController extends AVController
{

    /**
     * Menu flags for the current selection: handleSelectionChanged recomputes them and
     * enablePopupItems applies them. All start false, so nothing is enabled before the first
     * selection.
     */
    protected boolean m_isChatMenuEnabled = false;

    protected boolean m_isAnnouncementMenuEnabled = false;

    protected boolean m_isAudioBridgeMenuEnabled = false;

    protected boolean m_isAudioMenuEnabled = false;

    protected boolean m_isVideoMenuEnabled = false;

    protected boolean m_isShareMenuEnabled = false;

    protected boolean m_isCollaborateMenuEnabled = false;

    protected boolean m_isAvailableToolsMenuEnabled = false;

    protected boolean m_isFileTransferMenuEnabled = false;

    protected boolean m_isStartPhoneCallMenuEnabled = false;

    public void removeSelectedNodes(Vector treeNodes)
    {
        STTreeControllerUtil.removeSelectedNodes(treeNodes);
    }

    protected boolean onlineUser = false;

    /**
     * Clears every menu flag before the base logout handling, so a popup built after logout shows
     * all those items disabled.
     */
    protected void loggedOut(LoginEvent event)
    {
        m_isAudioBridgeMenuEnabled = false;
        m_isChatMenuEnabled = false;
        m_isAnnouncementMenuEnabled = false;
        m_isAudioMenuEnabled = false;
        m_isVideoMenuEnabled = false;
        m_isShareMenuEnabled = false;
        m_isCollaborateMenuEnabled = false;
        m_isAvailableToolsMenuEnabled = false;
        m_isFileTransferMenuEnabled = false;
        m_isStartPhoneCallMenuEnabled = false;
        super.loggedOut(event);
    }

    protected void handleNodeCollapsed(TreeNode targetNode)
    {
        STTreeControllerUtil.nodeCollapsed(targetNode);
    }

    protected void handleSelectionChanged(Vector treeNodes)
    {
        // Every flag is reset on each call, so nothing from the previous selection carries over;
        // only the counts below can turn flags back on.
        m_isChatMenuEnabled = false;
        m_isAnnouncementMenuEnabled = false;
        m_isAudioBridgeMenuEnabled = false;
        m_isAudioMenuEnabled = false;
        m_isVideoMenuEnabled = false;
        m_isShareMenuEnabled = false;
        m_isCollaborateMenuEnabled = false;
        m_isAvailableToolsMenuEnabled = false;
        m_isFileTransferMenuEnabled = false;
        m_isStartPhoneCallMenuEnabled = false;
        onlineUser = false;

        int onlineNumber = 0;
        int onlineExternalNumber = 0;

        Enumeration treeNodesEnum = treeNodes.elements();
        while (treeNodesEnum.hasMoreElements())
        {
            AwarenessNode treeNode = (AwarenessNode) treeNodesEnum.nextElement();
            // A group node adds its online and external counts from STTreeControllerUtil. It
            // enables the phone call only when a phone service is configured and the group has at
            // least one child node.
            if (m_model.isGroup(treeNode))
            {
                onlineNumber += STTreeControllerUtil.numOfOnlineUsersInGroup(treeNode);
                onlineExternalNumber += STTreeControllerUtil.numOfOnlineExternalUsersInGroup(treeNode);

                if (m_phoneServiceId != null)
                {
                    if (treeNode.getChilds().size() > 0)
                    {
                        m_isStartPhoneCallMenuEnabled = true;
                    }
                }
            }
            else
            {
                // A user node enables the phone call whenever a phone service is configured,
                // whether the user is online or not.
                if (m_phoneServiceId != null)
                {
                    m_isStartPhoneCallMenuEnabled = true;
                }

                if (treeNode.isOnline())
                {
                    onlineNumber += 1;

                    if (((STUser) treeNode.getKey()).isExternalUser())
                    {
                        onlineExternalNumber += 1;
                    }
                }
            }
        }

        // Example: three online user nodes, one of them external, give onlineNumber 3 and
        // onlineExternalNumber 1, so onlineInternalNumber is 2.
        int onlineInternalNumber = onlineNumber - onlineExternalNumber;

        // Chat, audio bridge, audio and video need at least one online internal user, or else
        // exactly one online external user. With internal 0 and external 2 they stay disabled;
        // with internal 1 and external 3 they are enabled.
        m_isChatMenuEnabled = m_messageEnabled
                && ((onlineInternalNumber > 0) || (onlineExternalNumber == 1));
        
        m_isAudioBridgeMenuEnabled = m_messageEnabled && m_meetingEnabled
                && ((onlineInternalNumber > 0) || (onlineExternalNumber == 1));

        m_isAudioMenuEnabled = m_messageEnabled && m_meetingEnabled
                && ((onlineInternalNumber > 0) || (onlineExternalNumber == 1));

        m_isVideoMenuEnabled = m_messageEnabled && m_meetingEnabled
                && ((onlineInternalNumber > 0) || (onlineExternalNumber == 1));

        // Announcement, share, collaborate and available tools need at least one online internal
        // user, so a selection of external users alone never enables them.
        m_isAnnouncementMenuEnabled = m_messageEnabled && (onlineInternalNumber > 0);

        m_isShareMenuEnabled = m_messageEnabled && m_meetingEnabled && (onlineInternalNumber > 0);

        m_isCollaborateMenuEnabled = m_messageEnabled && m_meetingEnabled
                && (onlineInternalNumber > 0);

        m_isAvailableToolsMenuEnabled = m_messageEnabled && m_meetingEnabled
                && (onlineInternalNumber > 0);

        // only allow to send file to single online internal user
        if (treeNodes.size() == 1)
        {
            // File transfer is enabled only when exactly one node is selected and it is an online,
            // non-external user rather than a group.
            AwarenessNode treeNode = (AwarenessNode) treeNodes.elementAt(0);
            if (!m_model.isGroup(treeNode) && treeNode.isOnline()
                    && !((STUser) treeNode.getKey()).isExternalUser())
            {
                m_isFileTransferMenuEnabled = true;
            }
        }

        // On Unix the audio, video and available-tools items are forced off after all the rules
        // above, overriding whatever they computed.
        if (StaticProps.m_bUnixOS)
        {
            m_isAudioMenuEnabled = false;
            m_isVideoMenuEnabled = false;
            m_isAvailableToolsMenuEnabled = false;
        }

    }

    public STTreeAVController(AwarenessModel model)
    {
        super(model);
        // STTreeControllerUtil holds the model and resource in static fields, so its helpers use
        // the values from the most recently constructed controller. This cast throws
        // ClassCastException unless the model is an STTreeModel.
        STTreeControllerUtil.m_model = (STTreeModel) model;
        STTreeControllerUtil.m_resource = m_resource;
    }

    protected void handleNodeExpanded(TreeNode justExpandedNode)
    {
        STTreeControllerUtil.nodeExpanded(justExpandedNode);
    }

    public void createAnnouncement(Vector treeNodes)
    {
        // can send an announcement to not only a single user
        // but also a group of users, if some node is user, get its user directly
        // if it's group, get all watched user of the group.
        // If the group is a shortcut, add the group itself

        java.util.Vector vRecipients = new Vector();

        // Groups are handled first. A non-shortcut group is expanded into its users, skipping
        // offline, DND and external ones, while a shortcut group is added as a single recipient
        // object.
        STTreeGroup[] groups = ((STTreeModel) m_model).getSelectedGroups(treeNodes);
        for (int i = 0; i < groups.length; i++)
        {
            STTreeGroup group = groups[i];

            if (!(group.isShortcut()))
            {
                STUser[] aUsers = ((STTreeModel) m_model).getUsersInGroup(group);

                for (int uiUser = 0; uiUser < aUsers.length; ++uiUser)
                {
                    // The cast assumes the model returns STWatchedUser instances as a group's
                    // users.
                    STUserStatus aStatus = ((STWatchedUser) aUsers[uiUser]).getStatus();

                    // skip offline (0) and pending (128) users and external users
                    if (aStatus.isStatus(STUserStatus.ST_USER_STATUS_OFFLINE)
                            || aStatus.isStatus(STUserStatus.ST_USER_STATUS_DND)
                            || aUsers[uiUser].isExternalUser())
                    {
                        continue;
                    }

                    // Vector.contains compares with equals, so a user who belongs to two selected
                    // groups is added only once.
                    if (!vRecipients.contains(aUsers[uiUser]))
                    {
                        vRecipients.addElement(aUsers[uiUser]);
                    }
                }

            }
            else
            {
                vRecipients.addElement(group);
            }
        }

        // Users selected directly pass the same status and external filter, and the contains check
        // below skips anyone already added from a group.
        STWatchedUser[] tempUsers = ((STTreeModel) m_model).getSelectedUsers(treeNodes);
        for (int uiUser = 0; uiUser < tempUsers.length; ++uiUser)
        {
            STUserStatus aStatus = tempUsers[uiUser].getStatus();

            if (aStatus.isStatus(STUserStatus.ST_USER_STATUS_OFFLINE)
                    || aStatus.isStatus(STUserStatus.ST_USER_STATUS_DND)
                    || tempUsers[uiUser].isExternalUser())
            {
                continue;
            }

            if (!vRecipients.contains(tempUsers[uiUser]))
                vRecipients.addElement(tempUsers[uiUser]);
        }

        // Recipients keep insertion order: expanded group members and shortcut groups first, then
        // directly selected users.
        STObject[] anObjects = new STObject[vRecipients.size()];
        vRecipients.copyInto(anObjects);

        // start Announcement
        ((AnnouncementUI) m_model.getSession().getCompApi("com.pelrara.sametime.announcementui.AnnouncementUIComp"))
                .sendAnnouncement(anObjects);
    }

    protected void createMeeting(MeetingTypes meetingType)
    {
        //
        // get the name of the local user for the meeting title
        //
        String sInitiator = "";
        sInitiator = m_commService.getLogin().getMyUserInstance().getName();

        String sGreetingText = m_resource.getString("PLEASE_JOIN_THIS_MEETING");

        String sMeetingTitle = m_resource.formatString("'S_MEETING", sInitiator);

        // The online users are recounted from m_selectedNodes when the meeting is created,
        // separately from the flags computed in handleSelectionChanged.
        Vector vec = this.getOnlineUsers(m_selectedNodes);
        int onlineNum = 0;
        int onlineExternalNum = 0;
        Enumeration e = vec.elements();
        while (e.hasMoreElements())
        {
            AwarenessNode node = (AwarenessNode) e.nextElement();
            if (node.isOnline())
            {
                onlineNum += 1;
                if (((STUser) node.getKey()).isExternalUser())
                {
                    onlineExternalNum += 1;
                }
            }
        }

        int onlineInternalNum = onlineNum - onlineExternalNum;

        boolean successAddMeeting = true;
        boolean showPopup = false;
        String errorId = "";
        Vector inviteeNodes = null;

        // Check to see if it's OK to create meeting
        if (meetingType.equals(MeetingTypes.ST_VIDEO_MEETING)
                || meetingType.equals(MeetingTypes.ST_AUDIO_MEETING))
        {
            // With any online internal user, invitees come from getOnlineUsers(vec, true,
            // isNotSTUser); if that flag comes back true, the popup is shown but the meeting still
            // starts. With no internal users, a single external user is invited alone. Any other
            // count, for example two external users, cancels the meeting and shows the popup.
            if (onlineInternalNum > 0)
            {
                STBoolean isNotSTUser = new STBoolean(false);
                inviteeNodes = this.getOnlineUsers(vec, true, isNotSTUser);
                if (isNotSTUser.getValue())
                {
                    showPopup = true;
                }
            }
            else
            {
                if (onlineExternalNum == 1)
                {
                    inviteeNodes = vec;
                }
                else
                {
                    // alert to select exactly one external user
                    successAddMeeting = false;
                    showPopup = true;
                }
            }

            // The error id is set in both outcomes, so the same message serves as the warning and
            // as the refusal.
            if (meetingType.equals(MeetingTypes.ST_VIDEO_MEETING))
            {
                errorId = "NON_ST_USERS_IN_VIDEO_MEETING";
            }
            else
            {
                errorId = "NON_ST_USERS_IN_AUDIO_MEETING";
            }
        }

        // Audio bridge follows the same rules as audio and video, with its own message. Because of
        // the else-if below, collaboration and share are checked only when the type is not audio
        // bridge.
        if (meetingType.equals(MeetingTypes.ST_AUDIOBRIDGE_MEETING))
        {
            if (onlineInternalNum > 0)
            {
                STBoolean isNotSTUser = new STBoolean(false);
                inviteeNodes = this.getOnlineUsers(vec, true, isNotSTUser);
                if (isNotSTUser.getValue())
                {
                    showPopup = true;
                }
            }
            else
            {
                if (onlineExternalNum == 1)
                {
                    inviteeNodes = vec;
                }
                else
                {
                    successAddMeeting = false;
                    showPopup = true;
                }
            }

            errorId = "NON_ST_USERS_IN_AUDIOBRIDGE_MEETING";
        }
        else if (meetingType.equals(MeetingTypes.ST_COLLABORATION_MEETING)
                || (meetingType.equals(MeetingTypes.ST_SHARE_MEETING)))
        {
            // Collaboration and share always proceed with the filtered invitees. The popup and its
            // message are set only when the isNotSTUser flag comes back true.
            STBoolean isNotSTUser = new STBoolean(false);
            inviteeNodes = this.getOnlineUsers(vec, true, isNotSTUser);
            if (isNotSTUser.getValue())
            {
                showPopup = true;

                if (meetingType.equals(MeetingTypes.ST_COLLABORATION_MEETING))
                {
                    errorId = "NON_ST_USERS_IN_COLLABORATION_MEETING";
                }
                else
                {
                    errorId = "NON_ST_USERS_IN_APPSHARE_MEETING";
                }
            }
        }

        // Invitee nodes are unwrapped in order to their STUser keys before being handed to the
        // chat service.
        if (successAddMeeting)
        {
            // Each element of inviteeNodes is an AwarenessNode whose key is an STUser.
            STUser user_v[] = new STUser[inviteeNodes.size()];
            for (int i = 0; i < inviteeNodes.size(); i++)
                user_v[i] = (STUser) ((AwarenessNode) inviteeNodes.elementAt(i)).getKey();

            m_chat.createMeeting(meetingType, sMeetingTitle, sGreetingText, true, user_v);
        }

        // The popup is shown after any meeting request, so for a warning the meeting has already
        // been requested when the dialog appears.
        if (showPopup)
        {
            ImageResources imagetracker = ImageResources.getInstance();
            Image image = imagetracker.getImage("images/alert.gif");
            UbqDialog dialog = new UbqDialog(getMainFrame(), m_resource
                    .getString("SAMETIME_TITLE"), m_resource.formatStringArray(errorId),
                    m_resource.formatStringArray("BTN_LBL_OK"));
            dialog.setImage(image);
            dialog.setVisible(true);
        }
    }

    /**
     * A null user is ignored rather than passed to the chat service.
     */
    public void createMessage(STUser user)
    {
        if (user == null)
        {
            return;
        }
        m_chat.create1On1ChatById(user);
    }

    /**
     * Double-clicking a group does nothing. A user node is wrapped in a one-element vector and
     * passed to the vector-based createMessage, not the STUser overload above.
     */
    public void nodeDoubleClicked(TreeNode nodeClicked)
    {
        if (m_model.isGroup((ModelNode) nodeClicked))
        {
            return;
        }

        java.util.Vector treeNodes = new Vector();
        treeNodes.addElement(nodeClicked);

        createMessage(treeNodes);
    }

    public void deletePressed(Vector treeNodes)
    {
        // m_deleteEnabled is passed along, and STTreeControllerUtil makes the decision with it.
        STTreeControllerUtil.deletePressed(treeNodes, m_deleteEnabled);
    }

    protected void enablePopupItems(Vector treeNodes)
    {
        // The popup is rebuilt from scratch each time: the feature switches decide which items
        // appear, and the flags from the last handleSelectionChanged decide which are enabled.
        m_popup.removeAll();

        if (m_messageEnabled)
        {
            m_popup.add(m_message);
        }

        // The phone call item's enabled state is set only here, because it is the only item added
        // conditionally and enabled in the same step.
        if (m_phoneServiceId != null)
        {
            m_popup.add(m_startPhoneCall);
            m_startPhoneCall.setEnabled(m_isStartPhoneCallMenuEnabled);
        }

        if (m_announcementEnabled)
        {
            m_popup.add(m_announcement);
        }

        if (m_audioBridgeEnabled && m_meetingEnabled)
        {
            m_popup.add(m_audioBridge);
        }

        if (m_audioEnabled && m_meetingEnabled)
        {
            m_popup.add(m_audio);
        }

        if (m_videoEnabled && m_meetingEnabled)
        {
            m_popup.add(m_video);
        }

        // Share appears when either app sharing or whiteboard is available, provided meetings are
        // enabled.
        if ((m_chat.isAppShareEnabled() || m_chat.isWhiteBoardEnabled()) && m_meetingEnabled)
        {
            m_popup.add(m_share);
        }

        // Collaborate, and the available-tools entry below, both need meetings plus audio or
        // video.
        if (m_meetingEnabled && (m_videoEnabled || m_audioEnabled))
        {
            m_popup.add(m_collaborate);
        }

        if (m_fileTransferEnabled)
        {
            m_popup.addSeparator();
            m_popup.add(m_fileTransfer);
        }

        if (m_meetingEnabled && (m_videoEnabled || m_audioEnabled))
        {
            m_popup.addSeparator();
            m_popup.add(m_availableTools);
        }

        // Enabled states are applied to all these items, including any left out of the popup
        // above.
        m_message.setEnabled(m_isChatMenuEnabled);
        m_announcement.setEnabled(m_isAnnouncementMenuEnabled);
        m_audioBridge.setEnabled(m_isAudioBridgeMenuEnabled);
        m_audio.setEnabled(m_isAudioMenuEnabled);
        m_video.setEnabled(m_isVideoMenuEnabled);
        m_share.setEnabled(m_isShareMenuEnabled);
        m_collaborate.setEnabled(m_isCollaborateMenuEnabled);
        m_availableTools.setEnabled(m_isAvailableToolsMenuEnabled);
        m_fileTransfer.setEnabled(m_isFileTransferMenuEnabled);
    }

    protected void displayAvailableTools()
    {
        // The tools dialog receives the online users of the current selection, filtered by
        // getOnlineUsers and unwrapped to their STUser keys.
        STBoolean isNotSTUser = new STBoolean(false);
        Vector vec = this.getOnlineUsers(m_selectedNodes, true, isNotSTUser);
        if (isNotSTUser.getValue())
        {
        }
        STUser user_v[] = new STUser[vec.size()];
        for (int i = 0; i < vec.size(); i++)
            user_v[i] = (STUser) ((AwarenessNode) vec.elementAt(i)).getKey();
        (new ToolsDialog(m_model.getSession(), user_v)).setVisible(true);
    }

}
