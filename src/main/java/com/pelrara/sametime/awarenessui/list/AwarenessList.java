/*
 * A list-mode awareness view that shows watched users in a multi-column list backed by an
 * AwarenessListModel, with user actions routed through a ChatController built on that same model.
 * Adding and removing users goes straight to the model. Reads go the other way: the model's nodes,
 * or the tree view's selected nodes, are turned back into users by nodesToSTuser and copied into
 * typed arrays. Several public methods only re-expose the inherited AwarenessView members.
 */
package com.pelrara.sametime.awarenessui.list;

import com.pelrara.sametime.awareness.STWatchedUser;
import com.pelrara.sametime.awarenessui.AwarenessView;
import com.pelrara.sametime.awarenessui.AwarenessViewListener;
import com.pelrara.sametime.awarenessui.ChatController;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.tree.CellData;
import com.pelrara.sametime.guiutils.tree.ColumnAttributes;
import com.pelrara.sametime.guiutils.tree.McListView;
import com.pelrara.sametime.guiutils.tree.Sorter;
import com.pelrara.sametime.guiutils.tree.TreeView;

import java.awt.BorderLayout;
import java.util.Vector;

public class AwarenessList extends AwarenessView 
{
    public void addAwarenessViewListener(AwarenessViewListener pAwarenessViewListener)
    {
        super.addAwarenessViewListener(pAwarenessViewListener);
    }

    public void setNameColData(CellData pNameColData)
    {
        super.setNameColData(pNameColData);
    }

    /**
     * Builds the view parts here instead of passing them to a superclass constructor. The order
     * matters: the TreeView needs both the list view and the model, and the list view is then
     * given the tree view back. The inherited commonInit runs before the private one, which
     * installs the controller.
     */
    public AwarenessList(STSession pSession, boolean pAllowMultiSelect, ColumnAttributes Columns[])
    {
       m_model = new AwarenessListModel(pSession);
       m_mcListView = new McListView(pAllowMultiSelect, null, null);
       m_treeView = new TreeView(m_mcListView, m_model);
       m_mcListView.setTreeView(m_treeView);
       setLayout(new BorderLayout());
       add(m_mcListView, "Center");
       super.commonInit((AwarenessListModel)m_model);
       commonInit((AwarenessListModel)m_model);
        // A null Columns array makes the loop test fail at once, so no columns are added.
        for(int i = 0; Columns != null && i < Columns.length; i++)
            addColumn(Columns[i]);

    }

    public AwarenessList(STSession pSession)
    {
        this(new AwarenessListModel(pSession), false);
    }

    public AwarenessList(STSession pSession, boolean pAllowMultiSelect)
    {
        this(new AwarenessListModel(pSession), pAllowMultiSelect);
    }

    /**
     * The two shorter public constructors end up here; the superclass sets up a list-mode view
     * around the given model, and the private commonInit then attaches the controller.
     */
    protected AwarenessList(AwarenessListModel pAwareness, boolean pAllowMultiSelect)
    {
        super(pAwareness, TreeView.LIST_MODE, pAllowMultiSelect);
        commonInit(pAwareness);
    }

    /**
     * Creates a ChatController over the same model the view displays and installs it; each call
     * replaces the previous m_controller.
     */
    private void commonInit(AwarenessListModel pAwarenessListModel)
    {
        m_controller = new ChatController(pAwarenessListModel);
        setController(m_controller);
    }

    public void removeUsers(STUser pUsers[])
    {
        ((AwarenessListModel)getModel()).removeUsers(pUsers);
    }

    /**
     * System.arraycopy checks each element's runtime type, so this throws ArrayStoreException if
     * any node key is not an STWatchedUser. An empty model yields an empty array.
     */
    public STWatchedUser[] getItems()
    {
        STUser temp[] = m_model.nodesToSTuser(m_model.getItems());
        STWatchedUser ret[] = new STWatchedUser[temp.length];
        System.arraycopy(temp, 0, ret, 0, temp.length);
        return ret;
    }

    public void removeUser(STUser pUser)
    {
        ((AwarenessListModel)getModel()).removeUser(pUser);
    }

    public void setTooltipForNameColumn(String pTooltip)
    {
        super.setTooltipForNameColumn(pTooltip);
    }

    public void setSorterForNameColumn(Sorter pSorter)
    {
        super.setSorterForNameColumn(pSorter);
    }

    public void removeAwarenessViewListener(AwarenessViewListener pAwarenessViewListener)
    {
        super.removeAwarenessViewListener(pAwarenessViewListener);
    }

    /**
     * Delegates to the model returned by getModel; the cast assumes the model was built by one of
     * this class's constructors, which all create an AwarenessListModel.
     */
    public void addUser(STUser pUser)
    {
        ((AwarenessListModel)getModel()).addUser(pUser);
    }

    public void addUsers(STUser pUsers[])
    {
        ((AwarenessListModel)getModel()).addUsers(pUsers);
    }

    /**
     * Does the same conversion as getItems but for the tree view's current selection; the result
     * always has as many entries as nodesToSTuser returns.
     */
    public STWatchedUser[] getSelectedItems()
    {
        Vector selectedNodes = m_treeView.getSelectedNodes();
        STUser selectedUsers[] = m_model.nodesToSTuser(selectedNodes);
        STWatchedUser ret[] = new STWatchedUser[selectedUsers.length];
        System.arraycopy(selectedUsers, 0, ret, 0, selectedUsers.length);
        return ret;
    }

    public void setResortAttrs(int pResortAttrs[])
    {
        super.setResortAttrs(pResortAttrs);
    }
}
