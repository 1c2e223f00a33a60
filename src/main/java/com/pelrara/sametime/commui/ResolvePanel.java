package com.pelrara.sametime.commui;

import com.pelrara.sametime.awarenessui.list.AwarenessList;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.guiutils.misc.STTextField;
import com.pelrara.sametime.lookup.LookupService;
import com.pelrara.sametime.lookup.ResolveEvent;
import com.pelrara.sametime.lookup.ResolveListener;
import com.pelrara.sametime.lookup.Resolver;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A <code>ResolvePanel</code> lets a user resolve a name to a single <code>STUser</code>.
 * The result may be obtained from any <code>ResolveViewListener</code> that you register
 * with the <code>ResolvePanel</code>.
 * <p>
 * There are two different kinds of <code>ResolvePanel</code>
 * <ol type="1">
 * <li> With search UI</li>
 * <li> Without search UI</li>
 * </ol>
 * The former lets the user search for names. The latter is prepopulated with a list of
 * users to choose from.
 * <p>
 * <code>ResolvePanel</code> sends <code>ResolveViewEvent.RESOLVED</code> events to any
 * <code>ResolveViewListeners</code> you register with the <code>ResolvePanel</code> if the user
 * selects a name. These events contain: (1) the name specified to be resolved, and (2) the
 * <code>STUser</code> object that results from selecting a match in the UI.
 * @see ResolveViewEvent
 * @see ResolveViewListener
 */
public class ResolvePanel extends Panel {
	private STSession				m_session;
	private Resolver				m_resolver;
	private AwarenessList			m_list;
	private Button 					m_btnSearch;
	private STTextField				m_tfName;
	private STBundle    			m_resource;
	private String					m_originalName;
	private Vector					m_listeners = new Vector();

	/**
	 *
	 * @see java.awt.Component#setBackground
	 */
	public void setBackground(Color color) {
		super.setBackground(color);
		m_tfName.setBackground(Color.white);
	}

	/**
	 * Constructor used to create a <code>ResolvePanel</code> with disambiguation capabilities only.
	 * Use this panel by prepopulating it with users to disambiguate and then passing the panel
	 * to your own dialog box or panel.
	 * @param session The <code>STSession</code> object associated with this panel's operations.
	 * @param users The list of <code>STUser</code> objects for disambiguation.
	 * @param nameResolved The name for resolution. Searches will not be enabled.
	 */
	public ResolvePanel (STSession session, STUser[] users, String nameResolved) {
		m_session = session;

		// The bundle must be loaded before init, which reads the button and label strings from it.
		m_resource = ((ResourceLoaderService)m_session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp")).getBundle("properties/commui");
		// init creates the list, text field and search button, so it must run before showMatches
		// and the calls below use them.
		init(false);
		showMatches(nameResolved,users);

		m_tfName.setText(nameResolved);
		m_tfName.setEnabled(false);
		// This constructor never creates a resolver, so the field and button stay disabled. A
		// search here would call resolve on a null resolver.
		m_btnSearch.setEnabled(false);
	}

	/**
	 * Constructor used to create a <code>ResolvePanel</code> with disambiguation capabilities and
	 * search capabilities. Use the panel by passing it into your own dialog box or panel.
	 * @param session The <code>STSession</code> object associated with this panel's operations.
	 */
	public ResolvePanel (STSession session) {
		m_session = session;

		m_resource = ((ResourceLoaderService)m_session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp")).getBundle("properties/commui");
		LookupService lkService = (LookupService)m_session.getCompApi("com.pelrara.sametime.lookup.LookupComp");
		Debug.stAssert(lkService != null);
		m_resolver = lkService.createResolver(false, true, true, false);
        // Each resolver callback is forwarded to a protected handler, so subclasses can override
        // the handling.
        m_resolver.addResolveListener(new ResolveListener() {
            public void resolved(ResolveEvent event) {ResolvePanel.this.resolved(event);}
            public void resolveFailed(ResolveEvent event) {ResolvePanel.this.resolveFailed(event);}
            public void resolveConflict(ResolveEvent event) {ResolvePanel.this.resolveConflict(event);}
        });
		init(true);
	}

	/**
	 * Event handler for <code>ResolveEvents</code>.
	 * @param event A resolve event broadcasted by this panel's resolver.
	 */
	protected void resolved(ResolveEvent event) {
		stObjectSelected(event.getName(), event.getResolved());
	}

	/**
	 * Event handler for <code>ResolveEvents</code>.
	 * @param event A resolve event broadcasted by this panel's resolver.
	 */
	protected void resolveFailed (ResolveEvent event) {
		String[] names = event.getFailedNames();
		// Only one name is resolved per search, so exactly one failed name is expected and only
		// the first is reported.
		Debug.stAssert(names.length == 1);
		sendEvent(new ResolveViewEvent(this, names[0], event.getReason()));
	}

	/**
	 * Event handler for <code>KeyEvents</code> of the name field.
	 * @param ke A key event from the name field.
	 */
	protected void keyPressed(KeyEvent ke) {
		if (ke.getKeyCode() == KeyEvent.VK_ENTER)
			searchClicked();
	}

	/**
	 * Removes the <code>ResolveViewListener</code> from this panel.
	 * @param l the listener to remove.
	 */
	public void removeResolveViewListener(ResolveViewListener l) {
		// The listener vector is copied on change because sendEvent enumerates the old vector.
		// Adding or removing during dispatch leaves that loop intact. The change applies from the
		// next event.
		Vector tmp = (Vector)m_listeners.clone();
		tmp.removeElement(l);
		m_listeners = tmp;
	}

	protected void showMatches(String originalName, STUser[] users) {
		m_list.addUsers(users);
		// A user picked from the list is reported with a null name, and stObjectSelected falls
		// back to this stored name.
		m_originalName = originalName;
	}

	/**
	 * Event handler for <code>ResolveEvents</code>.
	 * @param event A resolve event broadcasted by this panel's resolver.
	 */
	protected void resolveConflict (ResolveEvent event) {
		STObject[] matches = event.getResolvedList();
		STUser[] users = new STUser[matches.length];

		// Every match is cast to STUser, so a match of another type throws ClassCastException.
		for (int i=0; i<users.length; i++)
			users[i] = (STUser)matches[i];

		showMatches(event.getName(), users);
	}

	protected void actionPerformed(ActionEvent ae) {
		if (ae.getSource()==m_btnSearch) {
			searchClicked();
		}
	}

	protected void searchClicked() {
		String name = m_tfName.getText();

		// An empty or null field starts no search, and the list keeps its current contents.
		if (name == null || name.equals(""))
			return;
		// The list is cleared first so matches from an earlier search do not mix with the new
		// ones.
		m_list.reset();
		m_resolver.resolve(name);
	}

	/**
	 * Frees resources associated with this panel.
	 * <br>
	 * Do not use this panel after this call.
	 */
	public void cleanUp() {
		m_list.dispose();
		// Dropping the listeners means no event reaches them after cleanUp.
		m_listeners.removeAllElements();
	}

	/**
	 * Adds a <code>ResolveViewListener</code> to this panel.
	 * @param l A listener for <code>ResolveViewEvents</code>.
	 */
	public void addResolveViewListener(ResolveViewListener l) {
		Vector tmp = (Vector)m_listeners.clone();
		tmp.addElement(l);
		m_listeners = tmp;
	}

	private void init(boolean bSearch) {
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {ResolvePanel.this.actionPerformed(ae);}
        };

		String ssearch = m_resource.getString("BTN_LBL_SEARCH");
		String[] buttonLabels = new String[1];
		buttonLabels[0] = ssearch;
		ButtonsPanel bp = new ButtonsPanel(buttonLabels,al);

		// The button is looked up by its label, so the same string must be used to build it and
		// find it.
		m_btnSearch = bp.getButton(ssearch);

		m_tfName = new STTextField();

		m_list = new AwarenessList(m_session, true);
        final ResolveListListener rl = new ResolveListListener() {
            public void stObjectSelected(String nameResolved, STObject object) {ResolvePanel.this.stObjectSelected(nameResolved, object);}
        };
		// The controller reports chosen users through this listener, which routes them into
		// stObjectSelected.
		m_list.setController(new ResolveListController(m_list, rl));

		KeyAdapter ka = new KeyAdapter() {
            public void keyPressed(KeyEvent ke) {ResolvePanel.this.keyPressed(ke);}
        };
		m_tfName.addKeyListener(ka);

		setLayout(new BorderLayout(3,10));
		// setBackground is overridden and touches m_tfName, so this call must come after the text
		// field is created.
		setBackground(SystemColor.control);

		Panel panSN = new Panel();
		panSN.setLayout(new BorderLayout(5, 0));
		panSN.add(m_tfName, BorderLayout.CENTER);
		panSN.add(bp, BorderLayout.EAST);

		Panel pTemp = new Panel();
		pTemp.setLayout(new BorderLayout());
		pTemp.add(BorderLayout.NORTH, new Label(m_resource.getString("LBL_SEARCH_PANEL")));
		pTemp.add(BorderLayout.CENTER, panSN);
		// Without search, the field and button are still built but never added; only a label is
		// shown above the list.
		if (bSearch)
			add(BorderLayout.NORTH, pTemp);
		else
			add(BorderLayout.NORTH, new Label(m_resource.getString("LBL_SELECT_USER")));
		add(BorderLayout.CENTER, m_list);
	}

	protected void stObjectSelected(String nameUsed, STObject object) {
		// A null nameUsed comes from a pick in the list. The name from the last showMatches is
		// used instead, which is null if none was shown.
		String name = nameUsed == null ? m_originalName : nameUsed;
		// The list and field are cleared before listeners are told, so the panel is ready for the
		// next search.
		m_list.reset();
		m_tfName.setText("");
		sendEvent(new ResolveViewEvent(this, name, (STUser)object));
	}

	protected void sendEvent(ResolveViewEvent event) {
		ResolveViewListener l;
		for (Enumeration e = m_listeners.elements(); e.hasMoreElements();) {
			l = (ResolveViewListener)e.nextElement();
			// Only RESOLVED and RESOLVE_FAILED are delivered; any other id is dropped without
			// notice.
			switch (event.getId()) {
				case ResolveViewEvent.RESOLVED:
					l.resolved(event);
					break;
				case ResolveViewEvent.RESOLVE_FAILED:
					l.resolveFailed(event);
					break;
			}
		}
	}
}
