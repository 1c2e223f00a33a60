/*
 * A tree-mode awareness view whose group and user operations cast the model to STTreeModel and
 * delegate to it, so those calls assume an STTreeModel. The constructors build or accept that
 * model, pass it to AwarenessView in TreeView.TREE_MODE, and install an STTreeController.
 * processAwarenessViewEvent sends STTreeEvents by id to registered STTreeEventListeners and leaves
 * other events to the base view. Selection queries read the selected nodes from the inner tree
 * view and let the model turn them into groups or users.
 */
package com.pelrara.sametime.awarenessui.tree;

import com.pelrara.sametime.awareness.STWatchedUser;
import com.pelrara.sametime.awarenessui.AwarenessModel;
import com.pelrara.sametime.awarenessui.AwarenessView;
import com.pelrara.sametime.awarenessui.AwarenessViewEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.tree.TreeView;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

public class STTree extends AwarenessView
{
    public void addSTTreeEventListener(STTreeEventListener listener)
    {
        addAwarenessViewListener(listener);
    }

    /**
     * Type codes for getGroups, which passes them unchanged to the model to choose which groups to
     * return.
     */
    public static final int GROUPS_TYPE_ALL = 0;

    public static final int GROUPS_TYPE_PERSONAL = 1;

    public static final int GROUPS_TYPE_SAMETIME_PUBLIC = 2;

    /**
     * When the inner tree view exists it takes the focus; otherwise the focus falls back to the
     * base component.
     */
    public void requestFocus()
    {
        if (m_treeView != null)
        {
            m_treeView.requestFocus();
        }
        else
        {
            super.requestFocus();
        }
    }

    /**
     * Events that are not STTreeEvent instances go entirely to the base class. An STTreeEvent is
     * delivered to every listener in m_stListeners, in vector order, through the method matching
     * its id. An id that matches no case is ignored.
     */
    public void processAwarenessViewEvent(AwarenessViewEvent event)
    {
        if (!(event instanceof STTreeEvent))
        {
            super.processAwarenessViewEvent(event);
            return;
        }

        Vector list = m_stListeners;
        int id = event.getId();

        Enumeration eList = list.elements();
        while (eList.hasMoreElements())
        {
            STTreeEventListener listener = (STTreeEventListener) eList.nextElement();
            switch (id)
            {
            // Base-view ids carried by an STTreeEvent are delivered as well, to the listener
            // methods that take a plain AwarenessViewEvent.
            case AwarenessViewEvent.USERS_ADDED:
                listener.usersAdded(event);
                break;

            case AwarenessViewEvent.USERS_REMOVED:
                listener.usersRemoved(event);
                break;

            case AwarenessViewEvent.STATUS_CHANGED:
                listener.statusChanged(event);
                break;

            case STTreeEvent.GROUPS_ADDED:
                listener.groupsAdded((STTreeEvent) event);
                break;

            case STTreeEvent.GROUPS_REMOVED:
                listener.groupsRemoved((STTreeEvent) event);
                break;

            case STTreeEvent.ADD_GROUP_FAILED:
                listener.addGroupFailed((STTreeEvent) event);
                break;

            case AwarenessViewEvent.ADD_USER_FAILED:
                listener.addUserFailed(event);
                break;

            case STTreeEvent.GROUPS_STATUS_CHANGED:
                listener.groupsStatusChanged((STTreeEvent) event);
                break;

            case STTreeEvent.GROUP_RENAMED:
                listener.groupRenamed((STTreeEvent) event);
                break;

            case STTreeEvent.RENAME_GROUP_FAILED:
                listener.renameGroupFailed((STTreeEvent) event);
                break;
            }
        }
        return;
    }

    public STTree(STSession session)
    {
        this(session, false);
    }

    public STTree(STSession session, boolean showMeetingStatus)
    {
        this(new STTreeModel(session), showMeetingStatus);
    }

    /**
     * Any model given here must be an STTreeModel for the group methods to work, because they cast
     * it. The STTreeController installed below is built on the same model.
     */
    public STTree(AwarenessModel model, boolean showMeetingStatus)
    {
        super(model, TreeView.TREE_MODE, showMeetingStatus);

        m_controller = new STTreeController(model);
        setController(m_controller);
    }

    public STTreeGroup[] getSelectedGroups()
    {
        // The raw selected tree nodes are passed to the model, which turns them into tree groups.
        Vector treeNodes = m_treeView.getSelectedNodes();
        return ((STTreeModel) getModel()).getSelectedGroups(treeNodes);
    }

    public void removeGroups(STTreeGroup[] groups)
    {
        ((STTreeModel) getModel()).removeGroups(groups, true);
    }

    public STUser[] getUsersInGroup(STTreeGroup group)
    {
        return ((STTreeModel) getModel()).getUsersInGroup(group);
    }

    public void renameGroup(STTreeGroup group, String groupName)
    {
        ((STTreeModel) getModel()).renameGroup(group, groupName);
    }

    public STWatchedUser[] getSelectedUsers()
    {
        // Reads the same tree-view selection as getSelectedGroups, so a mixed selection can be
        // split into users here and groups there.
        return ((STTreeModel) getModel()).getSelectedUsers(this.getSelectedNodes());
    }

    public void addGroups(STTreeGroup[] newGroups)
    {
        ((STTreeModel) getModel()).addGroups(newGroups);
    }

    public void removeUsers(STWatchedUser[] users, STTreeGroup group)
    {
        ((STTreeModel) getModel()).removeUsers(users, group);
    }

    public void removeSTTreeEventListener(STTreeEventListener listener)
    {
        removeAwarenessViewListener(listener);
    }

    public Vector getSelectedNodes()
    {
        return m_treeView.getSelectedNodes();
    }

    public void addUsers(STUser[] users, STTreeGroup group)
    {
        ((STTreeModel) getModel()).addUsers(users, group);
    }

    public STTreeGroup[] getGroups(int type)
    {
        return ((STTreeModel) getModel()).getGroups(type);
    }

    /**
     * Returns null for every point, so this view supplies no tooltip text.
     */
    public String getToolTipText(Point p)
    {
        return null;
    }
}
