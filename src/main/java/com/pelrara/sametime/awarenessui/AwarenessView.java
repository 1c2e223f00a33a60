/*
 * An AWT panel that shows an awareness model through a TreeView or, when a subclass has created
 * one, a McListView, and passes model events on to registered AwarenessViewListeners. The
 * protected constructor builds the tree view, then commonInit loads the resource bundle, stores
 * the model, and subscribes both the tree view and an event forwarder to the model. Model events
 * reach processAwarenessViewEvent, which calls the matching method on each listener and then tells
 * the controller about service availability. Tooltip and name-column calls go to the multi-column
 * list when present, else to the tree. A controller must already be set before tooltips are asked
 * for or setController is called, since both read the current controller.
 */
package com.pelrara.sametime.awarenessui;

import com.pelrara.sametime.gdk.tooltip.STToolTip;
import com.pelrara.sametime.guiutils.tree.CellData;
import com.pelrara.sametime.guiutils.tree.ColumnAttributes;
import com.pelrara.sametime.guiutils.tree.McListView;
import com.pelrara.sametime.guiutils.tree.Sorter;
import com.pelrara.sametime.guiutils.tree.TooltipProvider;
import com.pelrara.sametime.guiutils.tree.TreeView;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Panel;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

abstract public class AwarenessView extends Panel implements STToolTip {
   
    protected AwarenessModel         m_model;
    protected AwarenessViewController m_controller;
    /**
     * Listeners are called in the order they were added. Vector keeps duplicates, so a listener
     * added twice is called twice. removeAwarenessViewListener drops only its first occurrence.
     */
    protected Vector                 m_stListeners = new Vector();
    protected STBundle               m_res;
    protected TreeView               m_treeView;
    /**
     * Null unless a subclass creates it. Whether it is null decides whether tooltip and
     * name-column calls go to it or to the tree view.
     */
    protected McListView             m_mcListView;
    
    public  void          setToolTipText(Component c, String s){}
    /**
     * Returns null while the controller reports its popup showing. Otherwise the list view answers
     * if there is one, else the tree view.
     */
    public  String        getToolTipText(Component c, Point p) {
        if (getController().isPopupShowing()) {
            return null;
        }

        if (m_mcListView != null) {
            return m_mcListView.getToolTipText(c, p);
        } else {
            return m_treeView.getToolTipText(c, p);
        }
    }

    protected void addAwarenessViewListener(AwarenessViewListener l) {
        m_stListeners.addElement(l);
    }

    public boolean isFocusTraversable() {
        return true;
    }

    /**
     * Without a list view, the answer is a new one-element vector holding only the tree view.
     */
    public Vector getToolTipComponents() {
        if (m_mcListView != null) {
            return m_mcListView.getToolTipComponents();
        }
        else {
            Vector v = new Vector();
            v.addElement(m_treeView);
            return v;
        }
    }

    /**
     * Has no effect unless a multi-column list view exists.
     */
    protected void setNameColData (CellData name) {
        if (m_mcListView != null) {
            m_mcListView.getTitleView().setNameColData(name);
        }
    }

    public void enableDelete(boolean enable) {
        m_controller.enableDelete(enable);
    }

    public void reset() {
        m_model.reset();
    }

    /**
     * Each listener gets the one method matching the event id. Ids outside the seven cases reach
     * no listener method. Example: AWARENESS_SERVICE_UNAVAILABLE calls serviceUnavailable on every
     * listener, then serviceDown on the controller.
     */
    protected void processAwarenessViewEvent(AwarenessViewEvent e) {
        AwarenessViewListener l;
        Enumeration           listeners  = m_stListeners.elements();

        while ( listeners.hasMoreElements() ) {
            l = (AwarenessViewListener) listeners.nextElement();

            switch ( e.getId() ) {
                case AwarenessViewEvent.USERS_ADDED:
                    l.usersAdded( e );
                    break;
                case AwarenessViewEvent.ADD_USER_FAILED:
                    l.addUserFailed( e );
                    break;
                case AwarenessViewEvent.SELECTION_CHANGED:
                    l.selectionChanged( e );
                    break;
                case AwarenessViewEvent.USERS_REMOVED:
                    l.usersRemoved( e );
                    break;
                case AwarenessViewEvent.STATUS_CHANGED:
                    l.statusChanged( e );
                    break;
                case AwarenessViewEvent.AWARENESS_SERVICE_AVAILABLE:
                    l.serviceAvailable( e );
                    break;
                case AwarenessViewEvent.AWARENESS_SERVICE_UNAVAILABLE:
                    l.serviceUnavailable( e );
                    break;
            }
        }
        // Runs after all listeners have been called. It updates the controller's m_serviceUp,
        // which applyServiceStateToItems uses to grey popup items. m_controller must be non-null
        // for these two ids.
        if (e.getId() == AwarenessViewEvent.AWARENESS_SERVICE_AVAILABLE) m_controller.serviceUp();
        if (e.getId() == AwarenessViewEvent.AWARENESS_SERVICE_UNAVAILABLE) m_controller.serviceDown();
    }    
    
    public void setMinNameWidth(int w) { m_treeView.setMinNameWidth(w); }

    /**
     * m_mcListView stays null on this path, so commonInit skips the name column title.
     */
    protected AwarenessView(AwarenessModel model, short mode, boolean showRoot) {
        super();
        setLayout(new BorderLayout());

        m_treeView = new TreeView(model, mode, showRoot);
        add(m_treeView, BorderLayout.CENTER);
        // Must come after m_treeView is created, because commonInit registers the tree view with
        // the model.
        commonInit(model);
    }

    // Creates no views; the subclass sets them up.
    protected AwarenessView() {
        super();
    }

    /**
     * A subclass using the no-argument constructor must create m_treeView, and m_mcListView if
     * wanted, before calling this. The tree is registered with the model here, and the column
     * title is set only if the list view already exists.
     */
    protected void commonInit(AwarenessModel model) {
        ResourceLoaderService StRes;
        
        // Finds the resource loader component by name in the model's session. Its awarenessui
        // bundle supplies NAME_COLUMN_TITLE.
        StRes = (ResourceLoaderService) model.getSession().getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
        m_res = StRes.getBundle( "properties/awarenessui" );

        m_model = model;
        m_model.addTreeModelListener(m_treeView);
        // Forwards model events into this view's dispatch. That is how an event the controller
        // sends through m_model.sendEvent, such as SELECTION_CHANGED, reaches
        // AwarenessViewListeners.
        m_model.addAwarenessModelListener(new AwarenessModelListener(){
                public void processAwarenessViewEvent(AwarenessViewEvent ev) {
                    AwarenessView.this.processAwarenessViewEvent(ev);
                }
            });
            
        if (m_mcListView != null)
            setNameColData(new CellData(m_res.getString("NAME_COLUMN_TITLE")));
    }

    public void setController(AwarenessViewController controller) {
        // The old controller's view and key listeners are detached before the new ones are
        // attached, so the tree reports to one controller only. m_controller must be non-null
        // here.
        m_treeView.removeViewListener(m_controller.getViewListener());
        m_treeView.removeKeyListener(m_controller.getKeyListener());
        m_controller = controller;
        m_treeView.addViewListener(m_controller.getViewListener());
        m_treeView.addKeyListener(m_controller.getKeyListener());
    }

    public AwarenessViewController getController() {
        return m_controller;
    }

    /**
     * The model assigns the column index, and the list view is given that same index. m_mcListView
     * is used without a null check, so it must exist.
     */
    public void addColumn(ColumnAttributes newColAttrs) {
        int newColumnIndex = getModel().addColumn(newColAttrs);
        
        m_mcListView.addColumn(newColumnIndex, newColAttrs);
    }

    public void setHoverBased(boolean hoverBased) {
    }

    /**
     * Returns true whatever setHoverBased was given.
     */
    public boolean isHoverBased() {
        return true;
    }

    public boolean isShowOnlineOnly() {
        return m_model.isShowOnlineOnly();
    }

    public void showOnlineOnly(boolean val) {
        m_model.showOnlineOnly(val);
    }

    public void setSortMode(boolean sortMode) {
        m_model.setSortMode(sortMode);
    }

    public void reSort() {
        m_model.reSort();
    }

    public void setTooltipProvider(TooltipProvider tp) {
        m_treeView.setTooltipProvider(tp);
    }

    protected void setTooltipForNameColumn(String tooltipText) {
        if (m_mcListView != null)
            m_mcListView.getTitleView().setTooltipForNameColumn(tooltipText);
    }

    public void dispose() {
        m_model.dispose();
    }

    protected void removeAwarenessViewListener(AwarenessViewListener l) {
        m_stListeners.removeElement(l);
    }

    protected void setSorterForNameColumn(Sorter s) {
        if (m_mcListView != null)
            m_mcListView.getTitleView().setSorterForNameColumn(s);
        // The sorter is set on the model even when there is no list view to show it in a header.
        m_model.setSorter(s);
    }

    public void enableMultiSelection(boolean enable) {
        m_treeView.enableMultiSelection(enable);
    }

    protected void setResortAttrs (int[] attribs) {
        m_model.setResortAttribs(attribs);
    }

    public AwarenessModel getModel() {
        // Reads the model from the tree view rather than from m_model.
        return (AwarenessModel) m_treeView.getModel();
    }
}
