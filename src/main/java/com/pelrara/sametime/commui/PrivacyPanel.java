/*
 * Edits the logged-in user's privacy setting. Three radio-style checkboxes choose everybody, only
 * listed users, or everybody except listed users, and the AWT list shows the names of the chosen
 * mode. Two name-keyed hashtables keep the include and exclude sets apart, so switching modes
 * keeps both, and the list is rebuilt from whichever table applies. Names arrive through an
 * AddDialog whose resolve events reach resolved and resolveFailed. Login events enable or clear
 * the controls and reload the server list, and submit turns the current mode and table into an
 * STPrivacyList for changeMyPrivacy.
 */
package com.pelrara.sametime.commui;

import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STPrivacyList;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.StaticProps;
import com.pelrara.sametime.guiutils.accessibility.KeyAction;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.guiutils.misc.UbqDialogListener;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PrivacyPanel extends Panel {

	/**
	 * Indexes into m_cbMode, matching the order of the CHECK_BOX_TEXT entries that label the
	 * checkboxes.
	 */
	static final int MODE_ALL = 0;
    static final int MODE_INCLUDING = 1;
    static final int MODE_EXCLUDING = 2;

    private STSession m_session;
    private CommunityService  m_commService;
    /**
     * Keyed by user name with the STUser as value; a name already present is not added twice.
     */
    private Hashtable m_excludeUsers = new Hashtable();
    private Hashtable m_includeUsers = new Hashtable();
    private CheckboxGroup m_cgroup;
    Checkbox[] m_cbMode = new Checkbox[3];
    private List m_list;
    AddDialog m_addDialog;
    private Button m_add;
    private Button m_remove;
    /**
     * Nearest Frame ancestor, found in addNotify; used as the owner of the add dialog and popups
     * and null until then.
     */
    private Frame m_container;
    /**
     * Background for the disabled list, kept in step by setBackground.
     */
    private Color m_bgColor = new Color(0xc0, 0xc0, 0xc0);

    private STBundle               m_resource;
    private ResourceLoaderService  m_resService;


	public Insets getInsets() {
        // Clones before adding 5 on top, 8 at the bottom and 8 on each side, so the superclass
        // object is not changed in place.
        Insets i = (Insets)super.getInsets().clone();
        i.top += 5;
        i.bottom += 8;
        i.left += 8;
        i.right += 8;
        return i;
    }


    /**
     * The three mode keys only move focus to a checkbox and do not select it; the Add and Remove
     * keys call the same methods as the buttons.
     */
    Enumeration getActionKeys() {
        Vector v = new Vector();
        v.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resource.getString("MN_RADIO_EVERYBODY"))) {
	        public void executeKeyMethod() {
	            m_cbMode[MODE_ALL].requestFocus();
	        }
		});
		v.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resource.getString("MN_RADIO_ONLY"))) {
	        public void executeKeyMethod() {
	            m_cbMode[MODE_INCLUDING].requestFocus();
	        }
		});
		v.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resource.getString("MN_RADIO_EXCEPT"))) {
	        public void executeKeyMethod() {
	            m_cbMode[MODE_EXCLUDING].requestFocus();
	        }
		});
		v.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resource.getString("MN_BTN_ADD"))) {
	        public void executeKeyMethod() {
	            addPressed();
	        }
		});
		v.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_resource.getString("MN_BTN_REMOVE"))) {
	        public void executeKeyMethod() {
	            removePressed();
	        }
		});
		return v.elements();
	}




    protected void loggedOut(LoginEvent e) {
		// Clears the list and disables the controls; the tables are refilled from the server on
		// the next login.
		disableButtons(false);
    }

    // override the setBackground method of a Panel to update our bg color.
    public void setBackground(Color c) {
		super.setBackground(c);
        // Stored so disableButtons and the AIX path in resolved can reapply this colour to the
        // list.
        m_bgColor = c;
	}



// Constructor -------------------------------------------------------------

	public PrivacyPanel(STSession session) {

		m_session = session;
        m_commService = (CommunityService)session.getCompApi("com.pelrara.sametime.community.STBase");

	    m_resService = (ResourceLoaderService)session.getCompApi( "com.pelrara.sametime.resourceloader.ResourceLoaderComp" );
	    m_resource = m_resService.getBundle("properties/commui");


     	// Fifteen visible rows; created before initUI places it in the layout.
     	m_list = new List(15);
        m_commService.addLoginListener(new LoginListener() {
	        public void loggedOut(LoginEvent e) {
		        PrivacyPanel.this.loggedOut(e); };
			public void loggedIn(LoginEvent e) {
		        PrivacyPanel.this.loggedIn(e); };
		});

		// initUI must run first, because getCurrentPrivacyList selects checkboxes in m_cgroup and
		// m_cbMode.
		initUI();

		// When logged out nothing is loaded and no checkbox is selected until loggedIn.
		if(m_commService.isLoggedIn())
            getCurrentPrivacyList();
	}


// Utility Methods  --------------------------------------------------------

	void removePressed() {
    	// Removes the selected name from the list and from the current mode's table; any mode
    	// other than only-listed uses the exclude table. It then selects the first row so repeated
    	// Remove keeps working, or disables Remove once the list is empty.
    	String s = m_list.getSelectedItem();
    	if(s == null || s.equals(""))
        	return;
		m_list.remove(s);
        if(m_cgroup.getSelectedCheckbox() == m_cbMode[MODE_INCLUDING])
	        m_includeUsers.remove(s);
        else
        	m_excludeUsers.remove(s);

        if(m_list.getItemCount() == 0)
	         m_remove.setEnabled(false);
        else
	        m_list.select(0);
	}

    protected void resolved(ResolveViewEvent e) {
		// A name already in the current mode's table returns early, keeping list rows unique; the
		// new row is then selected as the last item.
		String s = e.getUser().getName();
        Checkbox cb = m_cgroup.getSelectedCheckbox();
        if(cb == m_cbMode[MODE_INCLUDING]) {
	        if(m_includeUsers.get(s) != null)
	            return;
	        m_includeUsers.put(s, e.getUser());
        } else
        if(cb == m_cbMode[MODE_EXCLUDING]) {
            if(m_excludeUsers.get(s) != null)
	            return;
	        m_excludeUsers.put(s, e.getUser());
        }
		m_list.add(s);
        m_remove.setEnabled(true);
        int numItems = m_list.getItemCount();
		if(numItems != 0)
	        m_list.select(numItems-1);

		// On AIX the list background is reset to the stored colour after the change.
		if(StaticProps.m_bAIXOS) 
	        m_list.setBackground(m_bgColor);
    }

    /**
     * Shows the unresolved name in an error popup. On close the listener removes itself and gives
     * focus back to the add dialog so the user can retry.
     */
    protected void resolveFailed(ResolveViewEvent e) {
        Object[] objArgs;
        objArgs = new Object[] {e.getResolvedName()};
        UbqDialog dlg = new UbqDialog(m_container, m_resource.getString("ERROR_POPUP_TITLE"),
                                      m_resource.formatStringArray("USER_NOT_FOUND", objArgs), m_resource.formatStringArray("BTN_LBL_OK"));
        dlg.setImage(m_resService.getImage("images/alert.gif"));
        dlg.addListener(new UbqDialogListener() {
	        public void ubqDialogClosed(UbqDialog dialog, int listIndex, boolean bModeless) {
	            dialog.removeListener(this);
	            m_addDialog.requestFocus();
	        }
		});
        dlg.setVisible(true);
    }


    protected void itemStateChanged(ItemEvent e) {
        Enumeration enu;
		// Rebuilds the list from the selected mode's table. The everybody mode clears and disables
		// everything, and Remove is enabled only when at least one name is added. Hashtable key
		// order is unspecified, so rows may not follow the order they were added in.
		m_list.removeAll();
        m_remove.setEnabled(false);
        Checkbox cb = m_cgroup.getSelectedCheckbox();
        if(cb == m_cbMode[MODE_ALL]) {
	        disableButtons(false);
        	return;
        }
		if(cb == m_cbMode[MODE_INCLUDING])
	        enu = m_includeUsers.keys();
        else
	        enu = m_excludeUsers.keys();
        while(enu.hasMoreElements()) {
	        m_list.add((String)enu.nextElement());
            m_remove.setEnabled(true);
        }
        m_add.setEnabled(true);

		if(!StaticProps.m_bAIXOS) 
	        m_list.setBackground(Color.white);
    }

    protected void windowClosing(WindowEvent e) {
        // Disposes the add dialog and drops the reference, so the next addPressed builds a new
        // one.
        if(e.getSource() == m_addDialog) {
            m_addDialog.dispose();
            m_addDialog = null;
        }
    }


    public void setVisible(boolean b){
        // Showing reloads from the server, which replaces any edits not yet submitted; hiding
        // disposes an open add dialog.
        if(b) {
	        if(m_commService.isLoggedIn())
   	            getCurrentPrivacyList();
        } else
        if(m_addDialog != null) {
	   		m_addDialog.dispose();
            m_addDialog = null;
        }
        super.setVisible(b);
    }

    public void addNotify() {
		super.addNotify();
        // Walks up the parents to the first Frame and stops there; with no Frame above,
        // m_container keeps its earlier value.
        for(Component c=getParent(); c != null; c=c.getParent()) {
	        if(c instanceof Frame) {
	            m_container = (Frame)c;
	            return;
            }
        }
        return;
    }


// Overriding Methods -----------------------------------------------------------

	protected void loggedIn(LoginEvent e) {
    	// Despite its name, disableButtons(true) enables Add and Remove before the list is
    	// reloaded.
    	disableButtons(true);
        getCurrentPrivacyList();
    }


	protected void getCurrentPrivacyList() {

		// Replaces both tables and the list with the server's privacy list. Example: an excluding
		// list holding a and b fills the exclude table, shows a and b with a selected, and selects
		// the except mode. An excluding list with no users selects everybody and disables the
		// controls; a non-excluding list always selects the only-listed mode, even when empty.
		STPrivacyList myList = m_commService.getLogin().getMyPrivacy();
	    m_list.clear();
        m_excludeUsers.clear();
        m_includeUsers.clear();
        Enumeration enu = myList.elements();
        STUser user;

		if(myList.isExcluding()) {
        	while(enu.hasMoreElements()) {
				user = (STUser)enu.nextElement();
		        m_excludeUsers.put(user.getName(), user);
                m_list.add(user.getName());
            }
            if(m_list.getItemCount() == 0) {
		         m_cgroup.setSelectedCheckbox(m_cbMode[MODE_ALL]);
                disableButtons(false);
            }
            else {
				m_list.select(0);
                m_cgroup.setSelectedCheckbox(m_cbMode[MODE_EXCLUDING]);
            }
        } else {
        	while(enu.hasMoreElements()) {
				user = (STUser)enu.nextElement();
		        m_includeUsers.put(user.getName(), user);
                m_list.add(user.getName());
            }
            if(m_list.getItemCount() != 0)
		        m_list.select(0);
            m_cgroup.setSelectedCheckbox(m_cbMode[MODE_INCLUDING]);
        }
	}

    /**
     * Shown by submit when the include or except mode has no users.
     */
    protected void errorPopup() {
    	UbqDialog dlg = new UbqDialog(
            m_container, 
            m_resource.getString("SAMETIME_TITLE"), 
            m_resource.formatStringArray("LIST_EMPTY"), 
	        m_resource.formatStringArray("BTN_LBL_OK"));

        dlg.setImage(m_resService.getImage("images/alert.gif"));
        dlg.setVisible(true);
    }


// UI Implementation -------------------------------------------------------

	void addPressed() {
        // The add dialog is created once and reused until it is closed or the panel is hidden;
        // each call brings it to the front with focus.
        if(m_addDialog == null) {
			String s = m_resource.getString("ADD_DIALOG_TITLE");
			String t = m_resource.getString("DIRECTORY_DIALOG_TITLE_2");

            m_addDialog = new AddDialog(m_container, m_session, s, t, true);
            m_addDialog.addResolveViewListener(new ResolveViewListener() {
		        public void resolved(ResolveViewEvent e) {
		            PrivacyPanel.this.resolved(e); };
				public void resolveFailed(ResolveViewEvent e) {
		            PrivacyPanel.this.resolveFailed(e); };
			});
            m_addDialog.pack();
            // Lets closing the add dialog dispose it and clear m_addDialog through windowClosing
            // and windowClosed.
            m_addDialog.addWindowListener(new PrivacyPanelWindowListener(this));
		}
		m_addDialog.setVisible(true);
        m_addDialog.toFront();
        m_addDialog.requestFocus();
	}


	/**
	 * Buttons are looked up by their label text, so the two labels must differ. Checkboxes start
	 * unselected and all share one item listener.
	 */
	private void initUI() {
		String []buttonNames = {m_resource.getString("BTN_ADD_WITH_ELLIPSES"), m_resource.getString("BTN_LBL_REMOVE")};

		ActionListener al = new ActionListener() {
              	public void actionPerformed(ActionEvent evt) {
                    PrivacyPanel.this.actionPerformed(evt);
				};
		};

        ButtonsPanel bp = new ButtonsPanel(buttonNames, al, ButtonsPanel.RIGHT);

        m_add = bp.getButton(buttonNames[0]);
        m_remove = bp.getButton(buttonNames[1]);

        m_cgroup = new CheckboxGroup();

        // One checkbox is made per entry of this bundle array, stored at the same index in
        // m_cbMode.
        String[] sCBText = m_resource.formatStringArray("CHECK_BOX_TEXT");
		Container pCB = new Panel(new GridLayout(0, 1));
		ItemListener il = new ItemListener() {
		        public void itemStateChanged(ItemEvent e) {
		            PrivacyPanel.this.itemStateChanged(e);
	            };
		};
        for(int i = 0; i < sCBText.length; i++) {
			m_cbMode[i] = new Checkbox(sCBText[i], m_cgroup, false);
			pCB.add(m_cbMode[i]);
	        m_cbMode[i].addItemListener(il);
        }

		setLayout(new BorderLayout(3,5));

        add("North", pCB);
        add("Center", m_list);
        add("South", bp);
        validate();
    }

    protected void actionPerformed(ActionEvent e) {
		// Two separate ifs; an event matches at most one button.
		if(e.getSource() == m_add)
	        addPressed();
        if(e.getSource() == m_remove)
            removePressed();
    }

    protected void windowClosed(WindowEvent e) {
        // Clears the reference when the add dialog closes by any route, including dispose.
        if(e.getSource() == m_addDialog)
            m_addDialog = null;
    }

    /**
     * b=true enables the buttons with a white list, and b=false disables them with the stored
     * background; the list is emptied in both cases.
     */
    protected void disableButtons(boolean b) {
		m_list.removeAll();

        m_list.setBackground(b ? Color.white : m_bgColor);

    	m_add.setEnabled(b);
        m_remove.setEnabled(b);
    }


// Public Methods ----------------------------------------------------------

    public boolean submit() {

		// Only-listed uses the include table, and both the except and everybody modes take the
		// MODE_ALL path. The constructor gets true for those two modes and false for only-listed;
		// everybody sends the list with no users. Example: except mode with {a} builds
		// STPrivacyList(true) holding a. An empty table in either listed mode shows the popup and
		// returns false without sending anything.
		int newMode;
        Checkbox cb = m_cgroup.getSelectedCheckbox();

        if(cb == m_cbMode[MODE_INCLUDING])
	        newMode = MODE_INCLUDING;
        else
        	newMode = MODE_ALL;
		STPrivacyList myList = new STPrivacyList((newMode == MODE_ALL) ? true : false);

        if(cb != m_cbMode[MODE_ALL]) {
	        Enumeration e=(newMode == MODE_INCLUDING) ? m_includeUsers.elements() : m_excludeUsers.elements();

			if(!e.hasMoreElements()) {
	   		    errorPopup();
				return false;
            }

            while(e.hasMoreElements())
	            myList.addUser((STUser)e.nextElement());
        }

        // The new list is sent through the current login object.
        m_commService.getLogin().changeMyPrivacy(myList);
        return true;
    }

}
