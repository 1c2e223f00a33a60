package com.pelrara.sametime.awarenessui.tree;

import com.pelrara.sametime.awarenessui.AwarenessViewListener;

/**
 * One callback for each group event type in STTreeEvent. Read the groups with getGroup or
 * getGroups, the old name with getName, and the open state with getOpen.
 */
public interface STTreeEventListener
    extends AwarenessViewListener

{

    /**
     * @param e is a STTreeEvent holding the removed groups.
     */
    void groupsRemoved(STTreeEvent e);

    /**
     * @param e is a STTreeEvent holding a group and its open state.
     */
    void groupsStatusChanged(STTreeEvent e);

    /**
     * @param e is a STTreeEvent holding the added groups.
     */
    void groupsAdded(STTreeEvent e);

    /**
     * @param e is a STTreeEvent holding the renamed group and a name.
     */
    void groupRenamed(STTreeEvent e);

    /**
     * @param e is a STTreeEvent holding the groups and the failure
     * reason.
     */
    void addGroupFailed( STTreeEvent e ) ;

    /**
     * @param e is a STTreeEvent holding the groups and the failure
     * reason.
     */
    void renameGroupFailed(STTreeEvent e);

}
