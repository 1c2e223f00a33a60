/*
 * Shows a directory picker, a search field and a paged result list, and reports the chosen users
 * and groups to registered DirectoryListViewListeners. Inner adapter objects made in
 * createListeners forward every service, login, view and widget callback to the panel's protected
 * handlers. On login, or at construction if already logged in, all directories are queried;
 * allDirectoriesQueried fills the drop-down and opens the first one, directoryOpened asks for the
 * first chunk, and entriesQueried fills the list model. Each chunk or search request stores its
 * reply id in m_request, and replies carrying any other id are dropped. Most handlers lock the
 * panel so that setting m_request and checking it cannot interleave.
 */
package com.pelrara.sametime.directoryui;

import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.directory.Directory;
import com.pelrara.sametime.directory.DirectoryEvent;
import com.pelrara.sametime.directory.DirectoryListener;
import com.pelrara.sametime.directory.DirectoryService;
import com.pelrara.sametime.directory.DirectoryServiceListener;
import com.pelrara.sametime.guiutils.accessibility.KeyAction;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.guiutils.misc.ImageButton;
import com.pelrara.sametime.guiutils.misc.STTextField;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.guiutils.tree.CellData;
import com.pelrara.sametime.guiutils.tree.ColumnAttributes;
import com.pelrara.sametime.guiutils.tree.ContentProvider;
import com.pelrara.sametime.guiutils.tree.McListView;
import com.pelrara.sametime.guiutils.tree.TreeNode;
import com.pelrara.sametime.guiutils.tree.ViewListener;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.text.BreakIterator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

public class DirectoryPanel
extends Panel
implements ContentProvider
{
    // Components
    private int                     PADDING = 5;
    /**
     * Bundle name used by the one-argument constructor.
     */
    private static String           BUNDLE_FILE_NAME = "properties/directoryui";
    /**
     * Bundle that supplies the mnemonic key strings read by getActionKeys.
     */
    private static String		    COMM_BUNDLE_FILE_NAME = "properties/commui";
    private STBundle                m_res;
    private ResourceLoaderService   m_resService;

    /**
     * Holds the titles of m_dirs in the same order; itemStateChanged maps a chosen title back to
     * its directory by string equality.
     */
    Choice                          m_dirsTitles;
    STTextField                     m_tfSearch;
    private Button                  m_searchBtn;
    /**
     * Text painted between the paging buttons; a single space when the last chunk was empty.
     */
    private String                  m_lastFirstNames = " ";
	
    private DirectoryListModel      m_listModel;
    private DirectoryListView       m_listView;
    private McListView              m_mcListView;
    private ColumnAttributes        m_fullNameColumn;
    private ImageButton             m_nextBtn;
    private ImageButton         	m_prevBtn;
    private DirectoryService        m_dirService;
    /**
     * Id of the latest entry query; entriesQueried compares replies against it with equals, so a
     * newer request silently supersedes an older one.
     */
    Integer                  		m_request;
    /**
     * Directories from the last allDirectoriesQueried; null until that first arrives.
     */
    private Directory[]             m_dirs;
    /**
     * The single directory currently opened with m_directoryListener attached; null before any
     * open, after an empty directory list, and after removeNotify or removeServiceListeners.
     */
    Directory                       m_openDir;
    /**
     * Chunk size set through setMaxEntries; -1 means unset, and directoryOpened applies it only
     * when it is above -1.
     */
    private short                   m_chunkSize   = -1;
    private Image                   m_groupImage;
    private Image                   m_userImage;
    /**
     * Copy-on-write list: add and remove replace it with a changed clone, so sendEvent can walk it
     * without a lock and never sees a half-updated list.
     */
    private Vector                  m_listeners = new Vector();
    private CommunityService        m_comm;
    /**
     * One error dialog reused for every message; created lazily and disposed in removeNotify.
     */
    private UbqDialog               m_ubqDialog;
    private ActionListener          m_actionListener;
    private TextListener            m_textListener;
    private DirectoryListener       m_directoryListener;
    private DirectoryServiceListener m_directorySrvListener;
    private ViewListener            m_viewListener;
    private LoginListener           m_loginListener;
    /**
     * True when the last selection reported to listeners was empty; used by selectionChanged to
     * suppress repeated empty events.
     */
    private boolean 				m_selectionEmpty = true;
	
	/**
	 * When disabling, listeners get an empty SELECTION_CHANGED event so they drop any selection
	 * from the now unusable list.
	 */
	protected void enableSubComponents(boolean enable)
	{
		m_dirsTitles.setEnabled(enable);
		m_listView.setEnabled(enable);
		m_nextBtn.setEnabled(enable);
		m_prevBtn.setEnabled(enable);
		m_tfSearch.setEnabled(enable);
		// The search button also needs a chosen directory; getSelectedItem is null while the
		// drop-down has no items.
		m_searchBtn.setEnabled(enable & (m_dirsTitles.getSelectedItem() != null));
		if (!enable){
			sendEvent(new DirectoryListViewEvent(this, DirectoryListViewEvent.SELECTION_CHANGED, new Vector()));
		}
	}
	
	/*
	 * ContentProvider interface implementation
	 */
	public CellData getContent(ColumnAttributes c, Hashtable host) { return null; }

	/* (non-Javadoc)
	 * @see com.pelrara.sametime.directory.DirectoryListener#entriesQueried(com.pelrara.sametime.directory.DirectoryEvent)
	 */
	protected synchronized void entriesQueried(DirectoryEvent e) {
		
		//Check that we still interested in this query (the methods that query hold the lock until
		//m_request is set, so a quick reply is not taken for a stale one)
		if(!e.getRequestId().equals(m_request))
			return;
		// The previous chunk is cleared first, so the list only ever holds the current reply.
		m_listModel.resetTree();
		Vector nodesToInsert = new Vector();

		Vector v = new Vector();
		// Groups all share this single empty cell, so their full-name column stays blank.
		v.addElement( new CellData( "" ) );
		// Build a list node for every entry of the query result (type 1: group, type 0: user)
		STObject[] entries = e.getEntries();
		for (int i = 0; i < entries.length; i++) {
			if (entries[i] instanceof STGroup) {
				nodesToInsert.addElement(new DirectoryNode((STGroup)entries[i], entries[i].getName(), m_groupImage , null, v, DirectoryNode.ENTRY_TYPE_GROUP));	
			} else {
				// Each user gets its own row cell: the full-name column shows getName while the
				// node label is the nickname.
				Vector vector = new Vector();
				vector.addElement( new CellData( entries[i].getName() ) );
				nodesToInsert.addElement(new DirectoryNode((STUser)entries[i], ((STUser)entries[i]).getNickName(), m_userImage, null, vector, DirectoryNode.ENTRY_TYPE_USER));
			}
		}
		// The reply's start and end flags are passed through so the model knows whether this chunk
		// is the first and/or the last.
		m_listModel.insertNodes(nodesToInsert, e.isAtEnd(), e.isAtStart());
		updateStartEndLabel(entries);
		// enableSubComponents turns both paging buttons on, so the two lines after it must run
		// afterwards to disable the direction that has no more chunks.
		enableSubComponents(true);
		m_nextBtn.setEnabled(!e.isAtEnd());
		m_prevBtn.setEnabled(!e.isAtStart());

		// Repaint so paint draws the new first/last label.
		repaint();
		setCursor(Cursor.getDefaultCursor());
	}

	/* (non-Javadoc)
	 * @see com.pelrara.sametime.community.LoginListener#loggedOut(com.pelrara.sametime.community.LoginEvent)
	 */
	protected synchronized void loggedOut(LoginEvent event) {
		// Only the panel itself is disabled; loggedIn re-enables it.
		setEnabled(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Builds the paging label from the first word of the first and the last entry. For example,
	 * "Ann Lee" … "Zoe Park" gives "Ann", the SEPERATOR string and "Zoe".
	 */
	protected void updateStartEndLabel(STObject[] tmp)
	{
		if (tmp.length > 0)
		{
			String theFirst;
			String theLast;
			if (tmp[0] instanceof STUser)
				theFirst = ((STUser)tmp[0]).getDisplayName();
			else
				theFirst = tmp[0].getName();
			if (tmp[tmp.length-1] instanceof STUser)
				theLast = ((STUser)tmp[tmp.length-1]).getDisplayName();
			else
				theLast = tmp[tmp.length-1].getName();
			// With the text "Ann Lee" the word boundaries are 0, 3, 4 and 7, so next() returns 3
			// and the substring is "Ann". On empty text next() returns DONE (-1), which Math.max
			// clamps to 0, giving an empty word.
			BreakIterator wb = BreakIterator.getWordInstance();
			wb.setText(theFirst);
			theFirst = theFirst.substring(0, Math.max(0, wb.next()));
			wb.setText(theLast);
			theLast = theLast.substring(0, Math.max(0, wb.next()));
			m_lastFirstNames = theFirst + " " + m_res.getString("SEPERATOR") + " " + theLast;
        } else 
             m_lastFirstNames = " ";
	}

	/**
	 * Switches the open directory to the one whose title matches the chosen item; with duplicate
	 * titles the first match wins, and with no match nothing changes.
	 */
	protected synchronized void itemStateChanged(ItemEvent e) {
		String selectedDir = (String) e.getItem();
		for (int i = 0; i < m_dirs.length; i++){
			if (m_dirs[i].getTitle().equals(selectedDir)){
				// The old directory is detached and closed before the new one is opened, so only
				// one directory ever feeds this panel.
				if (m_openDir != null) {
					m_openDir.removeDirectoryListener(m_directoryListener);
					m_openDir.close();
				}
				m_openDir = m_dirs[i];
				m_openDir.addDirectoryListener(m_directoryListener);
				m_openDir.open();
				// The wait cursor stays until entriesQueried, directoryOpenFailed or
				// entriesQueryFailed resets it.
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				break;
			}
		}
	}

	/**
	 * The reply arrives in allDirectoriesQueried, which rebuilds the drop-down and reopens the
	 * first directory.
	 */
	protected synchronized void loggedIn(LoginEvent e) {
		m_dirService.queryAllDirectories();
		setEnabled(true);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}


	/*
	 * ContentProvider interface implementation
	 */
	public CellData getEmptyContent(ColumnAttributes c) { return null; }

	/**
	 * Reached from the search button, from Enter in the text field (both use m_actionListener) and
	 * from the paging buttons; with no open directory every action is ignored.
	 */
	protected synchronized void actionPerformed(ActionEvent e) {
		if (m_openDir == null)
			return;
		// Blank or all-space text starts no search, but a non-blank text is sent untrimmed.
		if (    (e.getSource() == m_searchBtn || e.getSource() == m_tfSearch) 
			&& (m_tfSearch.getText().trim().length() > 0))
 		{
			// Search category 
			m_request = m_openDir.queryEntries(m_tfSearch.getText());
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}	
		// queryEntries(false) asks for the following chunk and queryEntries(true) for the
		// preceding one; the node handler in nodeDoubleClicked uses the same mapping.
		if (e.getSource() == m_nextBtn)
 		{
			// Search for next chunk  
			m_request = m_openDir.queryEntries(false);
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		if (e.getSource() == m_prevBtn)
		{
			// Search for previous chunk  
			m_request = m_openDir.queryEntries(true);
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	/* (non-Javadoc)
	 * @see com.pelrara.sametime.directory.DirectoryServiceListener#allDirectoriesQueried(com.pelrara.sametime.directory.DirectoryEvent)
	 */
	protected void allDirectoriesQueried(DirectoryEvent e){
		// This handler is not synchronized, unlike the entry and selection handlers.
		enableSubComponents(true);
		setCursor(Cursor.getDefaultCursor());
		Directory[] dirs = e.getDirectories();
		// The drop-down and the list are rebuilt from scratch, so a repeated query never leaves
		// stale titles or entries.
		m_dirsTitles.removeAll();
		m_listModel.resetTree();
		for (int i = 0; i < dirs.length; i++){
			m_dirsTitles.addItem(dirs[i].getTitle());
		}
		// Detaching before closing keeps late events from the old directory away from this panel.
		if (m_openDir != null) {
			m_openDir.removeDirectoryListener(m_directoryListener);
			m_openDir.close();
			m_openDir = null;
		}
		m_dirs = dirs;
		// With no directories m_openDir stays null, so searches and paging do nothing until a
		// later query returns some.
		if (dirs.length > 0){
			m_openDir = m_dirs[0];
			m_openDir.addDirectoryListener(m_directoryListener);
			m_openDir.open();
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	/**
	 * Copy-on-write add: a clone is changed and swapped in, so a dispatch already under way keeps
	 * its old snapshot.
	 */
	public synchronized void addDirectoryListViewListener(
		DirectoryListViewListener l ) {
		Vector v = (Vector)m_listeners.clone();
		v.addElement(l);
		m_listeners = v;
	}

	/**
	 * Walks up the container chain to the nearest Frame to own the dialog; if there is none, a new
	 * Frame that is never shown becomes the owner.
	 */
	protected synchronized void createErrorDialog()
	{
		Component parent = getParent();
		Frame csParent = new Frame();
		while (parent != null) {
			if (parent instanceof Frame) {
				csParent = (Frame)parent;
				break;
			}
			parent = parent.getParent();
		} 
		Debug.println(4, "UbqDialog Parent: " + csParent);				
		m_ubqDialog = new UbqDialog(csParent);
	}

	/**
	 * Enables search for any non-blank text; unlike enableSubComponents it does not check that a
	 * directory is chosen.
	 */
	protected void  textValueChanged(TextEvent e) {
		boolean enabled = (m_tfSearch.getText().trim().length() > 0);
		m_searchBtn.setEnabled(enabled);
	}


	/**
	 * Releases the dialog and the open directory when the panel leaves its display hierarchy;
	 * addNotify makes a new dialog, but a directory is only reopened by a later drop-down choice
	 * or allDirectoriesQueried.
	 */
	public void removeNotify()
	{
		if (m_ubqDialog != null) {
			m_ubqDialog.dispose();
			m_ubqDialog = null;
		}
		if (m_openDir != null){
			m_openDir.removeDirectoryListener(m_directoryListener);
			m_openDir.close();
			m_openDir = null;
		}
		super.removeNotify();
	}

	/**
	 * Disables the controls, which also clears listeners' selection, and then shows a
	 * reason-specific message.
	 */
	protected void serviceUnavailable(DirectoryEvent e) {
		setCursor(Cursor.getDefaultCursor());
		enableSubComponents(false);
		String message;
		// reason code for a user that is not authorized to use the directory
		if (e.getReason() == STError.ST_UNAUTHORIZED){
			message = m_res.getString("NOT_AUTHORIZED");
		} else {
			message = m_res.getString("SERVICE_NOT_AVAILABLE");
		}
		displayErrorMessage(message);
	}

	/**
	 * Returns three key bindings whose key codes come from the commui bundle: focus the drop-down,
	 * focus the search field, and run a search.
	 */
	public Enumeration getActionKeys() {
		ResourceBundle resB = m_resService.getBundle( COMM_BUNDLE_FILE_NAME );

		Vector v = new Vector();
		v.addElement(
			new KeyAction(KeyAction.getKeyCodeByString(resB.getString("MN_DROP_DOWN_DIRECTORY"))) { 
				public void executeKeyMethod() {
					m_dirsTitles.requestFocus();
				}
			} 
		);

		v.addElement(
			new KeyAction(KeyAction.getKeyCodeByString(resB.getString("MN_TEXT_SEARCH_ITEM"))) { 
				public void executeKeyMethod() {
					m_tfSearch.requestFocus();
				}
			} 
		);
		v.addElement(
			new KeyAction(KeyAction.getKeyCodeByString(resB.getString("MN_BTN_SEARCH"))) { 
				public void executeKeyMethod() {
					// Repeats the search branch of actionPerformed; it takes the panel lock itself
					// because it does not pass through the synchronized handler.
					if (	(m_tfSearch.getText().trim().length() > 0)){
						// Search category 
						synchronized (DirectoryPanel.this) {
							if (m_openDir == null)
								return;
							m_request = m_openDir.queryEntries(m_tfSearch.getText());
						}
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					}					
				}
			} 
		);

		return v.elements();
	}

	/**
	 * m_openDir stays pointed at the failed directory, so a later choice in the drop-down will
	 * close it before opening another.
	 */
	protected void directoryOpenFailed(DirectoryEvent e) {
		Debug.println("DirectoryPanel.onOpenFailed Reason:" + e.getReason());
		setCursor(Cursor.getDefaultCursor());
		displayErrorMessage(m_res.getString("OPEN_DIR_FAILED"));
	}

	//Constructors
	public DirectoryPanel(STSession session) {
		this(session, BUNDLE_FILE_NAME);
	}
    /**
     * Wires the panel to the directory, resource and community services from the session and
     * builds the list view.
     */
    public DirectoryPanel(STSession session, String resBundleName) {

        // Must run first: the listener fields it fills are registered with the services in the
        // following lines.
        createListeners();
        // get directory service component
        m_dirService = (DirectoryService) session.getCompApi( "com.pelrara.sametime.directory.DirectoryComp" );
        m_dirService.addDirectoryServiceListener(m_directorySrvListener);

        // get resource service component
        m_resService = (ResourceLoaderService) session.getCompApi( "com.pelrara.sametime.resourceloader.ResourceLoaderComp" );
        m_res = m_resService.getBundle( resBundleName );

		// get the community service object.
		m_comm = (CommunityService)session.getCompApi( "com.pelrara.sametime.community.STBase" );
        m_groupImage = m_resService.getImage("images/shortcut.gif");
        m_userImage = m_resService.getImage("images/user.gif");
        // Sorting is off so the entries keep the order in which the directory returns them.
        m_listModel = new DirectoryListModel();
        // disable sorting
		m_listModel.sortOnOff( false );

		// create the multi column list view 
        m_mcListView = new McListView(true, null, null);
        m_listView = new DirectoryListView(m_mcListView, m_listModel, session);
		m_listView.setMinNameWidth(m_res.getInt("SHORT_NAME_MIN_WIDTH"));
        m_mcListView.setTreeView(m_listView);

        // Column 1 shows the full name; this panel is its content provider and supplies its header
        // through getColumnHeader.
        m_fullNameColumn = new ColumnAttributes(null, 1, this, m_res.getInt("FULL_NAME_DEFAULT_WIDTH"));
        m_mcListView.addColumn( 1, m_fullNameColumn);
        CellData cellData = new CellData( m_res.getString("SHORT_NAME"));
        m_mcListView.getTitleView().setNameColData( cellData );

        // Creates the drop-down, search field and buttons that the handlers below use.
        initializeUI();
        m_listModel.addTreeModelListener( m_listView );
        // add view listener
        m_listView.addViewListener( m_viewListener );

    	// loggedIn and loggedOut lock the panel too, so they cannot run between the login check
    	// and the listener registration.
    	synchronized (this){
			if (m_comm.isLoggedIn()) {
				// query all directories
				m_dirService.queryAllDirectories();	
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
			m_comm.addLoginListener(m_loginListener);
		}
	}

	//Painting
	public void paint(Graphics g){
		super.paint(g);
		int gap = 10;
		Rectangle r1 = m_prevBtn.getBounds();
		Rectangle r2 = m_nextBtn.getBounds();

		int startX = r1.x + r1.width + gap;
		int endX = r2.x - startX;
		int startY = r1.y;
		int dX = endX - gap;
		int dY = r1.height; 

		g.setColor(Color.gray);
		g.drawLine(startX, startY, startX + dX - 1, startY );
		g.drawLine(startX, startY, startX, startY + dY - 1 );

		//Draw customized border
		g.setColor(Color.white);
		g.drawLine(startX + dX - 1, startY, startX + dX - 1, startY + dY - 1);
		g.drawLine(startX, startY + dY - 1, startX + dX - 1, startY + dY - 1);

		Font f = getFont();
		g.setFont(f);

        String shownNames = m_lastFirstNames;
        int theWidth = getFontMetrics(f).stringWidth(shownNames);
		// trim the names if string is too wide for panel 
		while (theWidth > dX && shownNames.length() > 0)
		{
			shownNames = shownNames.substring(0, shownNames.length() - 1);
			theWidth = getFontMetrics(f).stringWidth(shownNames);
		}
		// Centers the label horizontally; the baseline sits one font height below the top of the
		// box.
		int off = (dX - theWidth) / 2;
		g.setColor(Color.black);
		//Draw given string
		g.drawString(shownNames, startX + off , startY + getFontMetrics(f).getHeight());
	}

	/* (non-Javadoc)
	 * @see com.pelrara.sametime.directory.DirectoryServiceListener#allDirectoriesQueryFailed(com.pelrara.sametime.directory.DirectoryEvent)
	 */
	protected void allDirectoriesQueryFailed(DirectoryEvent e) {
		// Disables the controls, which clears listeners' selection, logs the reason and shows an
		// error.
		setCursor(Cursor.getDefaultCursor());
		enableSubComponents(false);
		Debug.println("DirectoryPanel.onAllDirectoriesQueriedFailed Reason:" + e.getReason());
		displayErrorMessage(m_res.getString("QUERY_ALL_FAILED"));
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#addNotify()
	 */
	public void addNotify() {
		// Makes the dialog once the panel is in a container, so createErrorDialog can find the
		// enclosing Frame.
		super.addNotify();
		if (m_ubqDialog == null) {
			createErrorDialog();
		}
	}

	/**
	 * Maps the selected list nodes to their STGroup or STUser objects; nodes of any other type are
	 * skipped. Every selected node must be a DirectoryNode or the cast fails.
	 */
	public Vector getSelectedEntries() {
		Vector entries = m_listView.getSelectedNodes();
		Vector returnedVector = new Vector();
		Enumeration nodes = entries.elements();
		while (nodes.hasMoreElements()){
			DirectoryNode node = (DirectoryNode) nodes.nextElement();
			if (node.getType() == DirectoryNode.ENTRY_TYPE_GROUP){
				returnedVector.addElement(((STGroup)node.getSTObject()));
			} else if (node.getType() == DirectoryNode.ENTRY_TYPE_USER){
				returnedVector.addElement(((STUser)node.getSTObject()));
			}
		}
		return returnedVector;
	}

	/**
	 * Stores the size for later opens through directoryOpened and applies it to the current
	 * directory at once, so m_openDir must be non-null when this is called.
	 */
	public void setMaxEntries(short max) {
		m_chunkSize = max;
		m_openDir.setMaxEntries(m_chunkSize);
	}
    
	/**
	 * Reuses the one dialog, with a single OK button and the localized title.
	 */
	protected void displayErrorMessage(String message){
		
		if (m_ubqDialog == null) {
			createErrorDialog();
		}
		String title = m_res.getString("ERROR_DIALOG_TITLE");
		String btnLabel[] = {m_res.getString("BTN_LBL_OK")};
		m_ubqDialog.resetDialog(title, message, btnLabel, false, "");
		m_ubqDialog.setVisible(true);
	}

	/**
	 * Keeps only group and user nodes. Example: with an empty selection, a click beside the list
	 * sends nothing; going from two items to none sends one empty event, and later empty
	 * selections send nothing.
	 */
	protected void selectionChanged(Vector v) {
		Vector returnedVector = new Vector();
		Enumeration nodes = v.elements();
		while (nodes.hasMoreElements()){
			DirectoryNode node = (DirectoryNode) nodes.nextElement();
			if ((node.getType() == DirectoryNode.ENTRY_TYPE_GROUP)||(node.getType() == DirectoryNode.ENTRY_TYPE_USER)){
				returnedVector.addElement(node.getSTObject());
			}
		}
		// to avoid sending Event with selection count = 0 on mouse click outside the list view  
		// if selection is already empty
		if ((returnedVector.size() > 0) || !m_selectionEmpty)
			sendEvent(new DirectoryListViewEvent(this, DirectoryListViewEvent.SELECTION_CHANGED, returnedVector));

		m_selectionEmpty = returnedVector.size() == 0;
	}

	// Utility Methods
	// create and add all UI components
	protected void initializeUI() {

		GridBagLayout layout;
		GridBagConstraints gbc;
		GridBagConstraints gbcButtons;


		Label lDirectoryTitles = new Label(m_res.getString("ADDRESS_BOOK"));
		m_dirsTitles = new Choice();
		
		m_dirsTitles.addItemListener(new ItemListener(){
				public void itemStateChanged(ItemEvent e) {
					DirectoryPanel.this.itemStateChanged(e);
				}
			}
		);
		Label lCategory = new Label(m_res.getString("SEARCH_FOR_PERSON_OR_GROUP"));

		m_tfSearch = new STTextField();
		m_tfSearch.setBackground(SystemColor.window);
		m_tfSearch.addActionListener(m_actionListener);
		m_tfSearch.addTextListener(m_textListener);

		String searchString = m_res.getString("SEARCH");
		ButtonsPanel buttonsPanel = new ButtonsPanel(new String[] {searchString}, m_actionListener);
		
		// get search button		
		m_searchBtn = buttonsPanel.getButton(searchString);

		Image normalImgNext = m_resService.getImage("images/BtnNext.gif");
		Image disabledImgNext = m_resService.getImage("images/BtnNextD.gif");
		Image pressedImgNext = m_resService.getImage("images/BtnNextPressed.gif");

		m_nextBtn = new ImageButton(normalImgNext,
		disabledImgNext, pressedImgNext,
		normalImgNext, "");

		m_nextBtn.addActionListener(m_actionListener);
		// Both paging buttons start disabled; entriesQueried enables them according to the chunk
		// position.
		m_nextBtn.setEnabled(false);

		Image normalImgPrev = m_resService.getImage("images/BtnPrev.gif");
		Image disabledImgPrev = m_resService.getImage("images/BtnPrevD.gif");
		Image pressedImgPrev = m_resService.getImage("images/BtnPrevPressed.gif");

		m_prevBtn = new ImageButton(normalImgPrev,
		disabledImgPrev, pressedImgPrev,
		normalImgPrev, "");
		m_prevBtn.setEnabled(false);
		m_prevBtn.addActionListener(m_actionListener);

		layout = new GridBagLayout();
		gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL; 
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		setLayout(layout);
		
		Panel pLine = new Panel(new BorderLayout());
		pLine.add("North", lDirectoryTitles);
		pLine.add("Center", m_dirsTitles);
		pLine.add("South", new Panel());

		add(pLine);
		// GridBagLayout stores a copy of the constraints, so reusing and changing gbc afterwards
		// does not affect rows already added.
		layout.setConstraints(pLine, gbc);

		pLine = new Panel(new BorderLayout());
		((BorderLayout)pLine.getLayout()).setHgap(PADDING);
		pLine.add("North", lCategory);
		pLine.add("Center", m_tfSearch);
		pLine.add("East", buttonsPanel);

			
		add(pLine);
		layout.setConstraints(pLine, gbc);

		gbcButtons = new GridBagConstraints();
		gbcButtons.anchor = GridBagConstraints.WEST;
		gbcButtons.fill = GridBagConstraints.NONE;
		gbcButtons.weightx = 1.0;
		gbcButtons.insets = new Insets(PADDING, 0, PADDING, 0);

		add(m_prevBtn);
		layout.setConstraints(m_prevBtn, gbcButtons);
		
		// gbcButtons is changed after prev was constrained; this is safe because prev keeps its
		// own stored copy.
		gbcButtons.anchor = GridBagConstraints.EAST;
		gbcButtons.gridwidth = GridBagConstraints.REMAINDER;
		
		add(m_nextBtn);
		layout.setConstraints(m_nextBtn, gbcButtons);

		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(0, 0, 3 * PADDING, 0);

		add(m_mcListView);
		layout.setConstraints(m_mcListView, gbc);
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
	}

	/**
	 * Detaches from the open directory, login events and the directory service, and drops every
	 * view listener, so the panel stops both receiving and forwarding events.
	 */
	public void removeServiceListeners()
	{
		if (m_openDir != null) {
			m_openDir.close();
			m_openDir.removeDirectoryListener(m_directoryListener);
			m_openDir = null;
		}		
		m_comm.removeLoginListener(m_loginListener);
		m_dirService.removeDirectoryServiceListener(m_directorySrvListener);
		m_listeners = new Vector();
	}

	/**
	 * Header text for the full-name column.
	 */
	public CellData getColumnHeader(ColumnAttributes c) {
		return new CellData(m_res.getString("FULL_NAME"));
	}
	/**
	 * Copy-on-write removal, matching addDirectoryListViewListener.
	 */
	public synchronized void removeDirectoryListViewListener(
		DirectoryListViewListener l ) {
		Vector v = (Vector)m_listeners.clone();
		v.removeElement(l);
		m_listeners = v;
	}

	/** 
	 * call this method whenever you want to change multi selection mode of Tree View 
	 */
	public void enableMultiSelection(boolean enable){
		m_listView.enableMultiSelection(enable);
	}
	
	
	/**
	 * Each adapter only forwards to a protected handler of the panel, which keeps the listener
	 * interfaces off its public type and lets subclasses override single handlers.
	 */
	protected void createListeners() {

		m_actionListener = new ActionListener() {	//handle all button listeners
			public void actionPerformed(ActionEvent e) {
				DirectoryPanel.this.actionPerformed(e);
			}
		};

		m_textListener = new TextListener() {
			public void textValueChanged(TextEvent e){
				DirectoryPanel.this.textValueChanged(e);
			}
		};

		m_directoryListener = new DirectoryListener() {
			public void directoryOpenFailed(DirectoryEvent e) {
				DirectoryPanel.this.directoryOpenFailed(e);
			}
			public void entriesQueried(DirectoryEvent e) {
				DirectoryPanel.this.entriesQueried(e);
			}
			public void directoryOpened(DirectoryEvent e){
				DirectoryPanel.this.directoryOpened(e);
			}
			public void entriesQueryFailed(DirectoryEvent e){
				DirectoryPanel.this.entriesQueryFailed(e);
			}
		};

		m_directorySrvListener = new DirectoryServiceListener(){
			public void allDirectoriesQueryFailed(DirectoryEvent e){
				DirectoryPanel.this.allDirectoriesQueryFailed(e);
			}
			public void allDirectoriesQueried(DirectoryEvent e){
				DirectoryPanel.this.allDirectoriesQueried(e);
			}
			public void serviceAvailable(DirectoryEvent e) {
				DirectoryPanel.this.serviceAvailable(e);
			}
			public void serviceUnavailable(DirectoryEvent e) {
				DirectoryPanel.this.serviceUnavailable(e);
			}

		};
		m_viewListener = new ViewListener() {
			public void selectionChanged(Vector v)
			{ 
				DirectoryPanel.this.selectionChanged(v);
			}
			// Delete key, popup menu, expand and collapse are ignored in this list.
			public void deletePressed(Vector objects)
			{
			}
			public void nodeDoubleClicked(TreeNode node) 
			{
				DirectoryPanel.this.nodeDoubleClicked(node);
			}
			public void popupMenuRequest(MouseEvent e, Vector objects) 
			{
			}
			public void nodeExpanded(TreeNode treeNode){}
			public void nodeCollapsed(TreeNode treeNode){}
		};
		
		m_loginListener = new LoginListener(){
			public void loggedOut(LoginEvent event) {
				DirectoryPanel.this.loggedOut( event);
			}
			public void loggedIn(LoginEvent event) {
				DirectoryPanel.this.loggedIn( event );
			}
		};
	}

	/**
	 * Not synchronized: it walks the current copy-on-write snapshot. Event ids other than the two
	 * handled are ignored.
	 */
	protected void sendEvent( DirectoryListViewEvent event )
	{
		Enumeration enu = m_listeners.elements();

		while( enu.hasMoreElements() ) {
			DirectoryListViewListener l = (DirectoryListViewListener)
				enu.nextElement();

			switch( event.getId() ) {
				case DirectoryListViewEvent.SELECTION_CHANGED:
					l.selectionChanged( event );
					break;

				case DirectoryListViewEvent.NODE_DOUBLE_CLICKED:
					l.nodeDoubleClicked( event );
					break;
			}
		}
	}
	
	/**
	 * Navigation nodes trigger chunk queries the same way as the paging buttons; any other
	 * DirectoryNode is forwarded to listeners as a double-click on its STObject, and nodes of
	 * other classes are ignored.
	 */
	protected synchronized void nodeDoubleClicked(TreeNode node) {
		if (node instanceof DirectoryNode){
			switch (((DirectoryNode)node).getType()){
				case DirectoryNode.TYPE_NEXT : 
					// Search for next chunk  
					m_request = m_openDir.queryEntries(false);
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					break;
				case DirectoryNode.TYPE_PREV : 
					// Search for previous chunk  
					m_request = m_openDir.queryEntries(true);
					setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					break;
				default :
					sendEvent(
						new DirectoryListViewEvent(
						this, 
						DirectoryListViewEvent.NODE_DOUBLE_CLICKED, 
						((DirectoryNode)node).getSTObject()));
			}
		}
	}	

	/**
	 * Applies a chunk size set earlier, then asks the opened directory for its first chunk and
	 * stores the reply id that entriesQueried will accept.
	 */
	protected synchronized void directoryOpened(DirectoryEvent e) {
		if (m_chunkSize > -1)
			m_openDir.setMaxEntries(m_chunkSize);
		m_request = e.getDirectory().queryEntries(false);
	}
	
	/**
	 * No request-id check here, so any failed query shows the error and resets the cursor.
	 */
	protected void entriesQueryFailed(DirectoryEvent e) {
		Debug.println("DirectoryPanel.onEntriesQueryFailed Reason: " + e.getReason());
		displayErrorMessage(m_res.getString("QUERY_ENTERIES_FAILED"));
		setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Re-queries all directories; allDirectoriesQueried then rebuilds the drop-down and reopens
	 * the first directory.
	 */
	protected void serviceAvailable(DirectoryEvent e) {
		m_dirService.queryAllDirectories();
	}
}
