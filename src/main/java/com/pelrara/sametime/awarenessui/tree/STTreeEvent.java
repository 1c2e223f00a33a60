/*
 * An awareness-view event extended with group data for the tree view, using six group event types
 * alongside the user event types of the base class. Each constructor accepts only particular event
 * types, checked with Debug.stAssert, and stores the affected groups in m_groups. User events and
 * single-group events keep their group as a one-element array. The old name is set only by the
 * rename constructor and the open flag only by the status-change constructor, so getName and
 * getOpen return null or false for other events.
 */
package com.pelrara.sametime.awarenessui.tree;

import com.pelrara.sametime.awarenessui.AwarenessViewEvent;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;

public class STTreeEvent
    extends AwarenessViewEvent {

    public static final int GROUPS_ADDED = 20;
    public static final int ADD_GROUP_FAILED = 21;
    public static final int GROUPS_REMOVED = 22;
    public static final int GROUP_RENAMED = 23;
    public static final int RENAME_GROUP_FAILED = 24;
    public static final int GROUPS_STATUS_CHANGED = 25;

    private STTreeGroup[] m_groups;
    private boolean m_open;
    private String m_name;

    public boolean getOpen() {
        return m_open;
    }

    /**
     * Failure events pass the failure status on to the base class.
     */
    public STTreeEvent(int eventType, Object source, STTreeGroup[] groups,
                       int status) {
        super(eventType, source, status);

        Debug.stAssert(eventType == ADD_GROUP_FAILED ||
                       eventType == RENAME_GROUP_FAILED);

        m_groups = groups;
    }

    public STTreeEvent(int eventType, Object source, STTreeGroup[] groups) {
        super(eventType, source, 0);

        Debug.stAssert(eventType == GROUPS_ADDED ||
                       eventType == GROUPS_REMOVED);

        m_groups = groups;
    }

    /**
     * The new group is stored as the sole element of m_groups, and the previous name is kept for
     * getName.
     */
    public STTreeEvent(int eventType, Object source, STTreeGroup newGroup,
                       String oldName) {
        super(eventType, source, 0);

        Debug.stAssert(eventType == GROUP_RENAMED);

        m_groups = new STTreeGroup[1];
        m_groups[0] = newGroup;

        m_name = oldName;
    }

    /**
     * Records whether the group is now open, readable through getOpen.
     */
    public STTreeEvent(int eventType, Object source, STTreeGroup theGroup,
                       boolean open) {
        super(eventType, source, 0);

        Debug.stAssert(eventType == GROUPS_STATUS_CHANGED);

        m_groups = new STTreeGroup[1];
        m_groups[0] = theGroup;

        m_open = open;
    }

    /**
     * A failed user add keeps the target parent group as the event's only group.
     */
    public STTreeEvent(int eventType, Object source, STUser[] theUsers,
                       int status, STTreeGroup parent) {
        super(eventType, source, theUsers, status);

        Debug.stAssert(eventType == ADD_USER_FAILED);

        m_groups = new STTreeGroup[1];
        m_groups[0] = parent;
    }

    public STTreeEvent(int eventType, Object source, STUser[] theUsers,
                       STTreeGroup parent) {
        super(eventType, source, theUsers);

        Debug.stAssert( (eventType == USERS_ADDED) ||
                       (eventType == USERS_REMOVED) ||
                       (eventType == STATUS_CHANGED) ||
                       (eventType == SELECTION_CHANGED));

        m_groups = new STTreeGroup[1];
        m_groups[0] = parent;
    }

    public String getName() {
        return m_name;
    }

    /**
     * Returns the first stored group, or null when no array was given.
     */
    public STTreeGroup getGroup() {
        STTreeGroup group = null;
        if (m_groups != null) {
            group = m_groups[0];
        }
        return group;
    }

    public STTreeGroup[] getGroups() {
        return m_groups;
    }
}
