package com.pelrara.sametime.directoryui;

import com.pelrara.sametime.commui.GroupContentDialog;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.guiutils.accessibility.AccessibilityHelpers;
import com.pelrara.sametime.guiutils.accessibility.KeyAction;
import com.pelrara.sametime.guiutils.accessibility.KeyHandler;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A Dialog view of the Sametime Directory Service.
 * <P>
 * See {@link DirectoryPanel DirectoryPanel} for a more thorough 
 * introduction.
 */

public class DirectoryDialog extends Dialog {
    
    private int INSETS_UNIT = 10;
	
	private static String BUNDLE_FILE_NAME = "properties/directoryui";
	
	private STGroup			m_stGroup;
	
	private DirectoryPanel m_dirPanel;
    private ButtonsPanel 	m_btnPanel;
    private Button 			m_contentButton;
    private STSession 	m_session;
    private STBundle	 m_bundle;
    private ActionListener m_actionListener;
    
    /**
     * Top and bottom keep the frame's own insets plus INSETS_UNIT, while left and right are a flat
     * INSETS_UNIT. For example, a frame top inset of 30 gives 40, and the sides are 10 whatever
     * the frame reports.
     */
    public Insets getInsets() {
        Insets i = super.getInsets();
        return new Insets(i.top + INSETS_UNIT, INSETS_UNIT, i.bottom + INSETS_UNIT, INSETS_UNIT);
    }
	/**
	 * Constructs a <CODE>DirectoryDialog</CODE> object.
	 *
	 * @param p A reference to the parent frame.
	 *
	 * @param session The Session object used in the
	 *				  implementation of this Dialog.
	 *
	 * @param btnPanel A ButtonsPanel shown 
	 *				   below the Directory Panel view.
	 *
	 * @param bundleName The name of the property file to use for this
	 *					 particular DirectoryDialog.
	 */
	public DirectoryDialog (Frame p, STSession session, ButtonsPanel btnPanel, String bundleName) {
		super(p);
		
		ResourceLoaderService resMgr = (ResourceLoaderService)session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
        // The bundle must be loaded before initLayout, because the title, pack() and the
        // overridden getPreferredSize all read it.
        m_bundle = resMgr.getBundle(bundleName);		
		// The caller's ButtonsPanel is used as given, so m_contentButton stays null here and
		// selectionChanged only tracks the selected group.
		m_btnPanel = btnPanel;
		m_session = session;
		
		initLayout();				
		
		// This must run after initLayout: the listener reaches only subcomponents already added,
		// and createKeyHandler reads m_dirPanel.
		KeyHandler keyHandler = createKeyHandler();
		AccessibilityHelpers.addKeyListenerToSubComponents(this, keyHandler);
	}
	
	/**
	 * Constructs a <CODE>DirectoryDialog</CODE> object.
	 *
	 * @param parent A reference to the parent frame.
	 *
	 * @param session The Session object used in the
	 *				  implementation of this Dialog.
	 *
	 * @param btnPanel A ButtonsPanel shown 
	 *				   below the Directory Panel view.
	 */	
	public DirectoryDialog (Frame parent, STSession session, ButtonsPanel btnPanel) {
		this (parent, session, btnPanel, BUNDLE_FILE_NAME);
	}	
	
	/**
	 * Constructs a <CODE>DirectoryDialog</CODE> object.
	 *
	 * @param parent A reference to the parent frame.
	 *
	 * @param session The Session object used in the
	 *				  implementation of this Dialog.
	 */	
	public DirectoryDialog (Frame parent, STSession session) {
		super(parent);
		
        ResourceLoaderService resMgr = (ResourceLoaderService)session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
        m_bundle = resMgr.getBundle(BUNDLE_FILE_NAME);
        
		m_session = session;        
        
		// Button events are routed to the overridable actionPerformed below.
		m_actionListener = new ActionListener() {
        	public void actionPerformed(ActionEvent event) {
        		DirectoryDialog.this.actionPerformed(event);
        	}
        	
        };
        
        // The buttons panel is built before initLayout, which adds it to the south edge.
        m_btnPanel = new ButtonsPanel(new String[] { m_bundle.getString("CONTENTS") },
        	m_actionListener, ButtonsPanel.RIGHT);

        // The lookup uses the same localized label as the creation, so both must come from the
        // CONTENTS key.
        m_contentButton = m_btnPanel.getButton(m_bundle.getString("CONTENTS"));
        
        // This stays disabled until a selection holds exactly one group.
        m_contentButton.setEnabled(false);
                
		initLayout();
	}	
	
	/**
	 * Returns the entries selected in the directory panel.
	 *
	 * @return Vector a Vector of the selected entries.
	 */
	public Vector getSelectedEntries () {
		return m_dirPanel.getSelectedEntries();
	}
	
    private void initLayout() {
 		m_dirPanel = new DirectoryPanel(m_session);
		
		m_dirPanel.addDirectoryListViewListener(
			new DirectoryListViewAdapter() {
				public void selectionChanged(DirectoryListViewEvent e) {
					DirectoryDialog.this.selectionChanged(e);
				}
			}
		);
		
		setTitle(m_bundle.getString("DEFAULT_DIALOG_TITLE"));

		setResizable(true);   

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				setVisible(false);
				dispose();
			}
		});	
			
		setLayout(new BorderLayout());
		
		add(m_dirPanel, BorderLayout.CENTER);
		add(m_btnPanel, BorderLayout.SOUTH);

		// pack() runs first so the sizes below reflect the laid-out components.
		this.pack();

		Rectangle arenaBounds = this.getParent().getBounds();
		Dimension dialogSize = getPreferredSize();

		//
		// Ensure dialog displays within screen bounds
		//

		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		
		// The dialog opens to the right of the parent if it fits horizontally and the parent's top
		// is on screen. Otherwise it is centred. For example, parent x=100 and width=400 with a
		// 300-wide dialog on a 1024-wide screen gives 800 < 1024, so x=500.
		if (arenaBounds.x + arenaBounds.width + dialogSize.width < dim.width &&
			arenaBounds.y < dim.height) {
		
			this.setBounds(arenaBounds.x + arenaBounds.width, arenaBounds.y,
				dialogSize.width, dialogSize.height);
		}
		else {
			//
			// Position dialog in center of screen
			//
			
			this.setBounds((dim.width - dialogSize.width) / 2, (dim.height - dialogSize.height) / 2,
				dialogSize.width, dialogSize.height);
		}
	}
	
	//
	// All events in this dialog are delegated.
	//
	
	protected void actionPerformed(ActionEvent e) {
		if (e.getSource() == m_contentButton) {
			launchGroupContentDialog();
		}
	}
	
    /**
     * Capturing of {@link DirectoryListViewEvent DirectoryListViewEvent} from
     * {@link DirectoryListView DirectoryListView}
     * <p>
     * Enables the contents button only when exactly one
     * <CODE>STGroup</CODE> is among the selected nodes.
     */
	protected void selectionChanged(DirectoryListViewEvent e) {
		Vector selectedNodes = e.getSelectedNodes();
		m_stGroup = null;
		
		boolean isFound = false;

        Enumeration iter = selectedNodes.elements();
        STObject obj;
        while (iter.hasMoreElements()) {
            obj = (STObject)iter.nextElement();

			if (obj instanceof STGroup) {			
				// if the group is already found then set the
				// selected group to null - this dialog doesn't
				// support multiple group contents inspection				
				if (isFound) {
					isFound = false;
					m_stGroup = null;
					break;
				}

				m_stGroup = (STGroup)obj;
			 	isFound = true;
			}
		}
		
		// This is null when the caller supplied its own ButtonsPanel.
		if (m_contentButton != null) {
			m_contentButton.setEnabled(isFound);
		}
	}

	/**
	 * Removes the specified <CODE>DirectoryListViewListener</CODE>
	 * from the <CODE>DirectoryPanel</CODE>.
	 *
	 * @param listener The <CODE>DirectoryListViewListener</CODE> 
	 *				   object to remove.
	 */
	public void removeDirectoryListViewListener(DirectoryListViewListener listener) {
	    m_dirPanel.removeDirectoryListViewListener(listener);
	}

	public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();
		// The bundle sizes act as minimums; the layout may ask for more but never less.
		size.width = Math.max (size.width, m_bundle.getInt("DIRECTORY_DIALOG_PREF_WIDTH"));
		size.height = Math.max (size.height, m_bundle.getInt("DIRECTORY_DIALOG_PREF_HEIGHT"));
			
		return size;	
	}
	
	public void dispose() {
	    // Service listeners are dropped before the AWT resources; closing the window reaches this
	    // through windowClosing.
	    m_dirPanel.removeServiceListeners();
	    super.dispose();
	}
	
	public void addDirectoryListViewListener(DirectoryListViewListener l) {
		m_dirPanel.addDirectoryListViewListener(l);
	}
	
	private KeyHandler createKeyHandler() {
		// Enter, Escape and the Add and Close mnemonics have empty actions here. Only the Contents
		// mnemonic does anything, and the panel's own keys are appended after these.
		Vector v = new Vector();		

		v.addElement(new KeyAction(KeyEvent.VK_ENTER) {
			public void executeKeyMethod() {
			}
		});
		
		v.addElement(new KeyAction(KeyEvent.VK_ESCAPE) {
			public void executeKeyMethod() {
			}
		});

		// Mnemonics come from bundle strings, so a translation can change the key.
		v.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_bundle.getString("MN_BTN_ADD"))) {
			public void executeKeyMethod() {
			}
		});
		
		v.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_bundle.getString("MN_BTN_CONTENTS"))) {
			public void executeKeyMethod() {
				if (m_stGroup != null) {
					DirectoryDialog.this.launchGroupContentDialog();
				}
			}
		});		
		
		v.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_bundle.getString("MN_BTN_CLOSE"))) {
			public void executeKeyMethod() {
			}
		});		
		
		Enumeration e = m_dirPanel.getActionKeys();
		while (e.hasMoreElements()) {
			v.addElement((KeyAction)e.nextElement());
		}
	
		return new KeyHandler(v);
	}	
	
	protected void launchGroupContentDialog() {
    	(new GroupContentDialog((Frame)getParent(), m_session,
  			m_stGroup)).setVisible(true);		
	}
}
