/*
 * Shows one instant-message conversation as an AWT panel: a transcript of sent and received
 * messages above a send field, driven by an ImModel that it both listens to and sends through. The
 * constructor only stores state and registers with the model. The components are built by init()
 * the first time setVisible(true) runs, and the first incoming partner message forces that call.
 * When this side started the chat, the transcript stays hidden until a message arrives, and a
 * partner who is away or not using the client gets a read-only away panel instead. Focus,
 * selection and content events update shared flags, from which updateEditStatus rebuilds the
 * cut/copy/paste/clear state for registered ChatEditListeners.
 */
package com.pelrara.sametime.chatui.im;

import com.pelrara.sametime.chatui.ChatEditEvent;
import com.pelrara.sametime.chatui.ChatEditListener;
import com.pelrara.sametime.chatui.ChatMessage;
import com.pelrara.sametime.chatui.TextModifier;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.guiutils.chat.ChatArea;
import com.pelrara.sametime.guiutils.chat.ChatAreaEvent;
import com.pelrara.sametime.guiutils.chat.ChatAreaListener;
import com.pelrara.sametime.guiutils.chat.ChatSendField;
import com.pelrara.sametime.guiutils.chat.ChatSendFieldEvent;
import com.pelrara.sametime.guiutils.chat.ChatSendFieldListener;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Enumeration;
import java.util.Vector;

public class ImPanel extends Panel implements ImModelListener,
        ChatSendFieldListener, FocusListener, ChatAreaListener {
    /**
     * Listeners added before init() has created the chat area are queued, and init() attaches
     * them, so callers need not wait for the panel to be shown.
     */
    public void addChatAreaListener(ChatAreaListener chatareatransciptlistener) {
        if (m_chatArea != null)
            m_chatArea.addChatAreaListener(chatareatransciptlistener);
        else
            m_waitingChatAreaListeners.addElement(chatareatransciptlistener);
    }

    /**
     * Recomputes which edit actions apply and pushes one ChatEditEvent to every registered
     * listener. Cut, copy and paste stay false unless the send field has clipboard access, but
     * clear does not depend on that. Copy needs a selection in whichever component has focus,
     * while cut needs one in the send field. For example, focus in the chat area with a selection
     * and content gives copy and clear true, and cut and paste false.
     */
    protected void updateEditStatus() {
        boolean cut = false;
        boolean copy = false;
        boolean paste = false;
        if (m_sendField.hasClipboardAccess()) {
            int clipboardEmpty;
            // A null clipboard means getSystemClipboard was refused in init(). It counts as empty,
            // so paste stays disabled.
            if (m_clipboard == null || m_clipboard.getContents(this) == null)
                clipboardEmpty = 1;
            else
                clipboardEmpty = 0;
            copy = ((m_currentFocus == SEND_FIELD_FOCUS & m_sendFieldSelected)
                    || (m_currentFocus == CHAT_AREA_FOCUS & m_chatAreaSelected));
            cut = (m_currentFocus == SEND_FIELD_FOCUS & m_sendFieldSelected);
            // Paste needs send-field focus and clipboard contents (clipboardEmpty == 0).
            paste = (m_currentFocus == SEND_FIELD_FOCUS & clipboardEmpty == 0);
        }
        boolean clear;
        clear = (m_currentFocus == SEND_FIELD_FOCUS & m_sendFieldHasContent)
                || (m_currentFocus == CHAT_AREA_FOCUS & m_chatAreaHasContent);
        ChatEditEvent chateditevent = new ChatEditEvent(this, cut, copy,
                paste, clear);
        for (int i = 0; i < m_editListenersList.size(); i++)
            ((ChatEditListener) m_editListenersList.elementAt(i))
                    .editStatusChanged(chateditevent);
    }

    /**
     * Builds the layout when the partner is not away. With the transcript hidden (this side
     * started the chat), only the send area fills the panel, labelled with the partner's name, and
     * messageReceived later swaps in the full layout.
     */
    private void initStdPanel() {
        if (m_hideChatTranscript) {
            // not linked to chatArea
            ImPanel.this.add("Center", m_bottImPanel);
            m_label.setText(m_resourceFile.formatString("LBL_TO",
                    m_partnerName));
            return;
        }
        ImPanel.this.add("Center", m_chatArea);
        ImPanel.this.add("South", m_bottImPanel);
        m_label.setText(m_resourceFile.getString("LBL_TYPEHERE"));
        return;
    }

    /**
     * Paste applies only in the send field; with focus anywhere else the call does nothing.
     */
    public void paste() {
        if (m_currentFocus == SEND_FIELD_FOCUS) {
            m_sendField.paste();
            return;
        } else {
            return;
        }
    }

    public void encryptionModeChanged(boolean flag) {
    }

    /**
     * Typing in the send field is relayed to the model as a response-started notice, and
     * stoppedResponse sends the matching cleared notice.
     */
    public void startedResponse(ChatSendFieldEvent chatsendfieldevent) {
        m_ImModel.sendResponseStarted();
    }

    public void sendMessage() {
        // m_sendField exists only after init(), so this call and the other m_initialized-guarded
        // calls are ignored until the panel is first shown.
        if (m_initialized)
            m_sendField.submitText();
        return;
    }

    /**
     * Displays an incoming or echoed message. A partner message that arrives before the panel was
     * ever shown makes it visible, which runs init() before the chat area is written to.
     */
    public void messageReceived(ChatMessage chatmessage) {
        if (!chatmessage.isMyText() && !m_initialized)
            setVisible(true);
        // On the first message after a hidden-transcript start, the panel is emptied, which also
        // discards any away panel, and rebuilt with the transcript above the send area. Components
        // are hidden during the swap, and the flag is cleared so this runs only once.
        if (m_hideChatTranscript) {
            m_chatArea.setVisible(false);
            m_bottImPanel.setVisible(false);
            this.removeAll();
            ImPanel.this.add("Center", m_chatArea);
            ImPanel.this.add("South", m_bottImPanel);
            m_label.setText(m_resourceFile.getString("LBL_TYPEHERE"));
            m_chatArea.setVisible(true);
            m_bottImPanel.setVisible(true);
            m_hideChatTranscript = false;
            m_chatArea.validate();
            validate();
        }
        // Partner text is written in black and own text in blue.
        if (!chatmessage.isMyText()) {
            m_chatArea.write(chatmessage.getName(), chatmessage.getText(),
                    PARTNER_TEXT_COLOR);
        } else {
            m_chatArea.write(chatmessage.getName(), chatmessage.getText(),
                    MY_TEXT_COLOR);
        }
    }

    public void responseStarted(STUser stuser) {
    }

    /**
     * The optional TextModifier may rewrite the text before it goes to the model.
     */
    public void textSubmitted(ChatSendFieldEvent chatsendfieldevent) {
        String msg = chatsendfieldevent.getMsg();
        if (m_textModifier != null)
            msg = m_textModifier.TextSubmitted(msg);
        m_ImModel.sendMessage(msg);
        // close chat if partner is marked away
        if (m_isAway)
            m_ImModel.closeChat();
    }

    public ChatSendField getChatSendField() {
        return m_sendField;
    }

    /**
     * Clears only the component that has focus; with focus elsewhere nothing changes.
     */
    public void clearAll() {
        if (m_currentFocus == CHAT_AREA_FOCUS)
            m_chatArea.clear();
        else if (m_currentFocus == SEND_FIELD_FOCUS)
            m_sendField.clear();
        return;
    }

    public void enableSendMessage(boolean flag) {
        if (m_initialized)
            m_sendField.setEnabled(flag);
        return;
    }

    public void stoppedResponse(ChatSendFieldEvent chatsendfieldevent) {
        m_ImModel.sendResponseCleared();
    }

    public void removeChatAreaListener(
            ChatAreaListener chatareatransciptlistener) {
        if (m_chatArea != null)
            m_chatArea.removeChatAreaListener(chatareatransciptlistener);
        else
            m_waitingChatAreaListeners.removeElement(chatareatransciptlistener);
        return;
    }

    public void cut() {
        if (m_currentFocus == SEND_FIELD_FOCUS && m_sendField.getSelectedText().length() != 0)
            m_sendField.cut();
        return;
    }

    public void contentChanged(ChatSendFieldEvent chatsendfieldevent) {
        // The event reports emptiness, so the flag stores its negation; clear becomes available
        // once the field holds text.
        m_sendFieldHasContent = !chatsendfieldevent.getIsEmpty();
        updateEditStatus();
    }

    public void chatAreaStatusChanged(ChatAreaEvent chatareatransciptevent) {
        m_chatAreaSelected = chatareatransciptevent.getSelectionStatus();
        updateEditStatus();
    }

    public void chatAreaContentChanged(ChatAreaEvent chatareatransciptevent) {
        m_chatAreaHasContent = chatareatransciptevent.getContentStatus();
        updateEditStatus();
    }

    public void removeAllChatEditListeners() {
        m_editListenersList.removeAllElements();
    }

    /**
     * Returns a copy, so a caller iterating it is unaffected by later add or remove calls.
     */
    public Vector getChatEditListeners() {
        Vector vector = new Vector();
        for (int i = 0; i < m_editListenersList.size(); i++)
            vector.addElement(m_editListenersList.elementAt(i));

        return vector;
    }

    public void requestFocus() {
        if (m_initialized)
            m_sendField.requestFocus();
    }

    /**
     * Stores state only, and no components exist until setVisible(true). The resource bundle comes
     * from the session's resource loader component. Starting the chat (originator true) hides the
     * transcript at first. Because the panel registers with the model here, model callbacks can
     * arrive before init().
     */
    public ImPanel(ImModel immodel, boolean originator, String partnerName) {
        m_isResponding = false;
        m_textModifier = null;
        m_isAway = false;
        m_initialized = false;
        m_chatAreaSelected = false;
        m_sendFieldSelected = false;
        m_chatAreaHasContent = false;
        m_waitingChatAreaListeners = new Vector();
        m_sendFieldHasContent = false;
        m_currentFocus = NOT_ON_CHAT_FOCUS;
        m_editListenersList = new Vector();
        m_ImModel = immodel;
        m_resourceFile = ((ResourceLoaderService) m_ImModel.getSession()
                .getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp"))
                .getBundle("properties/chatui");
        m_partnerName = partnerName;
        m_originator = originator;
        m_hideChatTranscript = originator;
        m_ImModel.addImModelListener(this);
    }

    public void setVisible(boolean flag) {
        if (flag) {
            // m_initialized is set before init() runs because init() calls enableSendMessage,
            // which does nothing while the flag is false.
            if (!m_initialized) {
                m_initialized = true;
                init();
                validate();
            }
            super.setVisible(true);
            // Each time the panel is shown, focus goes to the send field so the user can type at
            // once.
            if (m_sendField != null)
                m_sendField.requestFocus();
        } else {
            super.setVisible(false);
        }
        return;
    }

    public void setTextModifier(TextModifier textmodifier) {
        m_textModifier = textmodifier;
    }

    public void removeChatEditListener(ChatEditListener chateditlistener) {
        m_editListenersList.removeElement(chateditlistener);
    }

    /**
     * Leaving the send field also drops its selection, so a stale selection cannot re-enable cut
     * or copy later. The chat area is matched through its event source, the component its focus
     * events carry.
     */
    public void focusLost(FocusEvent focusevent) {
        if (focusevent.getSource().equals(m_sendField)) {
            m_currentFocus = NOT_ON_CHAT_FOCUS;
            m_sendField.removeSelection();
        } else if (focusevent.getSource().equals(m_chatArea.getEventSource()))
            m_currentFocus = NOT_ON_CHAT_FOCUS;
        return;
    }

    public void toFront() {
    }

    public void selectionChanged(ChatSendFieldEvent chatsendfieldevent) {
        m_sendFieldSelected = chatsendfieldevent.getIsSelected();
        updateEditStatus();
    }

    public void chatURLClicked(ChatAreaEvent chatareatransciptevent) {
    }

    /**
     * Away layout: a label naming the partner, the partner's status description in a read-only
     * TextArea sized from the bundle, and the send area relabelled for leaving a message. No
     * transcript is added here, and messageReceived replaces this layout when a message arrives.
     */
    private void initAwayPanel(String statusDescription) {
        String awayLabel = m_resourceFile.formatString("LBL_NOT_USING_MESSAGE",
                m_partnerName);
        m_taMsg = new TextArea(statusDescription, m_resourceFile
                .getInt("AWAY_MESSAGE_HEIGHT"), m_resourceFile
                .getInt("AWAY_MESSAGE_WIDTH"), TextArea.SCROLLBARS_VERTICAL_ONLY);
        m_taMsg.setEditable(false);
        // Registered so that focusGained can pass focus on whenever this text area receives it.
        m_taMsg.addFocusListener(this);
        Panel panel2 = new Panel();
        panel2.setLayout(new BorderLayout());
        panel2.add("North", new Label(awayLabel));
        panel2.add("Center", m_taMsg);
        Panel panel3 = new Panel();
        panel3.setLayout(new BorderLayout());
        panel3.add("Center", panel2);
        m_label.setText(m_resourceFile.getString("LBL_LEAVE_MESSAGE"));
        ImPanel.this.add("Center", panel3);
        ImPanel.this.add("South", m_bottImPanel);
    }

    public void copy() {
        if (m_currentFocus == CHAT_AREA_FOCUS)
            m_chatArea.copy();
        else if (m_currentFocus == SEND_FIELD_FOCUS)
            m_sendField.copy();
        return;
    }

    public void responseCleared(STUser stuser) {
    }

    public void sendFailed(int i) {
    }

    /**
     * Maps the component that gained focus to one of the focus codes, then refreshes the edit
     * state.
     */
    public void focusGained(FocusEvent focusevent) {
        if (focusevent.getSource().equals(m_sendField))
            m_currentFocus = SEND_FIELD_FOCUS;
        else if (focusevent.getSource().equals(m_chatArea.getEventSource()))
            m_currentFocus = CHAT_AREA_FOCUS;
        else if (focusevent.getSource().equals(m_taMsg)) {
            // The away text area hands focus to the next component and is counted as send-field
            // focus, so edit actions behave as if the user were typing a message.
            m_taMsg.nextFocus();
            m_currentFocus = SEND_FIELD_FOCUS;
        }
        updateEditStatus();
    }

    public void sendAllText() {
        if (m_initialized)
            m_sendField.submitText();
        return;
    }

    public void addChatEditListener(ChatEditListener chateditlistener) {
        m_editListenersList.addElement(chateditlistener);
    }

    /**
     * Builds all child components and runs once, from setVisible. The chat area and the send area
     * are created before initAwayPanel or initStdPanel, because those methods add them to the
     * panel.
     */
    private void init() {
        m_font = m_resourceFile.getFont("FONT_PLAIN_NAME",
                "FONT_PLAIN_STYLE", "FONT_PLAIN_SIZE");
        // When the bundle has no font, the fallback is the first name the toolkit lists, in plain
        // style (0) at size 10.
        if (m_font == null) {
            String as[] = Toolkit.getDefaultToolkit().getFontList();
            m_font = new Font(as[0], 0, 10);
        }
        try {
            // A SecurityException leaves m_clipboard null, which updateEditStatus treats as an
            // empty clipboard.
            m_clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        } catch (SecurityException securityexception) {
            Debug.println("Security violation on getSystemClipboard");
        }
        this.setLayout(new BorderLayout());
        // Create component to display sent and received messages
        m_chatArea = new ChatArea(m_resourceFile
                .getInt("CHATAREA_MAX_PARAGRAPH_NUM"), m_font, m_resourceFile
                .getInt("CHATTRANS_NAME_MAXWIDTH"), m_resourceFile);
        m_chatArea.addChatAreaListener(this);
        m_chatArea.addFocusListener(this);
        // Queued listeners are attached and the queue is emptied. From now on m_chatArea is
        // non-null, so later add and remove calls go straight to the chat area.
        Enumeration eList = m_waitingChatAreaListeners.elements();
        while (eList.hasMoreElements()) {
            ChatAreaListener chatlsn = (ChatAreaListener) eList.nextElement();
            m_chatArea.addChatAreaListener(chatlsn);
        }
        m_waitingChatAreaListeners.removeAllElements();
        // Bottom panel to send (or leave) message
        m_bottImPanel = new Panel();
        m_bottImPanel.setLayout(new BorderLayout());
        m_label = new Label();
        m_label.setBackground(SystemColor.control);
        m_bottImPanel.add("North", m_label);
        m_sendField = new ChatSendField(m_resourceFile.getInt("INPUT_HEIGHT"),
                m_resourceFile.getInt("INPUT_WIDTH"), m_font, m_resourceFile);
        m_sendField.addFocusListener(this);
        m_bottImPanel.add("Center", m_sendField);
        // Check whether user is away - if so don't add chatarea to panel
        // get partner's status
        boolean away = false;
        String statusDescription = null;
        // Only the side that started the chat checks the partner's status. AWAY and NOT_USING both
        // count as away, and a null status counts as not away.
        if (m_originator) {
            STUserStatus partnerStatus = m_ImModel.getPartnerStatus();
            if (partnerStatus != null) {
                away = partnerStatus.isStatus(STUserStatus.ST_USER_STATUS_AWAY)
                        || partnerStatus.isStatus(STUserStatus.ST_USER_STATUS_NOT_USING);
                statusDescription = partnerStatus.getStatusDescription();
            }
        }
        if (away) {
            m_isAway = true;
            initAwayPanel(statusDescription);
        } else {
            initStdPanel();
        }
        m_sendField.addSendFieldListener(this);
        // Sending is disabled when the model's view is not enabled. This works only because
        // m_initialized is already true.
        if (!m_ImModel.isViewEnabled())
            enableSendMessage(false);
        return;
    }

    public void dataReceived(STUserInstance stuserinstance, int i, int j,
            byte abyte0[]) {
    }

    private void sendText(String s) {
        m_ImModel.sendMessage(s);
    }

    private ImModel m_ImModel;

    private ChatArea m_chatArea;

    private ChatSendField m_sendField;

    private boolean m_isResponding = false;

    private TextModifier m_textModifier = null;

    private TextArea m_taMsg;

    private Font m_font;

    private Label m_label;

    /**
     * True while the transcript is not laid out. It starts equal to m_originator and is cleared by
     * the first received message.
     */
    private boolean m_hideChatTranscript;

    private Panel m_bottImPanel;

    private STBundle m_resourceFile;

    private String m_partnerName;

    /**
     * Set by init() when the partner was away, after which textSubmitted closes the chat once the
     * message is sent.
     */
    private boolean m_isAway = false;

    /**
     * Set once, by the first setVisible(true); it guards methods that touch components built in
     * init().
     */
    private boolean m_initialized = false;

    private boolean m_originator;

    private static final Integer MY_LINE = new Integer(0);

    private static final Integer PARTNER_LINE = new Integer(1);

    private boolean m_chatAreaSelected = false;

    private boolean m_sendFieldSelected = false;

    private boolean m_chatAreaHasContent = false;

    /**
     * Chat-area listeners registered before init(); emptied once init() attaches them.
     */
    private Vector m_waitingChatAreaListeners = new Vector();

    private boolean m_sendFieldHasContent = false;

    private static final Color MY_TEXT_COLOR = Color.blue;

    private static final Color PARTNER_TEXT_COLOR = Color.black;

    /**
     * The values m_currentFocus takes.
     */
    private final int NOT_ON_CHAT_FOCUS = 0;

    private final int CHAT_AREA_FOCUS = 1;

    private final int SEND_FIELD_FOCUS = 2;

    /**
     * Holds one of the three focus codes above. focusGained and focusLost write it, and the edit
     * methods read it.
     */
    private int m_currentFocus = NOT_ON_CHAT_FOCUS;

    /**
     * Null until init(), and stays null if the system clipboard was refused.
     */
    private Clipboard m_clipboard;

    /**
     * ChatEditListeners are notified in registration order, and duplicates are not filtered.
     */
    private Vector m_editListenersList = new Vector();
}
