/*
 * Static helpers behind the awareness tree controller that read and change the shared STTreeModel:
 * removal of selected nodes, open/closed group state, and counts or checks of online children.
 * m_model and m_resource are static and set by the STTreeController constructor, so every method
 * here depends on that constructor having run. Removal groups the selected users by parent group,
 * removes each bucket, then removes selected groups, and finally warns when public-group users
 * were in the selection.
 */
package com.pelrara.sametime.awarenessui.tree;

import com.pelrara.sametime.awareness.STWatchedUser;
import com.pelrara.sametime.awarenessui.AwarenessNode;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.ImageResources;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.guiutils.tree.ModelNode;
import com.pelrara.sametime.guiutils.tree.TreeNode;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.Frame;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class STTreeControllerUtil {

    /**
     * Shared by all callers; holds whatever the most recent controller assigned.
     */
    static STTreeModel m_model;
    static STBundle m_resource;

    static final void removeSelectedNodes(Vector nodes) {
        // remove the users from the Model, by going over their parents

        boolean publicUserContained = false;
        boolean regularUsersContained = false;
        Hashtable groupedUsers = new Hashtable();
        STTreeGroup g;

        for (Enumeration e = nodes.elements(); e.hasMoreElements(); ) {
            AwarenessNode n = (AwarenessNode) e.nextElement();

            // Group nodes are skipped here and removed afterwards through getSelectedGroups.
            if (m_model.isGroup(n)) { // group
                continue;
            }
            else { // regular user node
                g = (STTreeGroup) n.getParent().getKey();
                // Members of public groups are never removed; they only trigger the alert shown at
                // the end.
                if (g instanceof STPublicGroup) { // public user
                    publicUserContained = true;
                    continue;
                }
            }

            // local or private user
            Vector v = (Vector) groupedUsers.get(g);
            // Buckets users by parent group; e.g. A and B in local group L plus C in private group
            // P give {L:[A,B], P:[C]} and two removeUsers calls.
            if (v == null) {
                v = new Vector();
            }

            regularUsersContained = true;
            v.addElement(n);
            groupedUsers.put(g, v);
        } // for

        // now go over groupedUsers
        for (Enumeration e = groupedUsers.keys(); e.hasMoreElements(); ) {
            g = (STTreeGroup) e.nextElement();

            Vector u = (Vector) groupedUsers.get(g);
            STUser[] users_a = m_model.getUsersFromNodes(u);
            STWatchedUser[] watchedUsers_a = new STWatchedUser[users_a.length];

            for (int i = 0; i < users_a.length; i++) {
                // Assumes each user in these groups is an STWatchedUser.
                watchedUsers_a[i] = (STWatchedUser) users_a[i];
            }

            m_model.removeUsers(watchedUsers_a, g);
        }

        // Selected groups are removed only after their individually selected users.
        STTreeGroup[] groups = m_model.getSelectedGroups(nodes);
        m_model.removeGroups(groups, true);

        // if public user contained, alert

        if (publicUserContained) {

            String strKey = "REMOVE_PUBLIC_USERS";
            // Picks the message: only public users selected gives REMOVE_PUBLIC_USERS, and a mix
            // with removable users gives REMOVE_PUBLIC_USERS_ALSO.
            if (regularUsersContained) {
                strKey = "REMOVE_PUBLIC_USERS_ALSO";
            }

            Image alertImage = ImageResources.getInstance().getImage("images/alert.gif");
            UbqDialog dialog = new UbqDialog(getMainFrame(),
                                             m_resource.getString("SAMETIME_TITLE"),
                                             m_resource.formatStringArray(strKey),
                                             m_resource.formatStringArray("BTN_LBL_OK"));

            dialog.setImage(alertImage);
            dialog.setVisible(true);
        }
    }

    static final int numOfOnlineUsersInGroup(AwarenessNode group_key) {
        int onlineUsers = 0;
        AwarenessNode childs[] = m_model.getChilds(group_key);
        // A group with no child array counts as having zero online users.
        if (childs == null) {
            return 0;
        }
        for (int i = 0; i < childs.length; i++) {
            if (childs[i].isOnline()) {
                onlineUsers++;
            }
        }
        return onlineUsers;
    }

    static final void nodeCollapsed(TreeNode node) {
        ModelNode n = (ModelNode) node;
        if (m_model.isGroup(n)) { // group
            m_model.changeGroupState(false, n);
        }
    }

    static Frame getMainFrame() {
        // Uses the session's "mainFrame" property as the dialog owner and falls back to a new,
        // unshown Frame when it is absent.
        Frame frame = (Frame) m_model.getSession().getSessionProperty("mainFrame");

        if (frame == null) {
            return new Frame();
        }
        else {
            return frame;
        }
    }

    static final void nodeExpanded(TreeNode node) {
        ModelNode n = (ModelNode) node;
        if (m_model.isGroup(n)) { // group
            m_model.changeGroupState(true, n);
        }
    }

    static final int numOfOnlineExternalUsersInGroup(AwarenessNode group_key) {
        int onlineUsers = 0;
        AwarenessNode childs[] = m_model.getChilds(group_key);
        if (childs == null) {
            return 0;
        }
        for (int i = 0; i < childs.length; i++) {
            // Counts children that are both online and external; each child key must be an STUser.
            if (childs[i].isOnline() && ( (STUser) childs[i].getKey()).isExternalUser()) {
                onlineUsers++;
            }
        }
        return onlineUsers;
    }

    static final void deletePressed(Vector nodes, boolean deleteEnabled) {
        if (deleteEnabled) {
            removeSelectedNodes(nodes);
        }
    }

    /**
     * Returns true at the first online child, false when there are none or no child array.
     */
    static final boolean doesGroupContainOnlineUsers(AwarenessNode n) {
        boolean msg_on = false;

        AwarenessNode[] users = m_model.getChilds(n);
        if (users == null) {
            return false;
        }
        for (int i = 0; i < users.length; i++) {
            if (users[i].isOnline()) {
                msg_on = true;
                break;
            }
        }

        return msg_on;
    }

}
