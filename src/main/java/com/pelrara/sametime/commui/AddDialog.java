/*
 * Lets the user type a name, resolve it through the lookup service and pass the resulting user to
 * registered ResolveViewListeners, all in a non-modal AWT dialog. Typing enables Add, and Add or
 * Enter calls addClicked. That either resolves the text, takes the single user picked from the
 * ambiguity list, or builds an external user directly. Resolver callbacks and group expansion all
 * end in stObjectSelected, which fires RESOLVED events, while failures fire RESOLVE_FAILED. A
 * watch list on the current login server drives extra UI: a browse attribute swaps in the button
 * panel that has a Directory button, and a SIP gateway attribute rebuilds the layout with a
 * community choice. construct must create the listener objects before initUI wires them into
 * components, and dispose unregisters everything through cleanUp.
 */
package com.pelrara.sametime.commui;

import com.pelrara.sametime.awarenessui.list.AwarenessList;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.guiutils.misc.STTextField;
import com.pelrara.sametime.guiutils.statusbar.Statusbar;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 *  This dialog gives a user ability to enter a name of another user
 * and add this user to Sametime Client's privacy list.
 *
 *  Listeners can register for resolve events: <code>addResolveViewListener</code>
 * for details.
 *
 * <p>The <i>com.pelrara.sametime.lookup</i>, <i>com.pelrara.sametime.awareness</i>
 * components must be initialized.</p>
 * <p><i>com.pelrara.sametime.directory</i> component needs to be
 * initialized to show the <i>Directory...</i> button when a user
 * without MOC is logged in.</p>
 */

public class AddDialog extends java.awt.Dialog
         implements java.awt.event.ItemListener,
         java.awt.event.TextListener,
         java.awt.event.ActionListener {

    /**
     * actionPerformed matches each action command against these three label strings, so initUI
     * sets them before any button can fire.
     */
    private java.lang.String m_addBtnLabel;
    private java.lang.String m_closeBtnLabel;
    private java.lang.String m_dirBtnLabel;
    private java.lang.String m_dirTitle;
    /**
     * Name from the last ambiguous lookup, so a later list choice, or a group member arriving with
     * a null name, is reported under the text the user typed.
     */
    private java.lang.String m_originalName;

    /**
     * Constructs a non-modal dialog.
     */
    public AddDialog(java.awt.Frame frame, com.pelrara.sametime.core.comparch.STSession session, java.lang.String title) {
        // Non-modal, so results reach callers only through ResolveViewListener events.
        super(frame, title, false);
        m_listeners = new java.util.Vector();
        m_listShown = false;
        m_addAlsoExternal = false;
        m_sipGatewayEnabled = false;
        m_session = session;
        m_parentFrame = frame;
        // construct reads the session, frame and flags, so they are assigned before this call.
        construct();
    }

    /**
     * A non-null dirTitle replaces the title of the Directory dialog; addAlsoExternal lets a later
     * SIP gateway attribute rebuild the dialog with a Sametime/External choice.
     */
    public AddDialog(java.awt.Frame frame, com.pelrara.sametime.core.comparch.STSession session, java.lang.String title, java.lang.String dirTitle, boolean addAlsoExternal) {
        super(frame, title, false);
        m_listeners = new java.util.Vector();
        m_listShown = false;
        m_addAlsoExternal = false;
        m_sipGatewayEnabled = false;
        m_session = session;
        m_parentFrame = frame;
        m_dirTitle = dirTitle;
        m_addAlsoExternal = addAlsoExternal;
        construct();
    }

    /**
     * Undoes the registrations that construct and initUI made and closes the watch list; dispose
     * calls it after disposing the list and before super.dispose.
     */
    protected void cleanUp() {
        m_tfName.removeKeyListener(m_keyListener);
        m_fullBtnPnl.removeAll();
        m_btnPnl.removeAll();
        m_list.removeAwarenessViewListener(m_awarenessViewListener);
        m_resolver.removeResolveListener(m_resolveListener);
        m_watchList.removeAttrListener(m_attributeListener);
        m_watchList.close();
        // The session may have been ended before the dialog is disposed.
        com.pelrara.sametime.community.CommunityService communityservice = (com.pelrara.sametime.community.CommunityService)m_session.getCompApi("com.pelrara.sametime.community.STBase");
        if(communityservice != null)
            communityservice.removeLoginListener(m_loginListener);
        // Drops the dialog's references to every ResolveViewListener.
        m_listeners.removeAllElements();
    }

    /**
     * Watches the server of the new login and enables the dialog.
     */
    protected void loggedIn(com.pelrara.sametime.community.LoginEvent loginevent) {
        com.pelrara.sametime.core.types.STServer stserver = loginevent.getLogin().getServer();
        // Resetting first means the watch list holds only the server of the current login, so
        // attribute events come from that server alone.
        m_watchList.reset();
        m_watchList.addItem(stserver);
        setEnabled(true);
    }

    /**
     * Disables the dialog when the user logs out.
     */
    protected void loggedOut(com.pelrara.sametime.community.LoginEvent loginevent) {
        // Only input is disabled; the watch list keeps its server until the next login resets it.
        setEnabled(false);
    }

    /**
     * Receives button clicks through m_actionListener and Enter in the name field, which initUI
     * registers directly; a command matching none of the three labels is ignored.
     */
    public void actionPerformed(java.awt.event.ActionEvent actionevent) {
        java.lang.String command = actionevent.getActionCommand();
        if(command.equals(m_addBtnLabel))
        {
            addClicked();
        } else
        if(command.equals(m_closeBtnLabel))
        {
            // Close disposes rather than hides, which also unregisters every service listener
            // through cleanUp.
            dispose();
        } else
        if(command.equals(m_dirBtnLabel))
            openDirectoryDialog();
    }

    /**
     * Switches the labels and the Directory button when another community
     * is chosen.
     */
    public void itemStateChanged(java.awt.event.ItemEvent itemevent)
    {
        if(itemevent.getSource() == m_communityChoice)
        {
            // Selecting External relabels the field and disables Directory; addClicked then builds
            // the user from the typed text without any lookup.
            if(m_communityChoice.getSelectedItem() == m_resourceFile.getString("CHOICE_EXTERNAL"))
            {
                m_addToPrivacyLabel.setText(m_resourceFile.getString("LBL_ADD_TO_PRIVACY_LIST_EXTERNAL_USER"));
                m_userNameLbl.setText("Email");
                if(m_btnDir != null)
                    m_btnDir.setEnabled(false);
                m_tfName.requestFocus();
            } else
            if(m_communityChoice.getSelectedItem() == m_resourceFile.getString("CHOICE_SAMETIME"))
            {
                // Back on Sametime, the original labels return and Directory, if present, is
                // enabled again.
                m_addToPrivacyLabel.setText(m_resourceFile.getString("LBL_ADD_TO_PRIVACY_LIST"));
                m_userNameLbl.setText(m_resourceFile.getString("LBL_NAME"));
                if(m_btnDir != null)
                    m_btnDir.setEnabled(true);
                m_tfName.requestFocus();
            }
        }
    }

    /**
     * Returns true for server version 30.25 and later.
     */
    protected boolean isWatsonServer(com.pelrara.sametime.core.comparch.STSession stsession) {
        // construct calls this and shows the Directory button at once when it returns false; for
        // newer servers the button waits for the browse attribute.
        com.pelrara.sametime.community.CommunityService communityservice = (com.pelrara.sametime.community.CommunityService)stsession.getCompApi("com.pelrara.sametime.community.STBase");
        int serverVersion = communityservice.getLogin().getServerVersion();
        // The major number sits in the high 16 bits and the minor in the low 16: 0x001E0019 gives
        // 30.25, so true; 0x001E0018 gives 30.24, so false; any major above 30 is true whatever
        // the minor.
        short majorVersion = (short)(serverVersion >> 16);
        if(majorVersion > 30 || majorVersion == 30 && (short)(serverVersion & 0xffff) >= 25)
            return true;
        else
            return false;
    }

    /**
     * Enables the <i>Add</i> button only when the name field is not empty.
     */
    protected void keyPressed(java.awt.event.KeyEvent keyevent) {
        // Both key handlers recompute from the current text, so deleting the last character
        // disables Add, which textValueChanged alone never does.
        m_btnAdd.setEnabled(!m_tfName.getText().equals(""));
    }

    /**
     * Enables the <i>Add</i> button only when the name field is not empty.
     */
    protected void keyReleased(java.awt.event.KeyEvent keyevent) {
        m_btnAdd.setEnabled(!m_tfName.getText().equals(""));
    }

    /**
     * Only ever enables Add, including for text set from code, such as the typed text that
     * attrChanged restores.
     */
    public void textValueChanged(java.awt.event.TextEvent textevent) {
        if(!m_tfName.getText().equals(""))
            m_btnAdd.setEnabled(true);
    }

    /**
     * Creates an instance of KeyHandler with predefined keyActions.
     *
     * @return an instance of KeyHandler
     */
    private com.pelrara.sametime.guiutils.accessibility.KeyHandler createKeyHandler() {
        // construct and attrChanged attach the returned handler through
        // AccessibilityHelpers.addKeyListenerToSubComponents; attrChanged builds a fresh one for
        // the rebuilt parts.
        java.util.Vector vector = new java.util.Vector();
        vector.addElement(new com.pelrara.sametime.guiutils.accessibility.KeyAction(java.awt.event.KeyEvent.VK_ENTER) {
            public void executeKeyMethod() {
                // Guarded by the Add state, so Enter on an empty field does nothing.
                if(m_btnAdd.isEnabled())
                    addClicked();
            }

        });
        vector.addElement(new com.pelrara.sametime.guiutils.accessibility.KeyAction(java.awt.event.KeyEvent.VK_ESCAPE) {
            public void executeKeyMethod() {
                AddDialog.this.dispose();
            }

        });
        // The mnemonic key codes come from resource strings, so they follow the localized labels.
        vector.addElement(new com.pelrara.sametime.guiutils.accessibility.KeyAction(com.pelrara.sametime.guiutils.accessibility.KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_BTN_ADD"))) {
            public void executeKeyMethod() {
                if(m_btnAdd.isEnabled())
                    addClicked();
            }

        });
        vector.addElement(new com.pelrara.sametime.guiutils.accessibility.KeyAction(com.pelrara.sametime.guiutils.accessibility.KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_BTN_DIRECTORY"))) {
            public void executeKeyMethod() {
                // The Directory button may be null, present but not in the shown panel, or
                // disabled for External; any of the three blocks the action.
                if(m_btnDir != null && m_btnDir.isShowing() && m_btnDir.isEnabled())
                    openDirectoryDialog();
            }

        });
        vector.addElement(new com.pelrara.sametime.guiutils.accessibility.KeyAction(com.pelrara.sametime.guiutils.accessibility.KeyAction.getKeyCodeByString(m_resourceFile.getString("MN_BTN_CLOSE"))) {
            public void executeKeyMethod() {
                AddDialog.this.dispose();
            }

        });
        return new com.pelrara.sametime.guiutils.accessibility.KeyHandler(vector);
    }

    /**
     * This method is called when user selects one of the
     * users in the list.
     *
     * @param objname a string that should be resolved
     * @param stobject a STUser or STGroup object
     * @see com.pelrara.sametime.core.types.STObject
     * @see com.pelrara.sametime.core.types.STUser
     * @see com.pelrara.sametime.lookup.GroupContentGetter#queryGroupContent
     *      GroupContentGetter.queryGroupContent()
     */
    protected void stObjectSelected(java.lang.String objname, com.pelrara.sametime.core.types.STObject stobject) {
        // Group members arrive here with a null name and are reported under the name that last
        // conflicted.
        if(objname == null)
            objname = m_originalName;
        // A user ends the lookup. The status names the user, the list empties, and m_listShown
        // drops to false so the next Add resolves text again. The field is cleared, then listeners
        // get a RESOLVED event carrying the name and the user.
        if(stobject instanceof com.pelrara.sametime.core.types.STUser) {
            m_statusBar.setStatus(m_resourceFile.formatString("STATUS_MSG_ADDED", stobject.getName()));
            m_list.reset();
            m_listShown = false;
            resetNameField();
            sendEvent(new ResolveViewEvent(this, objname, (com.pelrara.sametime.core.types.STUser)stobject));
        } else
        if(stobject instanceof com.pelrara.sametime.core.types.STGroup) {
            com.pelrara.sametime.lookup.GroupContentGetter groupcontentgetter = m_lookupService.createGroupContentGetter();
            groupcontentgetter.addGroupContentListener(m_groupContentListener);
            groupcontentgetter.queryGroupContent((com.pelrara.sametime.core.types.STGroup)stobject);
        }
        // Focus is requested only when visible, because openDirectoryDialog hides this dialog
        // while the Directory dialog is open.
        if(isVisible())
            m_tfName.requestFocus();
    }

    /**
     *  Adds the <i>Directory</i> button when attribute 9004 arrives and
     * rebuilds the dialog with the community choice when attribute 9015
     * arrives and external users may be added.
     * Does nothing unless the m_browsingEnabled variable is set.
     */
    protected void attrChanged(com.pelrara.sametime.awareness.AttributeEvent attributeevent) {
        // Without the directory component, neither the Directory button nor the SIP rebuild
        // happens.
        if(!m_browsingEnabled)
            return;
        com.pelrara.sametime.core.types.STExtendedAttribute attributes[] = attributeevent.getAttributeList();
        // Each attribute is checked on its own, so one event can both add the Directory button and
        // trigger the rebuild.
        for(int i = 0; i < attributes.length; i++) {
            if(attributes[i].getKey() == com.pelrara.sametime.awareness.AwarenessConstants.BROWSE_ENABLED)
                enableDirButton();
            if(m_addAlsoExternal && attributes[i].getKey() == com.pelrara.sametime.awareness.AwarenessConstants.SIP_GATEWAY_ENABLED)
            {
                // Set before initUI so the rebuilt top panel includes the community label and
                // choice; nothing clears it, so any later rebuild keeps them.
                m_sipGatewayEnabled = true;
                // initUI builds a new text field, list and button panels, so the typed text, the
                // Directory button and the listeners construct added are carried over to them.
                java.lang.String text = m_tfName.getText();
                // The full button panel has a parent exactly while enableDirButton has it in the
                // south panel.
                boolean dirShown = m_fullBtnPnl.getParent() != null;
                // The old list is disposed before its components are dropped; initUI registers the
                // same listener objects on the new list, since createListeners is not run again.
                m_list.dispose();
                removeAll();
                // Hidden during the rebuild and shown only after the text and listeners are
                // restored.
                hide();
                initUI();
                if(dirShown)
                    enableDirButton();
                // The dialog itself keeps the key handler construct gave it; its new parts get one.
                com.pelrara.sametime.guiutils.accessibility.KeyHandler keyHandler = createKeyHandler();
                for(int j = 0; j < getComponentCount(); j++)
                    com.pelrara.sametime.guiutils.accessibility.AccessibilityHelpers.addKeyListenerToSubComponents((java.awt.Container)getComponent(j), keyHandler);
                // construct added the text listener to the old field only, so the replacement gets
                // it here, before the old text is put back.
                m_tfName.addTextListener(this);
                m_tfName.setText(text);
                show();
            }
        }

    }

    /**
     * Removes the Directory button.
     * @see #attrChanged
     */
    protected void attrRemoved(com.pelrara.sametime.awareness.AttributeEvent attributeevent) {
        // Only the browse attribute is handled; losing the SIP gateway attribute leaves the
        // community choice in place.
        if(attributeevent.getAttributeKey() == com.pelrara.sametime.awareness.AwarenessConstants.BROWSE_ENABLED && m_browsingEnabled)
            disableDirButton();
    }

    /**
     *  This listener tracks any login event.
     */
    private com.pelrara.sametime.community.LoginListener m_loginListener;

    /**
     *  This listener tracker events of group content getter.
     */
    private com.pelrara.sametime.lookup.GroupContentListener m_groupContentListener;

    /**
     *  This listener tracks attribute changes of the watched server.
     */
    private com.pelrara.sametime.awareness.AttributeListener m_attributeListener;

    /**
     *  This listener listens for selections of items in the
     * resolved list.
     */
    private com.pelrara.sametime.awarenessui.AwarenessViewListener m_awarenessViewListener;

    /**
     *  This listener processes events of resolver.
     *
     * @see com.pelrara.sametime.lookup.ResolveListener
     */
    private com.pelrara.sametime.lookup.ResolveListener m_resolveListener;

    /**
     *  This listener responds to selections of items in the
     * resolved names list control.
     */
    private com.pelrara.sametime.commui.ResolveListListener m_resolveListListener;

    /**
     * This listener tracks key events of the text field.
     */
    private java.awt.event.KeyListener m_keyListener;

    /**
     *  This listener listens for clicks on buttons.
     */
    private java.awt.event.ActionListener m_actionListener;

    /**
     * This method is called when content of the specified group
     * was returned. Every user in the group is selected and the
     * getter stops being listened to.
     *
     * @see com.pelrara.sametime.lookup.GroupContentAdapter#groupContentQueried
     * @see com.pelrara.sametime.lookup.GroupContentEvent#getGroupContent
     */
    protected void groupContentQueried(com.pelrara.sametime.lookup.GroupContentEvent groupcontentevent) {
        // Members that are not STUser, such as nested groups, are skipped. Each user becomes its
        // own RESOLVED event, then the one-off getter stops calling back.
        com.pelrara.sametime.core.types.STObject groupContent[] = groupcontentevent.getGroupContent();
        for(int i = 0; i < groupContent.length; i++)
            if(groupContent[i] instanceof com.pelrara.sametime.core.types.STUser)
                stObjectSelected(null, groupContent[i]);

        ((com.pelrara.sametime.lookup.GroupContentGetter)groupcontentevent.getSource()).removeGroupContentListener(m_groupContentListener);
    }

    /**
     * Requests focus for the dialog and then for its text field.
     */
    public void requestFocus() {
        // super first, then the field, so focus ends in the name field.
        super.requestFocus();
        m_tfName.requestFocus();
    }

    /**
     * Sets GUI available to user.
     *
     * @param enabled a boolean indicating wether Add Dialog should be enabled.
     */
    public void setEnabled(boolean enabled) {
        // super.setEnabled is not called. Only the field, the Add and Directory buttons, and the
        // list panel change state.
        m_tfName.setEnabled(enabled);
        // Add also needs text: enabling the dialog with an empty field leaves Add disabled.
        m_btnAdd.setEnabled(enabled && m_tfName.getText().length() > 0);
        if(m_btnDir != null)
            m_btnDir.setEnabled(enabled);
        m_listPanel.setEnabled(enabled);
    }

    /**
     * Sets the specified color as the new background color for the AddDialog
     * object.
     *
     * @param color a Color specifying the new background
     *                 color for the dialog.
     */
    public void setBackground(java.awt.Color color) {
        // Whatever color the dialog gets, including the control color from initUI, the text field
        // stays at the system window color.
        super.setBackground(color);
        m_tfName.setBackground(java.awt.SystemColor.window);
    }

    private void construct() {
        // Lookup and awareness are asserted; the directory component is optional and only decides
        // m_browsingEnabled.
        m_lookupService = (com.pelrara.sametime.lookup.LookupService)m_session.getCompApi("com.pelrara.sametime.lookup.LookupComp");
        com.pelrara.sametime.awareness.AwarenessService awarenessservice = (com.pelrara.sametime.awareness.AwarenessService)m_session.getCompApi("com.pelrara.sametime.awareness.AwarenessComp");
        m_browsingEnabled = (com.pelrara.sametime.directory.DirectoryService)m_session.getCompApi("com.pelrara.sametime.directory.DirectoryComp") != null;
        m_resourceFile = ((com.pelrara.sametime.resourceloader.ResourceLoaderService)m_session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp")).getBundle("properties/commui");
        com.pelrara.sametime.core.util.Debug.stAssert(m_lookupService != null);
        com.pelrara.sametime.core.util.Debug.stAssert(awarenessservice != null);
        // Listeners come first because initUI registers m_keyListener, m_actionListener,
        // m_resolveListListener and m_awarenessViewListener on the components it creates.
        createListeners();
        initUI();
        // Attached after initUI so the components it walks already exist.
        com.pelrara.sametime.guiutils.accessibility.AccessibilityHelpers.addKeyListenerToSubComponents(this, createKeyHandler());
        // The resolver and watch list are created only after the UI exists, so their events always
        // find built components.
        m_resolver = m_lookupService.createResolver(false, true, true, false);
        m_resolver.addResolveListener(m_resolveListener);
        m_watchList = awarenessservice.createWatchList();
        m_watchList.addAttrListener(m_attributeListener);
        awarenessservice.addToAttrFilter(new int[] {
            com.pelrara.sametime.awareness.AwarenessConstants.BROWSE_ENABLED
        });
        com.pelrara.sametime.community.CommunityService communityservice = (com.pelrara.sametime.community.CommunityService)m_session.getCompApi("com.pelrara.sametime.community.STBase");
        communityservice.addLoginListener(m_loginListener);
        // An existing login is handled here as loggedIn would handle a new one, minus the watch
        // list reset.
        if(communityservice.isLoggedIn())
        {
            setEnabled(true);
            com.pelrara.sametime.core.types.STServer stserver = communityservice.getLogin().getServer();
            m_watchList.addItem(stserver);
        }
        // Older servers get the Directory button at once; newer ones get it from attrChanged when
        // the browse attribute arrives.
        if(!isWatsonServer(m_session))
            enableDirButton();
        // Registered on the field that initUI just built; attrChanged repeats this for each
        // replacement field.
        m_tfName.addTextListener(this);
    }

    /**
     * Creates all listener objects.
     */
    protected void createListeners() {
        // Each anonymous listener only forwards to a protected method of the dialog, so subclasses
        // change behavior by overriding those methods. The instances are kept in fields so cleanUp
        // can remove the very same objects.
        m_actionListener = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent actionevent) {
                AddDialog.this.actionPerformed(actionevent);
            }

        };
        m_keyListener = new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent keyevent) {
                AddDialog.this.keyPressed(keyevent);
            }

            public void keyReleased(java.awt.event.KeyEvent keyevent) {
                AddDialog.this.keyReleased(keyevent);
            }

        };
        m_resolveListener = new com.pelrara.sametime.lookup.ResolveListener() {
            public void resolved(com.pelrara.sametime.lookup.ResolveEvent resolveevent) {
                AddDialog.this.resolved(resolveevent);
            }

            public void resolveFailed(com.pelrara.sametime.lookup.ResolveEvent resolveevent) {
                AddDialog.this.resolveFailed(resolveevent);
            }

            public void resolveConflict(com.pelrara.sametime.lookup.ResolveEvent resolveevent) {
                AddDialog.this.resolveConflict(resolveevent);
            }

        };
        m_resolveListListener = new com.pelrara.sametime.commui.ResolveListListener() {
            public void stObjectSelected(java.lang.String objname, com.pelrara.sametime.core.types.STObject stobject) {
                AddDialog.this.stObjectSelected(objname, stobject);
            }

        };
        m_awarenessViewListener = new com.pelrara.sametime.awarenessui.AwarenessViewAdapter() {
            public void selectionChanged(com.pelrara.sametime.awarenessui.AwarenessViewEvent awarenessviewevent) {
                AddDialog.this.selectionChanged(awarenessviewevent);
            }

        };
        m_attributeListener = new com.pelrara.sametime.awareness.AttributeAdapter() {
            public void attrChanged(com.pelrara.sametime.awareness.AttributeEvent attributeevent) {
                AddDialog.this.attrChanged(attributeevent);
            }

            public void attrRemoved(com.pelrara.sametime.awareness.AttributeEvent attributeevent) {
                AddDialog.this.attrRemoved(attributeevent);
            }

        };
        m_groupContentListener = new com.pelrara.sametime.lookup.GroupContentAdapter() {
            public void groupContentQueried(com.pelrara.sametime.lookup.GroupContentEvent groupcontentevent) {
                AddDialog.this.groupContentQueried(groupcontentevent);
            }

        };
        m_loginListener = new com.pelrara.sametime.community.LoginListener() {

            public void loggedOut(com.pelrara.sametime.community.LoginEvent loginevent) {
                AddDialog.this.loggedOut(loginevent);
            }

            public void loggedIn(com.pelrara.sametime.community.LoginEvent loginevent) {
                AddDialog.this.loggedIn(loginevent);
            }

        };
    }

    /**
     * This method sends an event to all listeners
     * depending on the type of event param.
     *
     * @param resolveviewevent an event
     */
    protected void sendEvent(com.pelrara.sametime.commui.ResolveViewEvent resolveviewevent) {
        // Enumerates the current vector. add and remove install a new copy, so a listener added or
        // removed during a callback takes effect from the next event; an event with any other id
        // reaches no listener.
        for(java.util.Enumeration enumeration = m_listeners.elements(); enumeration.hasMoreElements();) {
            com.pelrara.sametime.commui.ResolveViewListener resolveviewlistener = (com.pelrara.sametime.commui.ResolveViewListener)enumeration.nextElement();
            switch(resolveviewevent.getId()) {
            case ResolveViewEvent.RESOLVED:
                resolveviewlistener.resolved(resolveviewevent);
                break;

            case ResolveViewEvent.RESOLVE_FAILED:
                resolveviewlistener.resolveFailed(resolveviewevent);
                break;
            }
        }

    }

    /**
     * Resolves a name entered in the text field.
     *
     * @see com.pelrara.sametime.lookup.Resolver#resolve
     */
    protected void resolve() {
        java.lang.String name = m_tfName.getText();
        // Null or empty text does nothing and leaves the cursor unchanged.
        if(name == null || name.equals(""))
            return;
        // Clears candidates from an earlier conflict so a new list does not mix with old entries.
        m_list.reset();
        // resetNameField or resolveConflict sets the cursor back to the default.
        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
        // The result arrives later through m_resolveListener as resolved, resolveFailed or
        // resolveConflict.
        m_resolver.resolve(name);
    }

    /**
     * Called when name cannot be resolved.
     * Displays appropriate message on the status bar.
     * The message depend on the reason code.
     *
     * @see com.pelrara.sametime.lookup.ResolveEvent#getReason
     * @see com.pelrara.sametime.lookup.ResolveEvent#getFailedNames
     */
    protected void resolveFailed(com.pelrara.sametime.lookup.ResolveEvent resolveevent) {
        // The field is cleared first; the typed text survives only in the status message and the
        // event.
        resetNameField();
        java.lang.String failedNames[] = resolveevent.getFailedNames();
        // resolve passes a single name, so exactly one failed name is expected; with none, reading
        // index 0 throws.
        com.pelrara.sametime.core.util.Debug.stAssert(failedNames.length == 1);
        java.lang.String failedName = failedNames[0];
        java.lang.String status;
        // ST_UNAUTHORIZED shows NOT_AUTHORIZED without the name; any other reason formats the
        // failed name into STATUS_MSG_NOT_ADDED.
        if(resolveevent.getReason() == com.pelrara.sametime.core.constants.STError.ST_UNAUTHORIZED)
            status = m_resourceFile.getString("NOT_AUTHORIZED");
        else
            status = m_resourceFile.formatString("STATUS_MSG_NOT_ADDED", failedName);
        m_statusBar.setStatus(status);
        // Listeners get a RESOLVE_FAILED event with the failed name and the reason code.
        sendEvent(new ResolveViewEvent(this, failedName, resolveevent.getReason()));
    }

    /**
     * Order matters: the list is disposed, then service listeners are removed, then the window
     * goes. The rebuild in attrChanged disposes only the list.
     */
    public void dispose() {
        m_list.dispose();
        cleanUp();
        super.dispose();
    }

    /**
     * This method is called when name was successfully resolved.
     *
     * @see #stObjectSelected
     */
    protected void resolved(com.pelrara.sametime.lookup.ResolveEvent resolveevent) {
        // A unique match may be a user or a group; stObjectSelected handles both.
        stObjectSelected(resolveevent.getName(), resolveevent.getResolved());
    }

    /**
     * Adds the entered external user, asks the Resolver to resolve the
     * entered name, or adds the single user selected in the resolve list,
     * depending on the current state of the dialog.
     */
    protected void addClicked() {
        // External mode skips the resolver and adds the typed text as an external user. Otherwise,
        // before any conflict, the text is resolved; after one, Add takes the list selection, and
        // only a single selected entry is added, so zero or several do nothing.
        if(m_communityChoice.getSelectedItem() == m_resourceFile.getString("CHOICE_EXTERNAL"))
        {
            com.pelrara.sametime.core.types.STId stid = new STId(m_tfName.getText(), "");
            com.pelrara.sametime.core.types.STUser stuser = new STUser(stid, m_tfName.getText(), "");
            stuser.setExternalUser();
            stObjectSelected(m_tfName.getText(), stuser);
        } else
        if(!m_listShown)
        {
            resolve();
        } else
        {
            com.pelrara.sametime.awareness.STWatchedUser selectedUsers[] = m_list.getSelectedItems();
            if(selectedUsers != null && selectedUsers.length == 1)
                stObjectSelected(m_originalName, selectedUsers[0]);
        }
    }

    /**
     * Called when a user selected some entries in the resolve list.
     * Switches the state of the Add button(disables it if no entry is selected).
     *
     * @see com.pelrara.sametime.awarenessui.AwarenessViewEvent
     * @see com.pelrara.sametime.awarenessui.AwarenessViewEvent#getUsers
     */
    protected void selectionChanged(com.pelrara.sametime.awarenessui.AwarenessViewEvent awarenessviewevent) {
        // Any non-empty selection enables Add; addClicked then acts only when exactly one entry is
        // selected.
        m_btnAdd.setEnabled(awarenessviewevent.getUsers().length != 0);
    }

    /**
     * Clears the dialog and sets it to the state closes to initial.
     */
    protected void resetNameField() {
        // Runs after a user is added and after a failed lookup; Add stays disabled until new text
        // is typed.
        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        m_tfName.setText("");
        m_btnAdd.setEnabled(false);
        if(isVisible())
            m_tfName.requestFocus();
    }

    /**
     * Builds fresh components on each call, from construct and from the SIP rebuild, and rebinds
     * every component field, so any old references go stale.
     */
    private void initUI() {
        m_tfName = new STTextField(25);
        m_list = new AwarenessList(m_session, true);
        java.lang.String statusText = "";
        // The status bar's font and height come from the resource bundle.
        java.awt.Font font = m_resourceFile.getFont("FONT_PLAIN_NAME", "FONT_PLAIN_STYLE", "FONT_PLAIN_SIZE");
        int statusBarHeight = m_resourceFile.getInt("STATUS_BAR_HEIGHT");
        m_statusBar = new Statusbar(statusText, font, statusBarHeight);
        // m_resolveListListener, and through it stObjectSelected, is given to the list's
        // controller.
        m_list.setController(new ResolveListController(m_list, m_resolveListListener));
        m_list.addAwarenessViewListener(m_awarenessViewListener);
        m_tfName.addKeyListener(m_keyListener);
        setLayout(new BorderLayout(3, 3));
        setBackground(java.awt.SystemColor.control);
        setResizable(false);
        m_listPanel = new Panel(new BorderLayout());
        m_listPanel.add("North", new Label(m_resourceFile.getString("LBL_SELECT_USER")));
        m_listPanel.add("Center", m_list);
        m_communityPanel = new Panel(new GridLayout(1, 2));
        java.awt.Panel panel = new java.awt.Panel();
        m_commLabel = new Label(m_resourceFile.getString("LBL_COMMUNITY"));
        m_addToPrivacyLabel = new Label(m_resourceFile.getString("LBL_ADD_TO_PRIVACY_LIST"));
        m_communityChoice = new Choice();
        // Sametime is added first, so the choice starts on Sametime.
        m_communityChoice.addItem(m_resourceFile.getString("CHOICE_SAMETIME"));
        m_communityChoice.addItem(m_resourceFile.getString("CHOICE_EXTERNAL"));
        m_communityChoice.addItemListener(this);
        m_communityPanel.add(m_commLabel);
        m_communityPanel.add(m_communityChoice);
        new java.awt.Panel(new java.awt.FlowLayout(0, 3, 3));
        m_userNameLbl = new Label(m_resourceFile.getString("LBL_NAME"));
        m_addBtnLabel = m_resourceFile.getString("BTN_LBL_ADD");
        m_closeBtnLabel = m_resourceFile.getString("BTN_LBL_CLOSE");
        m_dirBtnLabel = m_resourceFile.getString("BTN_LBL_DIRECTORY");
        java.lang.String buttonLabels[] = {
            m_addBtnLabel, m_closeBtnLabel
        };
        // Two button panels are built up front, one without Directory and one with it;
        // enableDirButton and disableDirButton swap which one sits in the south panel.
        m_btnPnl = new ButtonsPanel(buttonLabels, m_actionListener, ButtonsPanel.RIGHT);
        java.lang.String fullButtonLabels[] = {
            m_addBtnLabel, m_dirBtnLabel, m_closeBtnLabel
        };
        m_fullBtnPnl = new ButtonsPanel(fullButtonLabels, m_actionListener, ButtonsPanel.RIGHT);
        m_southPanel = new Panel(new GridLayout(0, 1, 3, 6));
        // The dialog starts with the panel that has no Directory button.
        m_southPanel.add(m_btnPnl);
        m_southPanel.add(m_statusBar);
        m_btnAdd = m_btnPnl.getButton(m_addBtnLabel);
        m_btnDir = m_btnPnl.getButton(m_dirBtnLabel);
        m_btnClose = m_btnPnl.getButton(m_closeBtnLabel);
        java.awt.GridBagLayout gridbaglayout = new java.awt.GridBagLayout();
        java.awt.GridBagConstraints gridbagconstraints = new java.awt.GridBagConstraints();
        panel.setLayout(gridbaglayout);
        // A fill of 1 is GridBagConstraints.BOTH.
        gridbagconstraints.fill = 1;
		// With the SIP gateway, the community label and choice share the first row and the privacy
		// label takes the next; otherwise only the privacy label sits above the name row.
		// REMAINDER closes a row.
		if (m_sipGatewayEnabled) {
	        gridbagconstraints.gridwidth = 17;
		    gridbaglayout.setConstraints(m_commLabel, gridbagconstraints);
		    panel.add(m_commLabel);

	        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;	
	        gridbaglayout.setConstraints(m_communityChoice, gridbagconstraints);
	        panel.add(m_communityChoice);

	        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;	
	        gridbaglayout.setConstraints(m_addToPrivacyLabel, gridbagconstraints);
	        panel.add(m_addToPrivacyLabel); 
		} else {				
	        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;	
	        gridbaglayout.setConstraints(m_addToPrivacyLabel, gridbagconstraints);
	        panel.add(m_addToPrivacyLabel);
        }

        // The name label and field share one row, with the field closing it.
        gridbagconstraints.gridwidth = 17;	
        gridbaglayout.setConstraints(m_userNameLbl, gridbagconstraints);
        panel.add(m_userNameLbl);

        gridbagconstraints.gridwidth = GridBagConstraints.REMAINDER;	
        gridbaglayout.setConstraints(m_tfName, gridbagconstraints);
        panel.add(m_tfName);
        
        // The candidate list stays hidden until resolveConflict shows it and repacks.
        m_listPanel.setVisible(false);
        add("North", panel);
        add("Center", m_listPanel);
        add("South", m_southPanel);
        // Packed before positioning so getPreferredSize reflects the built layout.
        pack();
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent windowevent) {
                dispose();
            }

        });
        // Placed right of the parent when it fits. With parent x 100, width 400, dialog width 300
        // and a 1024-wide screen, 800 < 1024, so the dialog goes to (500, parent y). A parent at x
        // 600 gives 1300, so the dialog is centered on screen instead.
        java.awt.Rectangle rectangle = getParent().getBounds();
        java.awt.Dimension dimension = getPreferredSize();
        java.awt.Dimension dimension1 = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        if(rectangle.x + rectangle.width + dimension.width < dimension1.width && rectangle.y < dimension1.height)
            setLocation(rectangle.x + rectangle.width, rectangle.y);
        else
            setBounds((dimension1.width - dimension.width) / 2, (dimension1.height - dimension.height) / 2, dimension.width, dimension.height);
        // Add starts disabled; key and text events enable it once text is entered.
        m_btnAdd.setEnabled(false);
        m_tfName.addActionListener(this);
        m_tfName.requestFocus();
    }

    /**
     * Swaps in the panel with Directory and resizes to the new preferred size. The Add state is
     * copied because the new panel has its own Button instances, and the button fields are
     * repointed so later state changes reach the visible buttons.
     */
    protected void enableDirButton() {
        boolean enabled = m_btnAdd.isEnabled();
        m_southPanel.removeAll();
        m_southPanel.add(m_fullBtnPnl);
        m_southPanel.add(m_statusBar);
        setSize(getPreferredSize());
        validate();
        m_statusBar.repaint();
        m_btnAdd = m_fullBtnPnl.getButton(m_addBtnLabel);
        m_btnClose = m_fullBtnPnl.getButton(m_closeBtnLabel);
        m_btnDir = m_fullBtnPnl.getButton(m_dirBtnLabel);
        m_btnAdd.setEnabled(enabled);
    }

    /**
     * Reverses enableDirButton, keeping the Add state and the current window size.
     */
    protected void disableDirButton() {
        boolean enabled = m_btnAdd.isEnabled();
        m_southPanel.removeAll();
        m_southPanel.add(m_btnPnl);
        m_southPanel.add(m_statusBar);
        validate();
        m_btnAdd = m_btnPnl.getButton(m_addBtnLabel);
        m_btnClose = m_btnPnl.getButton(m_closeBtnLabel);
        m_btnAdd.setEnabled(enabled);
    }

    /**
     * Copy-on-write, so sendEvent's enumeration is never changed under it. Duplicates are kept, so
     * a listener added twice gets each event twice.
     */
    public void addResolveViewListener(com.pelrara.sametime.commui.ResolveViewListener resolveviewlistener) {
        java.util.Vector vector = (java.util.Vector)m_listeners.clone();
        vector.addElement(resolveviewlistener);
        m_listeners = vector;
    }

    /**
     * removeElement drops only the first occurrence of a listener added more than once.
     */
    public void removeResolveViewListener(com.pelrara.sametime.commui.ResolveViewListener resolveviewlistener) {
        java.util.Vector vector = (java.util.Vector)m_listeners.clone();
        vector.removeElement(resolveviewlistener);
        m_listeners = vector;
    }

    /**
     * Passes this dialog to the Directory dialog and hides itself after showing it; a null
     * m_dirTitle keeps the Directory dialog's own title.
     */
    protected void openDirectoryDialog() {
        DirectoryDialog directorydialog = new DirectoryDialog(m_parentFrame, m_session, this);
        if(m_dirTitle != null)
            directorydialog.setTitle(m_dirTitle);
        directorydialog.setVisible(true);
        setVisible(false);
    }

    public java.awt.Insets getInsets() {
        // Adds 5 at the top and 8 on each side, none at the bottom, on a clone so super's object
        // is untouched: (25,4,4,4) becomes (30,12,4,12).
        java.awt.Insets insets = (java.awt.Insets)super.getInsets().clone();
        insets.top += 5;
        insets.left += 8;
        insets.right += 8;
        return insets;
    }

    /**
     * Switches the dialog to list mode. The name is stored, m_listShown makes Add read the
     * selection, and the list panel is shown and repacked with the candidates. Each candidate is
     * cast to STUser, so a non-user entry throws ClassCastException.
     */
    protected void resolveConflict(com.pelrara.sametime.lookup.ResolveEvent resolveevent) {
        setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        m_statusBar.setStatus(m_resourceFile.getString("STATUS_MSG_AMBIGUITY"));
        m_originalName = resolveevent.getName();
        m_listShown = true;
        m_listPanel.setVisible(true);
        pack();
        com.pelrara.sametime.core.types.STObject resolvedList[] = resolveevent.getResolvedList();
        com.pelrara.sametime.core.types.STUser users[] = new com.pelrara.sametime.core.types.STUser[resolvedList.length];
        for(int i = 0; i < users.length; i++)
            users[i] = (com.pelrara.sametime.core.types.STUser)resolvedList[i];
        m_list.addUsers(users);
    }

    private com.pelrara.sametime.lookup.LookupService m_lookupService;
    /**
     * One resolver serves the dialog's whole lifetime, created in construct and detached in
     * cleanUp.
     */
    private com.pelrara.sametime.lookup.Resolver m_resolver;
    /**
     * Replaced by each initUI; the same listener objects are registered on every new list.
     */
    private com.pelrara.sametime.awarenessui.list.AwarenessList m_list;
    /**
     * Holds at most the server of the current login.
     */
    private com.pelrara.sametime.awareness.WatchList m_watchList;
    private com.pelrara.sametime.core.comparch.STSession m_session;
    /**
     * Replaced rather than changed by add and remove; only cleanUp clears it in place.
     */
    private java.util.Vector m_listeners;
    private java.awt.Panel m_communityPanel;
    private java.awt.Panel m_listPanel;
    private java.awt.Choice m_communityChoice;
    private java.awt.Label m_addToPrivacyLabel;
    private java.awt.Label m_addToPrivacyExLabel;
    private java.awt.Label m_userNameLbl;
    private java.awt.Label m_commLabel;
    private java.awt.Panel m_southPanel;
    /**
     * Refers to the Add button of whichever panel is in the south panel, so it is repointed on
     * every swap.
     */
    private java.awt.Button m_btnAdd;
    private java.awt.Button m_btnClose;
    /**
     * May be null, so each use checks it first.
     */
    private java.awt.Button m_btnDir;
    private com.pelrara.sametime.guiutils.misc.STTextField m_tfName;
    private com.pelrara.sametime.guiutils.misc.ButtonsPanel m_btnPnl;
    private com.pelrara.sametime.guiutils.misc.ButtonsPanel m_fullBtnPnl;
    private com.pelrara.sametime.guiutils.statusbar.Statusbar m_statusBar;

    private com.pelrara.sametime.resourceloader.STBundle m_resourceFile;
    /**
     * False means Add resolves the typed text; true means Add takes the list selection.
     * resolveConflict sets it, and stObjectSelected clears it for a user.
     */
    private boolean m_listShown;
    private java.awt.Frame m_parentFrame;
    /**
     * True when the directory component exists; gates attrChanged and attrRemoved.
     */
    private boolean m_browsingEnabled;
    
    /**
     * Package-visible; lets a SIP gateway attribute trigger the rebuild in attrChanged.
     */
    boolean m_addAlsoExternal;
    /**
     * Read by initUI to decide whether the community label and choice are laid out.
     */
    private boolean m_sipGatewayEnabled;
    
    private static final short SAMETIME_USER_PANEL = 1;
    private static final short EXTERNAL_USER_PANEL = 2;
}
