package com.pelrara.sametime.chatui.conf;

import com.pelrara.sametime.awarenessui.AwarenessView;
import com.pelrara.sametime.awarenessui.ChatController;
import com.pelrara.sametime.awarenessui.av.AVController;
import com.pelrara.sametime.awarenessui.list.AwarenessList;
import com.pelrara.sametime.awarenessui.placelist.PlaceAwarenessList;
import com.pelrara.sametime.chatui.ChatEditEvent;
import com.pelrara.sametime.chatui.ChatEditListener;
import com.pelrara.sametime.chatui.ChatMessage;
import com.pelrara.sametime.chatui.MeetingInfo;
import com.pelrara.sametime.chatui.ServerAttributes;
import com.pelrara.sametime.chatui.TextModifier;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.guiutils.chat.ChatArea;
import com.pelrara.sametime.guiutils.chat.ChatAreaEvent;
import com.pelrara.sametime.guiutils.chat.ChatAreaListener;
import com.pelrara.sametime.guiutils.chat.ChatSendField;
import com.pelrara.sametime.guiutils.chat.ChatSendFieldEvent;
import com.pelrara.sametime.guiutils.chat.ChatSendFieldListener;
import com.pelrara.sametime.guiutils.misc.BorderPanel;
import com.pelrara.sametime.guiutils.tree.CellData;
import com.pelrara.sametime.guiutils.tree.ColumnAttributes;
import com.pelrara.sametime.guiutils.tree.ContentProvider;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ConfPanel extends Panel implements ConfModelListener, ChatSendFieldListener, ChatAreaListener, FocusListener, ContentProvider {

	private static final Integer MY_LINE = new Integer(0);
	private static final Integer PARTNER_LINE = new Integer(1);

	private static final Color MY_TEXT_COLOR = Color.blue;
	private static final Color PARTNER_TEXT_COLOR = Color.black;

	private ConfModel m_confModel;

	// TEXT OUTPUT = CHAT AREA
	private ChatArea m_chatArea;

	// TEXT INPUT + send button
	private ChatSendField m_sendField;

	// LIST OF USERS IN CONFERENCE ROOM
	AwarenessView m_peopleList;

	// PANEL HOLDING THE PEOPLE LIST
	private Panel m_peoplePanel;

	// OBJECT FOR CUSTOMER TO INITIATE TEXT TO SEND
	private TextModifier m_textModifier = null;

	private CardLayout m_listLayout;
	private Panel m_cardPanel;
	private Font m_font; // the font in the text area

	private STBundle m_resourceFile;

	// THESE FIELDS ARE CHECKED WHEN SWITCHING FOCUS BETWEEN CHATAREA AND
	// SENDFIELD TO DECIDE WHICH EDIT ACTIONS ARE ENABLED
	private boolean m_chatAreaSelected = false;
	private boolean m_sendFieldSelected = false;
	private boolean m_chatAreaHasContent = false;
	private boolean m_sendFieldHasContent = false;

	private final int NOT_ON_CHAT_FOCUS = 0;
	private final int CHAT_AREA_FOCUS = 1;
	private final int SEND_FIELD_FOCUS = 2;

	private int m_currentFocus = NOT_ON_CHAT_FOCUS;

	private Clipboard m_clipboard;
	private Vector m_editListenersList = new Vector();

	private Image m_typingImg;
	private Vector m_waitingChatAreaListeners = new Vector();

    /**
	 * Adds a listener for ChatArea events.
	 * @param   listener   a <code>ChatAreaListener</code> to add
	 * @see com.pelrara.sametime.guiutils.chat.ChatAreaListener
	 */
    public void addChatAreaListener(ChatAreaListener listener) {
		// Before init has built the chat area, listeners are queued here; init attaches them once
		// the area exists.
		if (m_chatArea != null)
			m_chatArea.addChatAreaListener(listener);
		else
			m_waitingChatAreaListeners.addElement(listener);
	}

	protected void updateEditStatus() {

		boolean paste = false;

		boolean cut = false;
		boolean copy = false;
		boolean clear = false;

		// Without clipboard access, cut, copy and paste are all reported as disabled. Clear does
		// not use the clipboard and is worked out below either way.
		if (m_sendField.hasClipboardAccess()) {

			// The clipboard is null when init could not get the system clipboard because of a
			// SecurityException; that counts as empty.
			boolean clipboardEmpty = m_clipboard == null
					|| m_clipboard.getContents(this) == null;

			// Copy works in either pane, but only when that pane has focus and has a selection.
			// Cut is limited to the editable send field.
			copy = (m_currentFocus == SEND_FIELD_FOCUS & m_sendFieldSelected)
					|| (m_currentFocus == CHAT_AREA_FOCUS & m_chatAreaSelected);
			cut = (m_currentFocus == SEND_FIELD_FOCUS & m_sendFieldSelected);
			// Paste only goes into the send field and needs something on the clipboard.
			paste = (m_currentFocus == SEND_FIELD_FOCUS & !clipboardEmpty);
		}

		// Clear needs content in the focused pane, not a selection. With no chat focus, every
		// action is disabled.
		clear = (m_currentFocus == SEND_FIELD_FOCUS & m_sendFieldHasContent)
				|| (m_currentFocus == CHAT_AREA_FOCUS & m_chatAreaHasContent);

		ChatEditEvent event = new ChatEditEvent(this, cut, copy, paste, clear);

		for (int i = 0; i < m_editListenersList.size(); i++) {
			((ChatEditListener) m_editListenersList.elementAt(i))
					.editStatusChanged(event);
		}
	}

	/**
	 * Gets the content for the given column and category.
	 * @param   col  the column attributes
	 * @param   category  category data associated with row
	 * @return  the content to be displayed
	 * @see com.pelrara.sametime.guiutils.tree.ContentProvider
	 */
	public CellData getContent(ColumnAttributes col, Hashtable category) {
		// The same typing image is returned for every row, whatever the column or category.
		return new CellData(m_typingImg, 1);
	}

	/**
	 * Called when someone declines an invitation.
	 * @param   user  the User who declined the invitation
	 * @param err - reason for this
	 */
	public void invitationDeclined(STUser user, int err) {
	}

	public void paste() {
		if (m_currentFocus == SEND_FIELD_FOCUS)
			m_sendField.paste();
	}

	/**
	 * Set if connection is encrypted
	 * @param   isEncrypted  true if connection is encrypted, false if not
	 */
	public void encryptionModeChanged(boolean isEncrypted) {
	}

	/**
	 * Called when the local user starts typing a response.
	 * @param   event  the ChatSendFieldEvent.
	 */
	 public synchronized void startedResponse(ChatSendFieldEvent event) {
         m_confModel.sendResponseStarted();
	 }

	/**
	 * Gets the content for the category column regardless of row.
	 * This is used when the list is empty.
	 * @param   col  the column attributes
	 * @return  the content to be displayed
	 * @see com.pelrara.sametime.guiutils.tree.ContentProvider
	 */
	public CellData getEmptyContent(ColumnAttributes col) {
		return new CellData("");
	}

	public void messageReceived(ChatMessage msg) {

		m_chatArea.write(msg.getName(), msg.getText(),
							msg.isMyText()?MY_TEXT_COLOR:PARTNER_TEXT_COLOR);

	}

	/**
	 * Called when someone starts responding.
	 * @param   user  the User who started the response
	 */
	public void responseStarted(STUser user)
	{

	}

	/**
	 * Called when server tools are enabled.
	 * @param   info - the ServerAttributes of the enabled tools.
	 */
	public void toolsEnabled(ServerAttributes info) {
	}

	/**
	 * Called when user send text to send field.
	 * @param   event   The ChatSendFieldEvent.
	 */
	public synchronized void textSubmitted(ChatSendFieldEvent event) {
		String text = event.getMsg();
		// The text modifier, if set, may rewrite the text before the model sends it.
		if (m_textModifier != null)
			text = m_textModifier.TextSubmitted(text);

		m_confModel.sendMessage(text);
	}

	/**
	 * Gets the chat send field.
	 * @return   the chat send field
	 */
	public ChatSendField getChatSendField() {
		return m_sendField;
	}

	/**
	 * Clears all text in the currently focused pane.
	 */
	public void clearAll() {
		if (m_currentFocus == CHAT_AREA_FOCUS)
			m_chatArea.clear();
		else if (m_currentFocus == SEND_FIELD_FOCUS)
			m_sendField.clear();
	}

	public void enableSendMessage(boolean enabled) {
		m_sendField.setEnabled(enabled);
		// These card names must match the ones added to m_cardPanel in init.
		m_listLayout.show(m_cardPanel, enabled ? "Enabled" : "Disabled");
	}

	/**
	 * Called when user stop sending a text to send field.
	 * @param   event   The ChatSendFieldEvent.
	 */
	public synchronized void stoppedResponse(ChatSendFieldEvent event) {
        m_confModel.sendResponseCleared();
	}

	/**
	 * Removes a listener for ChatArea events.
	 * @param   listener   a <code>ChatAreaListener</code> to remove
	 * @see com.pelrara.sametime.guiutils.chat.ChatAreaListener
	 */
	public void removeChatAreaListener(ChatAreaListener listener) {
		// A listener still waiting in the queue is not removed here, so it is still attached when
		// init drains the queue.
		if (m_chatArea != null)
			m_chatArea.removeChatAreaListener(listener);
	}

	public void cut() {
		if (m_currentFocus != SEND_FIELD_FOCUS) {
			return;
		} else {
			String selectedTXT = m_sendField.getSelectedText();
			// An empty selection leaves the field unchanged instead of calling cut.
			if (selectedTXT.length() == 0)
				return;
			else
				m_sendField.cut();
		}
	}

	/**
	 * Called when send field content changed from empty to not empty or the other way around
	 * @param   event   The ChatSendFieldEvent.
	 */
	public synchronized void contentChanged(ChatSendFieldEvent event) {

		m_sendFieldHasContent = !event.getIsEmpty();
		updateEditStatus();
	}

	/**
	 * Called when user change the area selection.
	 * @param   event   The ChatAreaEvent.
	 */
	public void chatAreaStatusChanged(ChatAreaEvent event) {
		m_chatAreaSelected = event.getSelectionStatus();
		updateEditStatus();
	}

	/**
	 * Called when contentStatus changed
	 * @param   event   The ChatAreaEvent.
	 */
	public void chatAreaContentChanged(ChatAreaEvent event) {
		m_chatAreaHasContent = event.getContentStatus();
		updateEditStatus();
	}

	/**
	 * Called when a URL in the chat area has been clicked.
	 * @param event - the ChatAreaEvent.
	 */
	public void    chatURLClicked(ChatAreaEvent event)
	{

	}

	/**
	 * Retrieves list of all registered listeners.
	 * @return  a <code>Vector</code> that contains all of the listeners
	 */
	public Vector getChatEditListeners() {
		// Callers get a copy, so changing the returned Vector does not change the registered
		// listeners.
		Vector temp = new Vector();
		for (int i = 0; i < m_editListenersList.size(); i++) {
			temp.addElement(m_editListenersList.elementAt(i));
		}
		return temp;
	}

	/**
	 * Removes all of the listeners
	 */
	public void removeAllChatEditListeners() {
		m_editListenersList.removeAllElements();
	}

	/**
	 * Moves the focus so that it is set on this Component.
	 */
	public void requestFocus() {

		// Focus is passed to the send field so the user can type at once.
		m_sendField.requestFocus();
	}

	/**
	 *  Called when user enters conference room.
	 *  @param   user  The user entering Conference.
	 */

	public void userEntered(STUser user) {
		// Users are added by hand only when there is no place. With a place, the list is a
		// PlaceAwarenessList bound to that place, and this cast would fail.
		if (m_confModel.getPlace() == null) {
			STUser[] userArray = new STUser[1];
			userArray[0] = user;
			((AwarenessList) m_peopleList).addUsers(userArray);
		}
	}

	/** Constructs a ConfPanel from ConfModel to create a new conference
	 *  @param   m  the shared model of the scenario.
	 */
	public ConfPanel(ConfModel m) {
		m_confModel = m;
		STSession session = m_confModel.getSession();

		init(session);
	}

	/**
	 * Constructs a ConfPanel from STSession.
	 * @param session - the STSession for this ConfPanel
	 * @param title - the title of this ConfPanel
	 * @param level - the encryption Level of this ConfPanel
	 * @param userList - the list of users in this ConfPanel
	 * @param topic - the topic of this ConfPanel
	 */
	public ConfPanel(STSession session, String title, EncLevel level,
			STUser[] userList, String topic) {
		m_confModel = new ConfModelImpl(session,
				title,
				level,
				userList,
				topic);
		init(session);

	}

	public void setVisible(boolean v) {
	}

	public void setTextModifier(TextModifier t) {
		m_textModifier = t;
	}

	/**
	 * Removes a listener for ChatEditEvent events.
	 * @param   listener   a <code>ChatEditListener</code> to remove
	 * @see com.pelrara.sametime.chatui.ChatEditListener
	 * @see com.pelrara.sametime.chatui.ChatEditEvent
	 */
	public void removeChatEditListener(ChatEditListener listener) {
		m_editListenersList.removeElement(listener);
	}

	/**
	 * Bring this to the front level of the screen.
	 */
	public void toFront() {

	}

	public void focusLost(FocusEvent e) {
		if (e.getSource().equals(m_sendField)) {
			m_currentFocus = NOT_ON_CHAT_FOCUS;
			// The send field selection is dropped when it loses focus, so its cut and copy state
			// resets.
			m_sendField.removeSelection();

		} else if (e.getSource().equals(m_chatArea.getEventSource())) {
			m_currentFocus = NOT_ON_CHAT_FOCUS;
		}
	}

	/**
	 * Called when the user selects text in the send field.
	 * @param   event   The ChatSendFieldEvent.
	 */
	public void selectionChanged(ChatSendFieldEvent event) {
		m_sendFieldSelected = event.getIsSelected();
		updateEditStatus();
	}

	private AwarenessView createList() {
		AwarenessView al;
		ChatController controller;
		// The list type and its controller depend on whether the model has a place. The casts in
		// userEntered, userLeft and getSelectedUsers assume this result stays the same for the
		// life of the panel.
		if (m_confModel.getPlace() != null) {
			int[] level = new int[1];
			level[0] = 8;
			// This panel is the ContentProvider for the column, so cells come from getContent and
			// the header from getColumnHeader.
			ColumnAttributes ca = new ColumnAttributes(level,
					-1, this);

			ColumnAttributes[] info = new ColumnAttributes[1];
			info[0] = ca;

			al = new PlaceAwarenessList(m_confModel.getSession(),
					true,
					info);
			((PlaceAwarenessList)al).bindPlace(m_confModel.getPlace());
			controller = new AVController(al.getModel());
		} else {
			al = new AwarenessList(m_confModel.getSession(),
					true);
			controller = new ConfController(m_confModel.getSession(),
					al.getModel());
		}

		al.setController(controller);
		return al;
	}

	public void switchToMeeting(MeetingInfo meeting) {
	}

	/**
	 * The cast must match the list type that createList chose for the same getPlace() result.
	 */
	public STUser[] getSelectedUsers() {
		if (m_confModel.getPlace() != null) {
			return ((PlaceAwarenessList) m_peopleList).getSelectedItems();

		} else {
			return ((AwarenessList) m_peopleList).getSelectedItems();
		}
	}

	/**
	 * Copies selected text from the focused pane to the system clipboard
	 */
	public void copy() {
		if (m_currentFocus == CHAT_AREA_FOCUS)
			m_chatArea.copy();
		else if (m_currentFocus == SEND_FIELD_FOCUS)
			m_sendField.copy();
	}

	public void sendAllText() {
		m_sendField.submitText();
	}

	/**
	 * Gets the content for the column header.
	 * @param   col  the column attributes
	 * @return   an empty header cell
	 * @see com.pelrara.sametime.guiutils.tree.ContentProvider
	 */
	public CellData getColumnHeader(ColumnAttributes col) {
		return new CellData("");
	}

	/**
	 * Adds a listener for ChatEditEvent events.
	 * @param   listener   a <code>ChatEditListener</code> to add
	 * @see com.pelrara.sametime.chatui.ChatEditListener
	 * @see com.pelrara.sametime.chatui.ChatEditEvent
	 */
	public void addChatEditListener(ChatEditListener listener) {
		m_editListenersList.addElement(listener);
	}

	private void init(STSession session) {
		ResourceLoaderService loaderService = (ResourceLoaderService) session
				.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");

		m_resourceFile = loaderService.getBundle("properties/chatui");
		m_typingImg = loaderService.getImage("images/typing.gif");
		m_font = m_resourceFile.getFont("FONT_PLAIN_NAME", "FONT_PLAIN_STYLE", "FONT_PLAIN_SIZE");
		// When the bundle gives no font, the first font the toolkit lists is used as plain 10
		// point.
		if (m_font == null) {
			String list[] = Toolkit.getDefaultToolkit().getFontList();
			m_font = new Font(list[0], Font.PLAIN, 10);
		}
		try {
			// The clipboard is left null if this is refused, and updateEditStatus then treats it
			// as empty.
			m_clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		} catch (java.lang.SecurityException e) {
			System.out.println("Security violation on getSystemClipboard");
		}

		// SET LAYOUT
		this.setLayout(new BorderLayout(10, 2));
		this.setBackground(SystemColor.control);

		//////////////////////////////////////////////////////////////
		//
		//                 create chat history panel
		//

		m_chatArea = new ChatArea(
				m_resourceFile.getInt("CHATAREA_MAX_PARAGRAPH_NUM"),
				m_font,
				m_resourceFile.getInt("CHATTRANS_NAME_MAXWIDTH"),
				m_resourceFile);

		// The panel listens to the chat area for selection and content changes, which update the
		// edit status.
		m_chatArea.addChatAreaListener(this);
		m_chatArea.addFocusListener(this);

		// Listeners queued by addChatAreaListener before the area existed are attached now, and
		// the queue is then emptied.
		for (Enumeration e = m_waitingChatAreaListeners.elements(); e.hasMoreElements();) {
			ChatAreaListener l = (ChatAreaListener) e.nextElement();
			m_chatArea.addChatAreaListener(l);
		}

		m_waitingChatAreaListeners.removeAllElements();

		//////////////////////////////////////////////////////////////
		//
		//              create panel for text to send
		//

		Panel sendPanel = new Panel();
		sendPanel.setLayout(new BorderLayout());
		Label typeHereLabel = new Label();
		typeHereLabel.setBackground(SystemColor.control);
		sendPanel.add("North", typeHereLabel);

		m_sendField = new ChatSendField(2,
				2, m_font, m_resourceFile);

		m_sendField.addFocusListener(this);
		sendPanel.add("Center", m_sendField);

		//////////////////////////////////////////////////////////////

		Panel leftPanel = new Panel();
		leftPanel.setLayout(new BorderLayout());
		leftPanel.add("Center", m_chatArea);
		leftPanel.add("South", sendPanel);

		typeHereLabel.setText(m_resourceFile.getString("LBL_TYPEHERE"));

		add("Center", leftPanel);

		// The people list must exist before the card panel adds it and before users are replayed
		// below.
		m_peopleList = createList();

		m_cardPanel = new Panel();
		// PeoplePanel passes any focus it gets on to the people list.
		m_peoplePanel = new PeoplePanel(this);
		m_peoplePanel.setLayout(new BorderLayout(3, 0));
		m_listLayout = new CardLayout();
		m_cardPanel.setLayout(m_listLayout);
		m_cardPanel.add("Enabled", m_peopleList);
		Panel disabledPanel = new Panel();
		disabledPanel.setBackground(SystemColor.control);
		m_cardPanel.add("Disabled", new BorderPanel(disabledPanel));

		Label l = new Label(m_resourceFile.getString("LBL_PEOPLEHERE"));
		l.setBackground(SystemColor.control);

		m_peoplePanel.add("North", l);
		m_peoplePanel.add("Center", m_cardPanel);
		add("East", m_peoplePanel);

		// The panel registers with the model before catching up on people already present and the
		// transcript so far, shown below.
		m_sendField.addSendFieldListener(this);
		m_confModel.addConfModelListener(this);

		STUser[] users = m_confModel.getPeople();
		for (int i = 0; i < users.length; i++)
			userEntered(users[i]);

		ChatMessage[] messages = m_confModel.getChatTranscript();
		for (int i = 0; i < messages.length; i++)
			messageReceived(messages[i]);

		// The listing card layout must already be built, because enableSendMessage switches it to
		// the Disabled card.
		if (!m_confModel.isViewEnabled())
			enableSendMessage(false);
	}

	/**
	 * Called when someone stops responding.
	 * @param   user  the User who stopped the response
	 */
	public void responseCleared(STUser user) {
	}

	/**
	 * Called when sending text failed.
	 * @param err -  failure reason
	 */
	public void sendFailed(int err) {
		Debug.println("Failed to send message, reason:" + err);
	}

	public void focusGained(FocusEvent e) {
		if (e.getSource().equals(m_sendField)) {
			m_currentFocus = SEND_FIELD_FOCUS;
		} else if (e.getSource().equals(m_chatArea.getEventSource())) {
			m_currentFocus = CHAT_AREA_FOCUS;
		}
		updateEditStatus();
	}

	/**
	 *  Called when user leaves conference room.
	 *  @param   user  The user leaving Conference.
	 */
	public void userLeft(STUser user) {
		if (m_confModel.getPlace() == null) {
			STUser[] userArray = new STUser[1];
			userArray[0] = user;
			((AwarenessList) m_peopleList).removeUsers(userArray);
		}
	}

	private static class PeoplePanel extends Panel implements FocusListener {

		final ConfPanel owner;

		public PeoplePanel(ConfPanel owner) {
			this.owner = owner;
			addFocusListener(this);
		}

		public void focusLost(FocusEvent e) {
		}

		// Passes focus on to the people list
		public void focusGained(FocusEvent e) {
			// This reaches the owner's field directly, so the owner must have built m_peopleList
			// before this panel can gain focus.
			owner.m_peopleList.requestFocus();
		}

		/**
		 * The panel accepts focus by traversal so that it can pass focus on to the list.
		 */
		public boolean isFocusTraversable() {
			return true;
		}
	}
}
