/*
 * A list-mode awareness view over a PlaceListModel that shows the members of a place, or of one
 * section of a place. bindPlace and bindToSection first reset the view and then hand the place or
 * section to the model. The model's listeners then fill and empty the list as users enter and
 * leave. A ChatController built on the same model handles actions, and deleting entries from the
 * view is turned off. Reads convert node keys into UserInPlace arrays.
 */
package com.pelrara.sametime.awarenessui.placelist;

import com.pelrara.sametime.awarenessui.AwarenessModel;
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
import com.pelrara.sametime.places.Place;
import com.pelrara.sametime.places.Section;
import com.pelrara.sametime.places.UserInPlace;

import java.awt.BorderLayout;
import java.util.Vector;

public class PlaceAwarenessList extends AwarenessView 
{
    public void addAwarenessViewListener(AwarenessViewListener pAwarenessViewListener)
    {
        super.addAwarenessViewListener(pAwarenessViewListener);
    }

    public void setNameColData(CellData pNameColData)
    {
        super.setNameColData(pNameColData);
    }

    public PlaceAwarenessList(STSession pSession)
    {
        this(pSession, false);
    }

    public PlaceAwarenessList(STSession pSession, boolean pAllowMultiSelect)
    {
        this(new PlaceListModel(pSession), pAllowMultiSelect);
    }

    /**
     * The superclass builds the list-mode view around the model; the private commonInit is then
     * given m_model cast to PlaceListModel.
     */
    protected PlaceAwarenessList(PlaceListModel pAwarenessModel, boolean pAllowMultiSelect)
    {
        super(pAwarenessModel, TreeView.LIST_MODE, pAllowMultiSelect);
        commonInit((PlaceListModel)m_model);
    }

    /**
     * Creates the model, the list view and the tree view in that order, because each later part
     * needs the earlier ones, and then links the list view back to the tree view. The inherited
     * commonInit runs before the private one. A null Columns array adds no columns.
     */
    public PlaceAwarenessList(STSession pSession, boolean pAllowMultiSelect, ColumnAttributes Columns[])
    {
       m_model = new PlaceListModel(pSession);
       m_mcListView = new McListView(pAllowMultiSelect, null, null);
       m_treeView = new TreeView(m_mcListView, m_model);
       m_mcListView.setTreeView(m_treeView);
       setLayout(new BorderLayout());
       add(m_mcListView, "Center");
       super.commonInit(m_model);
       commonInit((PlaceListModel)m_model);
        for(int i = 0; Columns != null && i < Columns.length; i++)
            addColumn(Columns[i]);

    }

    /**
     * Each constructor path calls this once, after the inherited setup, to install the controller
     * over the model and call enableDelete(false).
     */
    private void commonInit(PlaceListModel pModel)
    {
        m_controller = new ChatController(pModel);
        setController(m_controller);
        enableDelete(false);
    }

    /**
     * The view is reset before the model rebinds. The model then detaches from its old section's
     * users, clears its nodes, drops its place listener and starts listening to pSection.
     */
    public void bindToSection(Section pSection)
    {
        reset();
        ((PlaceListModel)m_model).bindToSection(pSection);
    }

    /**
     * arraycopy throws ArrayStoreException if any key is not a UserInPlace; nodes made by
     * PlaceListModel.createNewNode carry UserInPlace keys.
     */
    public UserInPlace[] getItems()
    {
        STUser temp[] = m_model.nodesToSTuser(m_model.getItems());
        UserInPlace ret[] = new UserInPlace[temp.length];
        System.arraycopy(temp, 0, ret, 0, temp.length);
        return ret;
    }

    /**
     * Unlike bindToSection, the model keeps listening to the place, so later entered and left
     * events from it go on updating the list.
     */
    public void bindPlace(Place pPlace)
    {
        reset();
        ((PlaceListModel)m_model).bindToPlace(pPlace);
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
     * Does the same conversion as getItems but for the tree view's selected nodes.
     */
    public UserInPlace[] getSelectedItems()
    {
        Vector selectedNodes = m_treeView.getSelectedNodes();
        STUser selectedUsers[] = m_model.nodesToSTuser(selectedNodes);
        UserInPlace ret[] = new UserInPlace[selectedUsers.length];
        System.arraycopy(selectedUsers, 0, ret, 0, selectedUsers.length);
        return ret;
    }

    public void setResortAttrs(int pResortAttrs[])
    {
        super.setResortAttrs(pResortAttrs);
    }

    /**
     * Returns the field typed as AwarenessModel; callers that need PlaceListModel methods must
     * cast it.
     */
    public AwarenessModel getModel()
    {
        return m_model;
    }
}
