/*
 * Handles user actions on the awareness tree: it rebuilds the right-click popup for the current
 * selection, opens one-on-one or conference chats, starts file transfers and announcements, and
 * removes, expands or collapses nodes. Most tree-model work goes to STTreeControllerUtil, whose
 * static model and resource bundle are filled in by the constructor, so a controller must be
 * constructed before any of those helpers run. Chat goes through the inherited m_chat, while
 * announcements and file transfer are fetched from the session as component APIs looked up by
 * class name and cast to the expected interface.
 */
package com.pelrara.sametime.awarenessui.tree;

import com.pelrara.sametime.announcementui.AnnouncementUI;
import com.pelrara.sametime.awareness.STWatchedUser;
import com.pelrara.sametime.awarenessui.AwarenessModel;
import com.pelrara.sametime.awarenessui.AwarenessNode;
import com.pelrara.sametime.awarenessui.AwarenessViewController;
import com.pelrara.sametime.core.types.STBoolean;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.ImageResources;
import com.pelrara.sametime.filetransferui.FileTransferUI;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.guiutils.tree.ModelNode;
import com.pelrara.sametime.guiutils.tree.TreeNode;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

public class STTreeController
    extends AwarenessViewController

{
    /**
     * remove the users from the Model, by going over their parents
     *
     * @param nodes Vector
     */
    public void removeSelectedNodes(Vector nodes) {
        // Unlike deletePressed, this path does not check m_deleteEnabled, so callers reach the
        // model removal directly.
        STTreeControllerUtil.removeSelectedNodes(nodes);
    }

    /**
     * This method is called when node is being collapsed.
     *
     * @param node TreeNode
     */
    protected void handleNodeCollapsed(TreeNode node) {
        // Only group nodes change state; the model records the group as closed, and user nodes are
        // ignored.
        STTreeControllerUtil.nodeCollapsed(node);
    }

    /**
     * CTOR.
     *
     * @param model AwarenessModel
     */
    public STTreeController(AwarenessModel model) {
        super(model);
        // The model must be an STTreeModel or the cast fails; the helper fields are static, so a
        // later controller replaces the model and bundle used by every earlier one.
        STTreeControllerUtil.m_model = (STTreeModel) model;
        STTreeControllerUtil.m_resource = m_resource;
    }

    /**
     * createAnnouncement
     *
     * @param nodes Vector
     */
    public void createAnnouncement(Vector nodes) {
        // Send an announcement to someone
        Vector v = new Vector();
        // Collects recipients from the selected groups first, then from individually selected
        // users, into one vector that skips duplicates.
        STTreeGroup[] selectedGroups = ( (STTreeModel)m_model).
            getSelectedGroups(nodes);
        for (int i = 0; i < selectedGroups.length; i++) {

            STTreeGroup group = selectedGroups[i];

            // Shortcut groups are passed on as the group object itself rather than being expanded
            // into their members.
            if (! (group.isShortcut())) {
                 // it's regular (public or local) group
                STUser[] users = ( (STTreeModel) m_model).getUsersInGroup(group);

                for (int j = 0; j < users.length; j++) {
                    // Assumes every member returned for a regular group is an STWatchedUser.
                    STUserStatus status = ( (STWatchedUser) users[j]).getStatus();
                    // A member is kept only when it is neither offline nor do-not-disturb, is not
                    // external, and is not already collected; e.g. user A online in a selected
                    // group and also selected alone is added once.
                    if (! (status.isStatus(STUserStatus.ST_USER_STATUS_OFFLINE) ||
                           status.isStatus(STUserStatus.ST_USER_STATUS_DND)) &&
                        ! (users[j].isExternalUser()) &&
                        ! (v.contains(users[j]))) {
                        v.addElement(users[j]);
                    }
                }
            }
            else {
                v.addElement(group);
            }
        }

        // now add singular users
        STWatchedUser[] selectedUsers = ( (STTreeModel) m_model).
            getSelectedUsers(nodes);
        for (int i = 0; i < selectedUsers.length; i++) {
            STUserStatus status = selectedUsers[i].getStatus();
            if (! (status.isStatus(STUserStatus.ST_USER_STATUS_OFFLINE) ||
                   status.isStatus(STUserStatus.ST_USER_STATUS_DND))
                && ! (selectedUsers[i].isExternalUser())
                && ! (v.contains(selectedUsers[i]))) {
                v.addElement(selectedUsers[i]);
            }
        }

        // The resulting array can mix users and shortcut groups, and it may be empty if nobody
        // qualified.
        STObject[] users = new STObject[v.size()];
        v.copyInto(users);

        AnnouncementUI announcementUI =
            (AnnouncementUI)
            m_model.getSession().getCompApi(
                "com.pelrara.sametime.announcementui.AnnouncementUIComp");
        announcementUI.sendAnnouncement(users);
    }

    /**
     * This method is called when node is being expanded.
     *
     * @param node TreeNode
     */
    protected void handleNodeExpanded(TreeNode node) {
        STTreeControllerUtil.nodeExpanded(node);
    }

    /**
     * Set Enabled/Disable for popup items,
     */
    protected void enablePopupItemsForNode(AwarenessNode node) {
        // The popup is rebuilt on every call, with the message item always first and the separator
        // and remove items appended only when deletion is allowed.
        m_popup.removeAll();
        m_popup.add(m_message);

        boolean msg_on = false;
        if (m_model.isGroup(node)) { // group node pressed

            if (m_deleteEnabled) {
                m_popup.add(m_separator);
                m_popup.add(m_remove);
            }

            // For a group, any online child enables messaging; external users are not filtered
            // here, unlike the multi-selection path.
            msg_on = STTreeControllerUtil.doesGroupContainOnlineUsers(node);
        }
        else { // "regular" user node pressed

            // If node is in private group,
            // you can remove it.
            if (node.getParent().getKey() instanceof STPrivateGroup) { // pvt group
                // A user node offers removal only when its parent's key is an STPrivateGroup.
                if (m_deleteEnabled) {
                    m_popup.add(m_separator);
                    m_popup.add(m_remove);
                }
            }

            msg_on = node.isOnline();
        }

        // The message item needs both an online target and the controller-wide m_messageEnabled
        // flag.
        m_message.setEnabled(msg_on && m_messageEnabled);
    }

    /**
     * Create message to user
     */
    public void createMessage(Vector nodes) {

        Vector users_v = getOnlineUsers(nodes);
        if (users_v == null) { // just checking
            return;
        }

        // A single online node opens a one-on-one chat directly, without the external-user
        // filtering applied to larger selections.
        if (users_v.size() == 1) { // 1 on 1

            STUser u = (STUser) ( (AwarenessNode) users_v.firstElement()).getKey();

            // open 1 on 1
            m_chat.create1On1ChatById(u);
            return;
        }

        // else open a conference
        if (users_v.size() > 1) { // open a conference

            // For several nodes the list is queried again through the overload that sets
            // alertContact; if only one user survives, a one-on-one opens instead of a conference,
            // and if none survive no chat opens but the alert may still show.
            STBoolean alertContact = new STBoolean(false);
            Vector online_st_users_v = getOnlineUsers(nodes, true, alertContact);
            if (online_st_users_v.size() == 1) { // 1 on 1

                STUser u = (STUser) ( (AwarenessNode) online_st_users_v.
                                     firstElement()).getKey();

                // open 1 on 1
                m_chat.create1On1ChatById(u);

            }
            else if (online_st_users_v.size() > 1) { // conference
                openConference(online_st_users_v);
            }
            // alert presence

            if (alertContact.getValue()) {
                // The alert dialog is shown only when getOnlineUsers set the flag.
                Image alertImage = ImageResources.getInstance().getImage("images/alert.gif");
                UbqDialog dialog = new UbqDialog(getMainFrame(),
                                                 m_resource.getString("SAMETIME_TITLE"),
                                                 m_resource.formatStringArray(
                    "NON_ST_USERS_IN_CHAT"),
                                                 m_resource.formatStringArray(
                    "BTN_LBL_OK"));

                dialog.setImage(alertImage);
                dialog.setVisible(true);
            }
        }
    }

    /**
     * Start a file transfer with the selected user
     */
    protected void createFileTransfer(Vector nodes) {
        // The transfer starts only when the filtered lookup yields exactly one user; any other
        // count does nothing and shows nothing.
        STBoolean alertContact = new STBoolean(false);

        Vector users_v = getOnlineUsers(nodes, true, alertContact);
        if (users_v.size() == 1) { // file transfer with one user

            STUser u = (STUser) ( (AwarenessNode) users_v.firstElement()).getKey();
            FileTransferUI ftUI = (FileTransferUI)
                m_model.getSession().getCompApi(
                "com.pelrara.sametime.filetransferui.FileTransferUIComp");
            ftUI.sendFile(u);
        }
    }

    /**
     * Phone calls are not supported by this view; does nothing.
     */
    protected void startPhoneCall(Vector nodes) {}

    /**
     * Set Enabled/Disable for popup items,
     * for multi selection.
     */
    protected void enablePopupItemsForNodes(Vector nodes) {
        // For multiple nodes, messaging is enabled by the first group with an online child or the
        // first online non-external user, after which the loop stops.
        m_popup.removeAll();
        m_popup.add(m_message);

        boolean msg_on = false;

        for (Enumeration e = nodes.elements(); e.hasMoreElements(); ) {

            AwarenessNode n = (AwarenessNode) e.nextElement();

            if (m_model.isGroup(n)) { // group node pressed
                if (STTreeControllerUtil.doesGroupContainOnlineUsers(n)) {
                    msg_on = true;
                    break;
                }
            }
            else { // "regular" user node pressed
                if (n.isOnline()) {
                    STUser u = (STUser) n.getKey();
                    if (! u.isExternalUser()) { // ST user
                        msg_on = true;
                        break;
                    }
                }
            }
        }

        m_message.setEnabled(msg_on && m_messageEnabled);

        // Remove is offered for any multi-selection when deletion is enabled, whatever kinds of
        // nodes are selected.
        if (m_deleteEnabled) {
            m_popup.add(m_separator);
            m_popup.add(m_remove);
        }
    }

    /**
     * Open a conference (IM) with the selected user(s)
     */
    private void openConference(Vector users_v) {

        // The conference title is formatted from the logged-in user's own name.
        String myName = m_commService.getLogin().getMyUserInstance().getName();
        String message = m_resource.getString("PLEASE_JOIN_THIS_CHAT");;
        String conferenceName = m_resource.formatString("'S_CONFERENCE", myName);

        // open Conference with all online users

        STBoolean alertContact = new STBoolean(false);
        // Converts the nodes to users with its own alertContact flag, independent of the one
        // createMessage uses.
        STUser[] users_a = m_model.getUsersFromNodes(users_v, true,
            alertContact);

        m_chat.createConferenceChat(conferenceName, message, true, users_a);

        // alert presence
        if (alertContact.getValue()) {
            Image alertImage = ImageResources.getInstance().getImage("images/alert.gif");
            UbqDialog dialog = new UbqDialog(getMainFrame(),
                                             m_resource.getString("SAMETIME_TITLE"),
                                             m_resource.formatStringArray(
                "NON_ST_USERS_IN_CHAT"),
                                             m_resource.formatStringArray(
                "BTN_LBL_OK"));

            dialog.setImage(alertImage);
            dialog.setVisible(true);
        }
    }

    /**
     * Open a message window
     */
    public void nodeDoubleClicked(TreeNode node) {
        // Double-clicking a group does nothing; a user node is wrapped as a one-element selection
        // and goes through createMessage.
        if (m_model.isGroup( (ModelNode) node)) { // group
            return;
        }

        Vector v = new Vector();
        v.addElement(node);

        createMessage(v);
    }

    /**
     * Delete Pressed by the user
     *
     * @param nodes Vector
     */
    public void deletePressed(Vector nodes) {
        // The helper performs the removal only when m_deleteEnabled is true.
        STTreeControllerUtil.deletePressed(nodes, m_deleteEnabled);
    }

    /**
     * Set popup's items Enable/Disable.
     * differs between groups nodes and others.
     * Before Showing
     *
     * @param nodes Vector The selected nodes
     */
    public void enablePopupItems(Vector nodes) {
        // Exactly one node gets the per-kind menu; any other count, including zero, takes the
        // multi-selection path, where an empty selection leaves messaging disabled.
        if (nodes.size() == 1) {
            enablePopupItemsForNode( (AwarenessNode) nodes.firstElement());
        }
        else {
            enablePopupItemsForNodes(nodes);
        }
    }
}
