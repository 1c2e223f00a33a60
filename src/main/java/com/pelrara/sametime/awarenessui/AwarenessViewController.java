/*
 * An abstract controller that turns tree-view gestures (selection, expand/collapse, double-click,
 * Enter, Delete, popup request) into calls whose effect subclasses define. The constructor fetches
 * community, chat and resource services from the model's session, tracks login state, builds the
 * popup and its items, and creates the key and view listeners that AwarenessView.setController
 * attaches to the tree. m_selectedNodes is shared state: selection changes and popup requests
 * write it, and Enter and menu commands read it. Popup items are first enabled by subclass rules,
 * then greyed out when the service is down or the user is logged out.
 */
package com.pelrara.sametime.awarenessui;

import com.pelrara.sametime.chatui.ChatUI;
import com.pelrara.sametime.commui.CommUI;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.core.types.STBoolean;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.tree.TreeNode;
import com.pelrara.sametime.guiutils.tree.ViewListener;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.Component;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

abstract public class AwarenessViewController {

    protected
         AwarenessModel      m_model;
    protected
         CommunityService      m_commService;
    protected
        ChatUI                 m_chat;
    protected
        CommUI                 m_comm;
    protected
        STBundle               m_resource;
    protected
        PopupMenu              m_popup;
    protected
        MenuItem               m_message;
    protected
        MenuItem               m_announcement;
    protected
        MenuItem               m_fileTransfer;
    protected
        MenuItem               m_remove;
    protected
        MenuItem               m_separator;
    protected
        MenuItem               m_startPhoneCall;
    /**
     * False by default, so the Delete key removes nothing until enableDelete(true) is called.
     */
    protected
        boolean                m_deleteEnabled        = false;
    protected
        boolean                m_messageEnabled      = true;
    protected
        boolean                m_announcementEnabled = false;
    protected
        boolean                m_fileTransferEnabled = false;
    /**
     * Starts true. The view's event dispatch switches it through serviceUp and serviceDown.
     */
    protected
        boolean                m_serviceUp           = true;
    /**
     * Set from isLoggedIn in the constructor and kept current by the login listener registered
     * there.
     */
    protected
        boolean                m_loggedIn;
    /**
     * True only around the m_popup.show call in popupMenuRequest.
     */
    protected
        boolean                m_popupShowing;
    /**
     * Null until the first selection change or popup request. It is passed as is to createMessage
     * and the other actions.
     */
    protected
        Vector                 m_selectedNodes;

    private
        KeyListener           m_keyListener;
    private
        ViewListener          m_viewListener;
    
    protected KeyListener getKeyListener() {
        return m_keyListener;
    }

    public void enableDelete(boolean enable) {
        m_deleteEnabled = enable;
    }

    protected void loggedOut(LoginEvent e) {
        m_loggedIn = false;
    }

    /**
     * Each listener only forwards to a protected method here, so subclasses change behaviour by
     * overriding those methods. Collapse and expand end in the abstract handleNodeCollapsed and
     * handleNodeExpanded.
     */
    private void createInnerClassListeners() {
        m_keyListener = new AwarenessViewKeyListener(this);

        m_viewListener = new ViewListener(){
                public void nodeCollapsed(TreeNode node)  {
                    AwarenessViewController.this.nodeCollapsed(node);
                }
                public void selectionChanged(Vector nodes) {
                    AwarenessViewController.this.selectionChanged(nodes);
                }
                public void nodeExpanded(TreeNode node) {
                    AwarenessViewController.this.nodeExpanded(node);
                }
                public void popupMenuRequest(MouseEvent e, Vector nodes) {
                    AwarenessViewController.this.popupMenuRequest(e, nodes);
                }
                public void deletePressed(Vector nodes) {
                    AwarenessViewController.this.deletePressed(nodes);
                }
                public void nodeDoubleClicked(TreeNode node) {
                    AwarenessViewController.this.nodeDoubleClicked(node);
                }
            };
    }

    /**
     * Online external users are kept (throw_exts false), and the found-external flag is discarded.
     */
    protected Vector getOnlineUsers(Vector userNodes) {
        return getOnlineUsers(userNodes, false, new STBoolean(false));
    }

    protected abstract void handleNodeExpanded(TreeNode node);


    protected void nodeCollapsed(TreeNode node) {
        handleNodeCollapsed(node);
    }

    /**
     * Sends a message to the current selection, which is still null if nothing has been selected
     * yet.
     */
    protected void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
            createMessage(m_selectedNodes);
    }

    protected boolean isPopupShowing() { 
        return m_popupShowing;
    }
    
    /**
     * Walks groups recursively and returns online leaf nodes, not STUser objects. Example: a group
     * holding online internal A, online external B and offline C, with throw_exts true, returns
     * [A] and sets pFoundExt to true.
     */
    protected Vector getOnlineUsers(Vector v, boolean throw_exts, STBoolean pFoundExt) {
        AwarenessNode   n;
        Vector          onlineVec = new Vector();
        Enumeration     nodes = v.elements();

        while (nodes.hasMoreElements()) {
            n = (AwarenessNode) nodes.nextElement();
            if (m_model.isGroup(n)) {
                STBoolean 	 tmp_found_ext = new STBoolean(false);
                Vector       ret           = getOnlineUsers( n.getChilds(), throw_exts, tmp_found_ext );

                // Each recursive call gets a fresh flag that is ORed into the caller's, so a flag
                // already true stays true.
                pFoundExt.setValue( pFoundExt.getValue() || tmp_found_ext.getValue() );
                for ( int i = 0 ; i < ret.size() ; i++ )
                    onlineVec.addElement( ret.elementAt(i) );
            } else {
                if (n.isOnline()) {
                    if (!((STUser) n.getKey()).isExternalUser()) onlineVec.addElement(n);
                    else {
                        pFoundExt.setValue(true);
                        if (!throw_exts) onlineVec.addElement(n);
                    }
                }
            }
        }
        return onlineVec;
    }

    protected void loggedIn(LoginEvent e) {
        m_loggedIn = true;
    }

    protected Frame getMainFrame() {
		// Falls back to a new Frame, which AWT does not show by default, when the session has no
		// "mainFrame" property. Callers therefore always get a non-null frame.
		Frame mainFrame = (Frame) m_model.getSession().getSessionProperty( "mainFrame" );
		
		if( mainFrame == null ) {
			mainFrame = new Frame();
		}
		
        return mainFrame;
    }

    /**
     * Only events from the popup are handled. A MenuItem's action command defaults to its label,
     * and it is compared by reference (==) with the bundle strings that createMenuItems used as
     * labels. The message and phone-call branches do not return.
     */
    protected void actionPerformed(ActionEvent e) {
        String    command;

        if (e.getSource() == m_popup) {
            command = e.getActionCommand();
            if (command == m_resource.getString( "MENU_MESSAGE" ))
				  createMessage(m_selectedNodes);
            if (command == m_resource.getString( "MENU_ANNOUNCEMENT" )) {
                createAnnouncement(m_selectedNodes);
                return;
            }
            if (command == m_resource.getString( "MENU_FILE_TRANSFER" )) {
                createFileTransfer(m_selectedNodes);
                return;
            }
            if (command == m_resource.getString( "MENU_REMOVE" )) {
				  removeSelectedNodes(m_selectedNodes);
				  return;
            }
            if (command == m_resource.getString( "START_A_PHONE_CALL" ))
                startPhoneCall(m_selectedNodes);
        }
    }

    protected void serviceUp() {
        m_serviceUp = true;
    }

    protected abstract void startPhoneCall(Vector pNodes);

    /**
     * Subclass rules enable items first. The service and login state can then only disable them
     * further. The popup is added to the source panel only when it has a different parent. The
     * event source must be a Panel, and the nodes are stored only after show returns.
     */
    protected void popupMenuRequest(MouseEvent e, Vector nodes) {
        enablePopupItems(nodes);
        applyServiceStateToItems();
        m_popupShowing = true;
        Component  panel = (Panel) e.getSource();
        if ( !panel.equals(m_popup.getParent()) ) {
            panel.add( m_popup );
        }
        m_popup.show( panel, e.getX(), e.getY() );
        m_popupShowing = false;
        m_selectedNodes = nodes;
    }

    protected ViewListener getViewListener() {
        return m_viewListener;
    }

    protected void deletePressed(Vector nodes) {
      // Does nothing unless enableDelete(true) was called.
      if (m_deleteEnabled) removeSelectedNodes(nodes);
    }

    /**
     * Flattens groups recursively into their users' STUser keys, online or not. getOnlineUsers, by
     * contrast, returns nodes.
     */
    protected Vector getAllUsers(Vector nodes) {
        AwarenessNode n;
        Vector         allusersVec = new Vector();
        Enumeration    nodeEnum = nodes.elements();

        while (nodeEnum.hasMoreElements()) {
            n = (AwarenessNode) nodeEnum.nextElement();
            if (m_model.isGroup(n)) {
                Vector ret = getAllUsers( n.getChilds() );

                for ( int i = 0 ; i < ret.size() ; i++ )
                    allusersVec.addElement( ret.elementAt(i) );
            } else
                allusersVec.addElement((STUser) n.getKey());
        }
        return allusersVec;
    }

    private void applyServiceStateToItems() {
        MenuItem mi;

        for (int i = 0 ; i < m_popup.getItemCount() ; i++) {
            mi = m_popup.getItem( i );
            // The AND keeps any disabling the subclass did. Example: an enabled item with
            // m_serviceUp true and m_loggedIn false becomes disabled.
            mi.setEnabled(mi.isEnabled() && m_serviceUp && m_loggedIn);
        }
    }

    protected void serviceDown() {
        m_serviceUp = false;
    }

    protected abstract void removeSelectedNodes(Vector pNodes);

    protected abstract void handleNodeCollapsed(TreeNode pNode);

    /**
     * Converts the user nodes to users (group nodes of a tree are left out) and sends
     * SELECTION_CHANGED through the model, which passes it on to the view's listeners.
     */
    protected void handleSelectionChanged(Vector nodes) {
        Vector userNodes = new Vector();
        for (Enumeration e = nodes.elements(); e.hasMoreElements(); ) {
            AwarenessNode n = (AwarenessNode) e.nextElement();
            if (!m_model.isGroup(n)) userNodes.addElement(n);
        }
        STUser[]            users = m_model.nodesToSTuser(userNodes);
        AwarenessViewEvent  e     = new AwarenessViewEvent(AwarenessViewEvent.SELECTION_CHANGED, this, users);

        m_model.sendEvent(e);
    }

    public AwarenessViewController(AwarenessModel model) {
        m_model       = model;
        // Finds the community service by component name. The login listener below keeps m_loggedIn
        // in step with it.
        m_commService = (CommunityService) model.getSession().getCompApi("com.pelrara.sametime.community.STBase");
        m_resource    = ( (ResourceLoaderService) model.getSession().getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp") ).getBundle( "properties/awarenessui" );
        m_commService.addLoginListener(new LoginListener(){
                public void loggedOut(LoginEvent e) {
                    AwarenessViewController.this.loggedOut(e);
                }

                public void loggedIn(LoginEvent e) {
                    AwarenessViewController.this.loggedIn(e);
                }
            });
        m_loggedIn      = m_commService.isLoggedIn();
        m_chat          = (ChatUI) model.getSession().getCompApi("com.pelrara.sametime.chatui.ChatUIComp");
        // Messaging is disabled when the session has no chat component.
        m_messageEnabled = m_chat != null;

        m_popup = new PopupMenu();
        m_popup.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    AwarenessViewController.this.actionPerformed(e);
                }
            });

        // Both calls come last because the menu labels need m_resource. Per the Java language
        // rules, a subclass override of createMenuItems runs here, before that subclass's own
        // field initializers.
        createInnerClassListeners();
        createMenuItems();
    }

    protected abstract void createAnnouncement(Vector pNodes);

    protected abstract void createMessage(Vector pNodes);

    protected void nodeExpanded(TreeNode node) {
        handleNodeExpanded(node);
    }

    /**
     * Stores the selection before calling the subclass hook, so the hook and later menu or Enter
     * actions see the same nodes.
     */
    protected final void selectionChanged(Vector nodes) {
        m_selectedNodes = nodes;
        handleSelectionChanged(nodes);
    }

    protected abstract void createFileTransfer(Vector nodes);

    /**
     * Messages only the double-clicked node, not the rest of the selection.
     */
    protected void nodeDoubleClicked(TreeNode node) {
        Vector nodes = new Vector();

        nodes.addElement( node );
        createMessage(nodes);
    }
    
    protected abstract void enablePopupItems(Vector pNodes);

    /**
     * This class creates the items but adds none of them to m_popup. The labels also act as the
     * action commands that actionPerformed matches.
     */
    protected void createMenuItems() {
        m_message        = new MenuItem(m_resource.getString( "MENU_MESSAGE" ));
        m_announcement   = new MenuItem(m_resource.getString( "MENU_ANNOUNCEMENT" ));
        m_fileTransfer   = new MenuItem(m_resource.getString( "MENU_FILE_TRANSFER" ));
        m_remove         = new MenuItem(m_resource.getString( "MENU_REMOVE" ));
        m_startPhoneCall = new MenuItem(m_resource.getString( "START_A_PHONE_CALL" ));
        m_separator      = new MenuItem( "-" );
    }
}
