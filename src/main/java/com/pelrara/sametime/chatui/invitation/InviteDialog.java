/*
 * Builds and runs a dialog for inviting users to a meeting, with a list of invitees, editable
 * meeting name and invitation text, tool checkboxes and a secure-meeting option. The constructor
 * loads the resource bundle, builds the controls through init, then registers the dialog as
 * listener on its own fields, the invitee list, the window and the community login. Invitees come
 * from the constructor or from an AddDialog, whose resolve callbacks add them to the list, and
 * list and login events turn the Send button on or off. Send gathers the checked tools, drops
 * offline or DND invitees, hides the dialog and passes everything to the InviteDialogListener,
 * while cancel notifies that listener and disposes the dialog. setListener must be called before
 * Send is pressed, because sendInvitation uses the listener without a null check.
 */
package com.pelrara.sametime.chatui.invitation;

import com.pelrara.sametime.awareness.STWatchedUser;
import com.pelrara.sametime.awarenessui.AwarenessViewEvent;
import com.pelrara.sametime.awarenessui.AwarenessViewListener;
import com.pelrara.sametime.awarenessui.av.CapabilitiesList;
import com.pelrara.sametime.chatui.ChatConstants;
import com.pelrara.sametime.chatui.ChatUI;
import com.pelrara.sametime.commui.AddDialog;
import com.pelrara.sametime.commui.ResolveViewEvent;
import com.pelrara.sametime.commui.ResolveViewListener;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.guiutils.accessibility.AccessibilityHelpers;
import com.pelrara.sametime.guiutils.accessibility.KeyAction;
import com.pelrara.sametime.guiutils.accessibility.KeyHandler;
import com.pelrara.sametime.guiutils.misc.ButtonsPanel;
import com.pelrara.sametime.guiutils.misc.GroupPanel;
import com.pelrara.sametime.guiutils.misc.STTextField;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.guiutils.misc.UbqDialogListener;
import com.pelrara.sametime.guiutils.tree.CellData;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

/**
 * Acts as its own listener for buttons, checkboxes, text fields, windows, login events, awareness
 * events from the invitee list, resolve events from the Add dialog and closing of alert dialogs.
 */
public class InviteDialog
    extends Dialog
    implements WindowListener, ActionListener,
               TextListener, ResolveViewListener, AwarenessViewListener,
               LoginListener, UbqDialogListener, ItemListener
{
    private STSession m_session;
    /**
     * Community service looked up in the constructor; login events and the server version both
     * come from it.
     */
    CommunityService m_community;
    /**
     * Gets the send and cancel results; null until setListener is called.
     */
    private InviteDialogListener m_listener;

    private CapabilitiesList m_lstPeople;
    /**
     * The Add People dialog while it is open; reset to null whenever it is hidden, closed or
     * disposed, so showAddDialog builds a new one next time.
     */
    private AddDialog m_dlgAdd = null;
    private STBundle m_res;
    /**
     * Character limits from the resource bundle, enforced by textValueChanged on the name field
     * and the invitation text.
     */
    private int m_meetingNameMax;
    private int m_inviteMax;
    /**
     * User instance at construction; loggedIn compares against it to detect a login as someone
     * else.
     */
    private STUser m_loggedInUser = null;

    /**
     * Enabled only while the list has invitees and the session is logged in; it also stays
     * disabled while an audio bridge warning is open.
     */
    Button m_btnSend;
    private Button m_btnCancel;
    private Button m_btnAdd;

    STTextField m_tfMeetingName;
    TextArea m_taInviteText;
    boolean m_isTabFromTA = false;   // if true and TAB is pressed, then focus moves to the next component.  Otherwise, we
                                     // just select the text in the TA.

    private Checkbox m_cbSecureMeeting;

    Checkbox m_cbAudioBridge;
    private Checkbox m_cbChat;
    Checkbox m_cbVideo;
    Checkbox m_cbAudio;
    private Checkbox m_cbBoard;
    private Checkbox m_cbShare;

    private String m_meetingName;
    /**
     * When false, the tools and security panels are not shown, the meeting name field is
     * read-only, and the stored name is sent instead of the field text.
     */
    private boolean m_allowChange;

    /**
     * Minimum dialog sizes from the resources; getPreferredSize uses the large one when
     * m_allowChange is true, otherwise the small one.
     */
    private Dimension m_smallDialog;
    private Dimension m_largeDialog;
    private Frame m_parentFrame;

  public Insets getInsets() {
    // The insets are cloned so that adding the 10 pixel margin on every side does not change the
    // object returned by the superclass.
    Insets insets = (Insets) super.getInsets().clone();

    insets.top += 10;
    insets.bottom+= 10;
    insets.left+= 10;
    insets.right+= 10;

    return insets;
  }
    /**
     * Compress the passed array of invitees to include only avialable users.
     *
     * @param invitees an array of STWatchedUsers
     * @return an array of STWatchedUsers, only those whose status is
     *   neither 0 nor 128
     */
    protected STWatchedUser[] getActiveInvitees(STWatchedUser[] invitees) {
        // Keeps the original order and drops every user whose status matches offline or DND; an
        // empty input gives an empty array.
        Vector results = new Vector();
        for (int i = 0; i < invitees.length; ++i) {
            STUserStatus status = invitees[i].getStatus();
            if (status.isStatus(STUserStatus.ST_USER_STATUS_OFFLINE) ||
                status.isStatus(STUserStatus.ST_USER_STATUS_DND))
            {
                continue;
            }

            results.addElement(invitees[i]);
        }

        STWatchedUser comps[] = new STWatchedUser[results.size()];
        results.copyInto(comps);
        return comps;
    }

    /**
     * Returns a Vector of Integer activity ids for the meeting tools
     * selected in the dialog.
     */
    private Vector getSelectedActivities() {

        // Tools are added in a fixed order: audio bridge, chat, audio, video, screen share,
        // whiteboard. For example, chat plus screen share gives [CHAT, SCREEN_SHARE,
        // QUESTION_AND_ANSWER, URL_PUSH]. Share and whiteboard together still add the two extra
        // activities only once, because they share a single check.
        Vector activities = new Vector();

        if (m_cbAudioBridge.getState()) {
            activities.addElement(new Integer(ChatConstants.ST_AUDIOBRIDGE_ACTIVITY));
        }
        if (m_cbChat.getState()) {
            activities.addElement(new Integer(ChatConstants.ST_CHAT_ACTIVITY));
        }
        if (m_cbAudio.getState()) {
            activities.addElement(new Integer(ChatConstants.ST_AUDIO_ACTIVITY));
        }
        if (m_cbVideo.getState()) {
            activities.addElement(new Integer(
                ChatConstants.ST_VIDEO_ACTIVITY));
        }
        if (m_cbShare.getState()) {
            activities.addElement(new Integer(ChatConstants.ST_SCREEN_SHARE_ACTIVITY));
        }
        if (m_cbBoard.getState()) {
            activities.addElement(new Integer(ChatConstants.ST_WHITEBOARD_ACTIVITY));
        }

        // sharing and whiteboard need two further activities
        if (m_cbShare.getState() || m_cbBoard.getState()) {
            activities.addElement(new Integer(
                ChatConstants.ST_QUESTION_AND_ANSWER_ACTIVITY));
            activities.addElement(new Integer(
                ChatConstants.ST_URL_PUSH_ACTIVITY));
        }

        // An empty Vector here makes sendInvitation cancel the dialog instead of sending.
        return activities;
    }

    /**
     * Logging out disables Add and Send and hides the Add dialog; loggedIn turns them back on if
     * the same user logs in again.
     */
    public void loggedOut(LoginEvent e) {
        m_btnAdd.setEnabled(false);
        m_btnSend.setEnabled(false);
        if (m_dlgAdd != null) {
            m_dlgAdd.setVisible(false);
            m_dlgAdd = null;
        }
    }

    /**
     * Only ENC_LEVEL_RC2_40 and ENC_LEVEL_ALL count as encrypted; every other level,
     * ENC_LEVEL_NONE included, leaves the secure checkbox unchecked in init.
     */
    protected boolean isEncrypted(EncLevel level) {
        if (level != EncLevel.ENC_LEVEL_RC2_40 &&
            level != EncLevel.ENC_LEVEL_ALL) {
            return false;
        }
        return true;
    }

    /**
     * Create and return a panel holding the list of invitees with a header label.
     */
    protected Panel createInviteesPanel() {
        // The list goes in Center so it takes all the extra space, and the header label sits above
        // it.
        Panel pnl = new Panel(new BorderLayout(5, 1));
        pnl.add("Center", m_lstPeople);
        pnl.add("North", new Label(m_res.getString("INVITEES_HEADER")));
        return pnl;
    }

    // AwarenessViewListener methods
    public void statusChanged(AwarenessViewEvent evt) {}

    // UbqDialogListener methods
    public void ubqDialogClosed(UbqDialog dialog, int button, boolean cancel) {
        // Runs when the resolve-failure alert is closed, so that the Add dialog, if still open,
        // comes back in front with focus for another attempt.
        if (m_dlgAdd!=null) {
            m_dlgAdd.toFront();
            m_dlgAdd.requestFocus();
        }
    }

    // ItemListener methods
    public void itemStateChanged(ItemEvent ie)
    {
        // Audio bridge and audio/video are exclusive. Checking the bridge while audio or video is
        // on, or checking audio or video while the bridge is on, opens a modal OK/Cancel warning,
        // and Send stays disabled until it is answered. These listeners are registered only when
        // the bridge checkbox was enabled in initializeTools.
        if (ie.getSource().equals(m_cbAudioBridge) && m_cbAudioBridge.getState() == true)
        {
            if (m_cbAudio.getState() == true ||
                m_cbVideo.getState() == true)
            {
                m_btnSend.setEnabled(false);
                UbqDialog finalDlg = new UbqDialog(m_parentFrame);
                finalDlg.resetDialog(
                    m_res.getString("ALERT_TITLE"),
                    new String[] { m_res.getString("AUDIOBRIDGE_NOAV_WARNING") },
                    new String[] { m_res.getString("BTN_LBL_OK"), m_res.getString("BTN_LBL_CANCEL") },
                    false, "");
                finalDlg.addListener(new UbqDialogListener()
                    {
                        public void ubqDialogClosed(UbqDialog sender, int btnIndex, boolean checkStatus)
                        {
                            // OK keeps the bridge and clears audio and video; Cancel undoes the
                            // bridge check. The setState calls do not fire new item events in AWT,
                            // so they cannot reopen this warning.
                            switch (btnIndex)
                            {
                                case 0: // "OK"
                                    m_cbAudio.setState(false);
                                    m_cbVideo.setState(false);
                                    m_cbAudioBridge.setState(true);
                                    m_btnSend.setEnabled(true);
                                    break;
                                case 1: // "Cancel"
                                    m_cbAudioBridge.setState(false);
                                    m_btnSend.setEnabled(true);
                                    break;
                                default: // just in case
                                    m_cbAudioBridge.setState(false);
                                    m_cbAudio.setState(false);
                                    m_cbVideo.setState(false);
                                    m_btnSend.setEnabled(true);
                                    break;
                            }
                        }
                    });
                finalDlg.setModal(true);
                finalDlg.toFront();
                finalDlg.setVisible(true);
            }
        }
        else if ((ie.getSource().equals(m_cbAudio) || ie.getSource().equals(m_cbVideo)) &&
                m_cbAudioBridge.getState() == true &&
                (m_cbAudio.getState() == true ||
                 m_cbVideo.getState() == true))
        {
            m_btnSend.setEnabled(false);
            UbqDialog finalDlg = new UbqDialog(m_parentFrame);
            finalDlg.resetDialog(
                m_res.getString("ALERT_TITLE"),
                new String[] { m_res.getString("AV_NOAUDIOBRIDGE_WARNING") },
                new String[] { m_res.getString("BTN_LBL_OK"), m_res.getString("BTN_LBL_CANCEL") },
                false, "");
            finalDlg.addListener(new UbqDialogListener()
                {
                    public void ubqDialogClosed(UbqDialog sender, int btnIndex, boolean checkStatus)
                    {
                        // OK keeps audio or video and clears the bridge; Cancel undoes the audio
                        // and video checks.
                        switch (btnIndex)
                        {
                            case 0: // "OK"
                                m_cbAudioBridge.setState(false);
                                m_btnSend.setEnabled(true);
                                break;
                            case 1: // "Cancel"
                                m_cbAudio.setState(false);
                                m_cbVideo.setState(false);
                                m_btnSend.setEnabled(true);
                                break;
                            default: // just in case
                                m_cbAudioBridge.setState(false);
                                m_cbAudio.setState(false);
                                m_cbVideo.setState(false);
                                m_btnSend.setEnabled(true);
                                break;
                        }
                    }
                });
            finalDlg.setModal(true);
            finalDlg.toFront();
            finalDlg.setVisible(true);
        }
    }

    // Window Event Listener Methods;
    public void windowClosing(WindowEvent evt) {
        // Also registered on the Add dialog, so closing either window runs this; only closing this
        // dialog cancels it, but either way the Add dialog is hidden and forgotten.
        if (evt.getSource() == this) {
            cancelDialog();
        }

        if (m_dlgAdd != null) {
            m_dlgAdd.setVisible(false);
            m_dlgAdd = null;
        }
    }

    public void loggedIn(LoginEvent e) {
        // A login as a different user instance closes this dialog outright; a login as the same
        // user re-enables Add, and re-enables Send only if the list is not empty.
        if (!m_community.getLogin().getMyUserInstance().equals(m_loggedInUser)) {
            dispose();
            return;
        }
        m_btnAdd.setEnabled(true);
        m_btnSend.setEnabled(m_lstPeople.getItems().length > 0);
    }

    public void windowOpened(WindowEvent evt) {}

    public void windowDeiconified(WindowEvent evt) { }

    public void windowActivated(WindowEvent evt) { }

    // ActionListener Interface Method
    public void actionPerformed(ActionEvent evt) {
        // The three buttons all come from createButtonsPanel, which registers this dialog as their
        // ActionListener.
        if (evt.getSource() == m_btnCancel) {
            cancelDialog();
        }
        else if (evt.getSource() == m_btnAdd) {
            showAddDialog();
        }
        else if (evt.getSource() == m_btnSend) {
            sendInvitation();
        }
    }

    // AwarenessViewListener Methods
    public void addUserFailed(AwarenessViewEvent evt) {}

    /**
     * Disable some fields if the invitee is an external user.
     */
    void checkExternalUser(STUser user) {
        // Called by the constructor only when exactly one initial user is given. For an external
        // user it disables Add so no one else can join, and unchecks and disables chat, the
        // meeting tools and the secure option.
        if (user.isExternalUser()) {
            m_btnAdd.setEnabled(false);
            m_cbChat.setState(false);
            m_cbChat.setEnabled(false);

            // Cannot start the
            // audio bridge in external mode.
            m_cbAudioBridge.setEnabled(false);

            // Cannot start Meeting Tools.
            m_cbShare.setState(false);
            m_cbShare.setEnabled(false);
            m_cbBoard.setState(false);
            m_cbBoard.setEnabled(false);

            // No secure meetings in external mode.
            m_cbSecureMeeting.setState(false);
            m_cbSecureMeeting.setEnabled(false);

        }
    }


    /**
     * Return true if the connected server version is 30.25 or later.
     */
    protected boolean isWatsonServer() {
        // The server version packs the major number in the high 16 bits and the minor in the low
        // 16. For example, 0x001E0019 gives major 30 and minor 25 and passes, 0x001E0018 fails,
        // and 0x001F0000 passes on the major alone.
        int version = m_community.getLogin().getServerVersion();
        short major = (short) (version >> 16);
        short minor = (short) (version & 0xFFFF);
        if (major > 0x001E || (major == 0x001E && minor >= 0x0019)) {
            return true;
        }
        return false;
    }

    /**
     * Creates a KeyHandler.
     */
    private KeyHandler createKeyHandler() {
        // The actions from this Vector are attached by the constructor to the dialog's
        // subcomponents, which is why it runs after init has created them.
        Vector keyActionList = new Vector();
        // Enter and Escape act like Send and Cancel. The other keys are mnemonics read from the
        // resource strings. Enter and the Send and Add mnemonics act only while their button is
        // enabled.
        keyActionList.addElement(new KeyAction(KeyEvent.VK_ENTER) {
            public void executeKeyMethod() {
                if (m_btnSend.isEnabled())
                    sendInvitation();
            }
        });
        keyActionList.addElement(new KeyAction(KeyEvent.VK_ESCAPE) {
            public void executeKeyMethod() {
                cancelDialog();
            }
        });
        // getKeyCodeByString turns the mnemonic letter from the resources into a key code, so
        // translated bundles can change these keys.
        keyActionList.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_res.getString("MN_BTN_ADD_INVITEES"))) {
            public void executeKeyMethod() {
                if (m_btnAdd.isEnabled())
                    showAddDialog();
            }
        });
        keyActionList.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_res.getString("MN_BTN_SEND"))) {
            public void executeKeyMethod() {
                if (m_btnSend.isEnabled())
                    sendInvitation();
            }
        });
        keyActionList.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_res.getString("MN_BTN_CANCEL"))) {
            public void executeKeyMethod() {
                cancelDialog();
            }
        });
        keyActionList.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_res.getString("MN_TEXT_TOPIC"))) {
            public void executeKeyMethod() {
                m_tfMeetingName.requestFocus();
            }
        });
        keyActionList.addElement(new KeyAction(KeyAction.getKeyCodeByString(m_res.getString("MN_TEXT_MESSAGE"))) {
            public void executeKeyMethod() {
                m_taInviteText.requestFocus();
            }
        });

        return new KeyHandler(keyActionList);
    }

    /**
     * Show the add people dialog.  If it is not already showing then construct it.
     */
    protected void showAddDialog()
    {
        if (m_dlgAdd == null) {      // is not already showing
            String title = m_res.getString("ADD_DIALOG_TITLE");

            // The new dialog reports resolved or failed names back through resolved and
            // resolveFailed, and its window events through this dialog's WindowListener methods.
            m_dlgAdd = new AddDialog(m_parentFrame, m_session, title);
            m_dlgAdd.addResolveViewListener(this);
            m_dlgAdd.pack();

            m_dlgAdd.setVisible(true);
            m_dlgAdd.addWindowListener(this);
        }

        // Also covers a dialog that was built earlier but is hidden now.
        if (!m_dlgAdd.isVisible()) {
            m_dlgAdd.setVisible(true);
        }

        m_dlgAdd.toFront();
        m_dlgAdd.requestFocus();
    }

    // TextListener Method
    /**
     * If the textValue for the topic field changes then verify the length, if greater than
     *  the allowed number, chop off one char.
     */
    public void textValueChanged(TextEvent evt) {
        // Only the last character is cut and the caret is put at the limit. For example, with a
        // limit of 5, typing "abcdef" leaves "abcde" with the caret at 5.
        if (evt.getSource() == m_tfMeetingName) {
            if (m_tfMeetingName.getText().length() > m_meetingNameMax) {
                String currentText = m_tfMeetingName.getText();
                String newText = currentText.substring(0, currentText.length()-1);
                m_tfMeetingName.setText(newText);
                m_tfMeetingName.setCaretPosition(m_meetingNameMax);
            }

        } else if (evt.getSource() == m_taInviteText) {
               // The invitation text is limited to m_inviteMax in the same way.
               if (m_taInviteText.getText().length() > m_inviteMax) {
                 String currentText = m_taInviteText.getText();
                 String newText = currentText.substring(0, currentText.length()-1);
                 m_taInviteText.setText(newText);
                 m_taInviteText.setCaretPosition(m_inviteMax);
               }
        }
    }

    /**
     * Create and return an instance of ButtonsPanel.
     */
    protected Panel createButtonsPanel() {

        // Create ButtonsPanel instance
        String[] buttons = { m_res.getString("BTN_LBL_ADD_INVITEES"),
                             m_res.getString("BTN_LBL_SEND"),
                             m_res.getString("BTN_LBL_CANCEL") };

        // The buttons are fetched back by their labels, so the three label strings must differ or
        // the fields would point at the wrong button.
        ButtonsPanel btnPanel = new ButtonsPanel(buttons, this, ButtonsPanel.RIGHT);

        m_btnSend = btnPanel.getButton(m_res.getString("BTN_LBL_SEND"));
        m_btnAdd = btnPanel.getButton(m_res.getString("BTN_LBL_ADD_INVITEES"));
        m_btnCancel = btnPanel.getButton(m_res.getString("BTN_LBL_CANCEL"));

        return btnPanel;
    }

    /**
     * Create and return a panel to hold the tool choices.
     */
    protected Panel createToolsPanel() {

        // The 2x3 grid fills row by row: chat, video, audio on the first row, then audio bridge,
        // whiteboard, screen share. Which ones are enabled or checked is set later by
        // initializeTools.
        Panel toolsOptions = new Panel();
        toolsOptions.setLayout(new GridLayout(2, 3));

        // Create list of Meeting Tools
        m_cbChat = new Checkbox(m_res.getString("LBL_CHAT"));
        toolsOptions.add(m_cbChat);

        m_cbVideo = new Checkbox(m_res.getString("LBL_VIDEO"));
        toolsOptions.add(m_cbVideo);

        m_cbAudio = new Checkbox(m_res.getString("LBL_AUDIO"));
        toolsOptions.add(m_cbAudio);

        m_cbAudioBridge = new Checkbox(m_res.getString("LBL_AUDIOBRIDGE"));
        toolsOptions.add(m_cbAudioBridge);

        m_cbBoard = new Checkbox(m_res.getString("LBL_WHITE_BOARD"));
        toolsOptions.add(m_cbBoard);

        m_cbShare = new Checkbox(m_res.getString("LBL_SCREEN_SHARE"));
        toolsOptions.add(m_cbShare);

        GroupPanel pnlTools = new GroupPanel(m_res.getString("TOOLS_HEADER"));
        pnlTools.setLayout(new BorderLayout());
        pnlTools.add(toolsOptions, "Center");
        return pnlTools;
    }

    /**
     * Create and return a panel that holds the encryption choices.
     */
    protected Panel createSecurityPanel(boolean secure) {
        // Builds the secure checkbox even when the panel is not shown, because sendInvitation
        // always reads it.
        Panel p = new Panel(new GridLayout(1, 3));

        m_cbSecureMeeting = new Checkbox(m_res.getString("LBL_SECURE"), secure);
        p.add(m_cbSecureMeeting);

        return p;
    }

    /**
     * Create and return a panel that holds the topic and invitation controls.  This
     *  panel look like this:
     *
     *  |====================================================|
     *  | Meeting Title: ________________________________    |
     *  | Invitation   : ________________________________    |
     *  |               ________________________________    |
     *  |                                                    |
     *  |====================================================|
     *
     */
    protected Panel createMeetingInfoPanel() {
        // First create the border label panel
        Container pnlMeetingL = new Panel(new BorderLayout(0, 4));
        // The labels column goes West and the fields Center. The empty panel below the invitation
        // label takes the extra height, so the label stays at the top next to the text area
        // instead of being centered.
        Container pnlInviteL = new Panel(new BorderLayout(0, 4));
        // Pad out the border labels for the text fields
        pnlInviteL.add("North", new Label(m_res.getString("LBL_INVITATION")));
        pnlInviteL.add("Center", new Panel());   // for a nice layout trick
        pnlMeetingL.add("North", new Label(m_res.getString("LBL_MEETING_NAME")));
        pnlMeetingL.add("Center", pnlInviteL);

        // Now create the fields
        Container pnlMeetingF = new Panel(new BorderLayout(0, 4));
        // m_tfMeetingName and m_taInviteText must already exist; init creates them before this
        // panel is built.
        pnlMeetingF.add("North", m_tfMeetingName);
        pnlMeetingF.add("Center", m_taInviteText);

        // Now add them together
        Panel pnlMeetingInfo = new Panel(new BorderLayout(0, 4));
        pnlMeetingInfo.add("West", pnlMeetingL);
        pnlMeetingInfo.add("Center", pnlMeetingF);

        return pnlMeetingInfo;
    }



    /**
     * Must be called before Send can work; cancelDialog checks for null but sendInvitation does
     * not.
     */
    public void setListener(InviteDialogListener listener)
    {
        m_listener = listener;
    }


    /*
     *  Overridden so the dialog is never smaller than the size configured
     *   in the resources.
     */
    public Dimension getPreferredSize()
    {
        // Each dimension takes the larger of the laid-out size and the configured size. For
        // example, a layout of 350x420 against a configured 400x300 gives 400x420.
        Dimension dim = super.getPreferredSize();
        Dimension size = m_allowChange ? m_largeDialog : m_smallDialog;

        int width = ((dim.width < size.width) ? size.width : dim.width);
        int height= ((dim.height < size.height) ? size.height : dim.height);

        return new Dimension(width, height);
    }


    /**
     * Send the invitation.
     */
    protected void sendInvitation() {

        // With no tool checked, pressing Send just cancels the dialog.
        Vector activities = getSelectedActivities();

        if (activities.size() == 0) {
            cancelDialog();
            return;
        }

        if (m_dlgAdd != null) {
            m_dlgAdd.setVisible(false);
            m_dlgAdd = null;
        }

        String name;

        // The field text is used when editing is allowed or no name was stored; otherwise the name
        // passed to the constructor is sent unchanged.
        if (m_allowChange || (m_meetingName == null)) {
            name = m_tfMeetingName.getText();
        } else {
            name = m_meetingName;
        }

        // Newlines become spaces, so the invitation goes out as one line.
        String text = m_taInviteText.getText().replace('\n', ' ');

        STWatchedUser[] invitees = m_lstPeople.getItems();
        STWatchedUser[] compressed = getActiveInvitees(invitees);

        // If any invitee was dropped, a non-modal alert opens over the session's "mainFrame", or
        // over a new Frame when that property is null. Sending then goes on with the remaining
        // users, even if none are left.
        if (compressed.length < invitees.length) {
            Frame frame = (Frame) m_session.getSessionProperty("mainFrame");
            if (frame == null) {
                frame = new Frame();
            }

            UbqDialog dlg = new UbqDialog(frame,
                                 m_res.getString("FRM_TITLE_ALERT"),
                                 m_res.formatStringArray("INVITE_USERS_NOTAVAIL"),
                                 m_res.formatStringArray("BTN_LBL_OK"));
                                 dlg.setModal(false);
                                 dlg.setVisible(true);

        }

        EncLevel level;
        // The checkbox picks only between RC2_40 and NONE, so a level of ENC_LEVEL_ALL given to
        // the constructor is sent as RC2_40.
        if (m_cbSecureMeeting.getState()) {
            level = EncLevel.ENC_LEVEL_RC2_40;
        } else {
            level = EncLevel.ENC_LEVEL_NONE;
        }

        // The dialog is hidden, not disposed, before the listener is notified; what happens to it
        // next is left to the listener.
        setVisible(false);
        m_listener.inviteDlgSendClicked(this, name, text, compressed, level, activities);
    }

    /**
     * Initialize the invitation dialog window.
     */
    protected void init(Frame parent, String name, String text, EncLevel level,
                        Vector defActivities) {
        // Called once by the constructor, after m_res, m_session and m_allowChange are set, since
        // the layout and sizes depend on them.
        setTitle(m_res.getString("INVITE_DIALOG_TITLE"));
        setBackground(SystemColor.control);
        setFont(m_res.getFont("FONT_PLAIN_NAME", "FONT_PLAIN_STYLE", "FONT_PLAIN_SIZE"));

        // The size pair is read before pack(), because pack calls getPreferredSize, which reads
        // these Dimensions.
        int width = m_res.getInt("INVITE_DIALOG_WIDTH");
        int height = m_res.getInt("INVITE_DIALOG_HEIGHT");
        m_largeDialog = new Dimension(width, height);

        int swidth = m_res.getInt("SMALL_INVITE_DIALOG_WIDTH");
        int sheight = m_res.getInt("SMALL_INVITE_DIALOG_HEIGHT");
        m_smallDialog = new Dimension(swidth, sheight);

        // Create all the fields necessary
        m_taInviteText = new TextArea(text, 2, 30, TextArea.SCROLLBARS_VERTICAL_ONLY);

        // TAB in a TextArea would normally insert a tab. Here the first TAB trims the text,
        // selects it and consumes the key; a second TAB, or a TAB after a mouse click in the area,
        // moves focus to the next component.
        m_taInviteText.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent event) {
                if (event.getKeyChar() == KeyEvent.VK_TAB) {
                    // The first TAB selects the trimmed text, a second TAB moves the focus on.
                    String newText = m_taInviteText.getText();
                    m_taInviteText.setText(newText.trim());

                    if (m_isTabFromTA) {
                        m_taInviteText.nextFocus();
                        m_isTabFromTA = false;
                        }
                    else {
                        m_taInviteText.selectAll();
                        event.consume();
                        m_isTabFromTA = true;
                    }
                }
            }
        });

        m_taInviteText.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                m_isTabFromTA = true;
            }
        });

        // The list is built with deletion enabled; removals come back through usersRemoved, which
        // disables Send when the list empties.
        m_tfMeetingName = new STTextField(name);
        m_lstPeople = new CapabilitiesList(m_session, true);
        m_lstPeople.enableDelete(true);

        m_lstPeople.setNameColData(new CellData(m_res.getString("INVITE_DLG_LIST_TITLE")));

        m_taInviteText.setBackground(SystemColor.window);
        m_tfMeetingName.setBackground(SystemColor.window);
        this.setLayout(new BorderLayout(0,5));

        // Create the buttons panel
        Panel pnlButtons = createButtonsPanel();
        // Need to disable Send because there are no invitees yet
        m_btnSend.setEnabled(false);

        // Create the tools panel
        Panel pnlTools = createToolsPanel();

        // Create the security panel
        Panel pnlSecurity = createSecurityPanel(isEncrypted(level));
        // Must run after createToolsPanel, because it sets up checkboxes that panel creates.
        initializeTools(defActivities);

        Panel bottomPanel = new Panel();
        bottomPanel.setLayout(new BorderLayout(3, 7));

        // The tools and security panels are built in every mode, because other methods read their
        // checkboxes, but they are shown only when editing is allowed.
        if (m_allowChange) {
            bottomPanel.add("North", pnlTools);
            bottomPanel.add("Center", pnlSecurity);
            bottomPanel.add("South", pnlButtons);
        } else {
            bottomPanel.add("Center", pnlButtons);
            m_tfMeetingName.setEditable(false);
            m_tfMeetingName.setEnabled(false);
        }

        // Finally add all the bits to the main dialog
        this.add("Center", createInviteesPanel());
        this.add("North", createMeetingInfoPanel());
        this.add("South", bottomPanel);

        pack();

        // Set the dialog size to the preferred size
        this.setSize(getPreferredSize());
        this.setResizable(false);

        // if parent frame exists, place the dialog at its top-left corner, otherwise center it on screen
        if (parent != null) {
            // The dialog goes just inside the parent's top-left corner, moved past the parent's
            // borders.
            Point p = parent.getLocation();
            Insets borders = parent.getInsets();
            p.translate(borders.left, borders.top);
            this.setLocation(p);
        }
        else {
            // Centers on the screen. For example, a 400x300 dialog on a 1280x1024 screen goes to
            // (440, 362).
            Dimension d = getSize();
            Toolkit tk = Toolkit.getDefaultToolkit();
            Dimension screen = tk.getScreenSize();
        setLocation((screen.width-d.width)/2, (screen.height-d.height)/2);
        }

        m_taInviteText.requestFocus();     // default behavior
    }

    public void windowIconified(WindowEvent evt) { }

    private void initializeTools(Vector defActivities)
    {
        // The chat, audio bridge, audio, video, share and whiteboard checkboxes all depend on the
        // server version check.
        boolean isWatson = isWatsonServer();

        /*
            Handle CHAT tool first.
        */
        if (defActivities == null) {
            // With no default activities given, chat is the only default.
            defActivities = new Vector();
            defActivities.addElement(new Integer(ChatConstants.ST_CHAT_ACTIVITY));
        }

        if (isWatson)
        {
            m_cbChat.setEnabled(true);
            m_cbChat.setState(defActivities.contains(new Integer(ChatConstants.ST_CHAT_ACTIVITY)));

        }else{

            // On servers below the version threshold, chat is disabled but forced on, so it is
            // always sent and can't be unchecked.
            m_cbChat.setEnabled(isWatson);
            m_cbChat.setState(true);
        }

        // The other tools are enabled only on newer servers and only when the ChatUI component's
        // matching feature flag is on; share and whiteboard also need meetings enabled.
        ChatUI chatUI = (ChatUI) m_session.getCompApi("com.pelrara.sametime.chatui.ChatUIComp");

        //get the state of the chatUI flag and alert if user selects this choice
        m_cbAudioBridge.setEnabled( isWatson && chatUI.isAudioBridgeEnabled() );
        // The exclusion listeners are registered only when the bridge can be chosen; otherwise
        // audio and video are never checked against it.
        if(m_cbAudioBridge.isEnabled())
        {
            m_cbAudioBridge.addItemListener(this);
            m_cbVideo.addItemListener(this);
            m_cbAudio.addItemListener(this);
        }

        m_cbVideo.setEnabled( isWatson && chatUI.isVideoEnabled() );
        m_cbAudio.setEnabled( isWatson && chatUI.isAudioEnabled() );

        m_cbShare.setEnabled ( isWatson && chatUI.isMeetingEnabled() && chatUI.isAppShareEnabled() );
        m_cbBoard.setEnabled ( isWatson && chatUI.isMeetingEnabled() && chatUI.isWhiteBoardEnabled() );

        // Only check a tool if its component is enabled, even if the passed Vector contains it.
        m_cbAudioBridge.setState( m_cbAudioBridge.isEnabled() &&
            defActivities.contains(new Integer(ChatConstants.ST_AUDIOBRIDGE_ACTIVITY)));
        m_cbVideo.setState(m_cbVideo.isEnabled() &&
            defActivities.contains(new Integer(ChatConstants.ST_VIDEO_ACTIVITY)));
        m_cbAudio.setState(m_cbAudio.isEnabled() &&
            defActivities.contains(new Integer(ChatConstants.ST_AUDIO_ACTIVITY)));
        m_cbShare.setState(m_cbShare.isEnabled() &&
            defActivities.contains(new Integer(ChatConstants.ST_SCREEN_SHARE_ACTIVITY)));
        m_cbBoard.setState(m_cbBoard.isEnabled() &&
            defActivities.contains(new Integer(ChatConstants.ST_WHITEBOARD_ACTIVITY)));
    }

    // Resolve Listener interface methods
    public void resolved(ResolveViewEvent evt) {
        // Each name resolved in the Add dialog is added to the list as a single-element array.
        STUser[] users = new STUser[1];
        users[0] = evt.getUser();

        m_lstPeople.addUsers(users);
    }

    public void resolveFailed(ResolveViewEvent evt) {
        Object[] args = new Object[1];
        args[0] = evt.getResolvedName();
        String message[];
        // An unauthorized result shows a fixed message; any other failure formats the not-found
        // message with the name that was searched for.
        if (evt.getReason() == STError.ST_UNAUTHORIZED) {
            message = new String[1];
            message[0] = m_res.getString("NOT_AUTHORIZED");
        }
        else {
            message = m_res.formatStringArray("USER_NOT_FOUND", args);
        }
        UbqDialog dlg = new UbqDialog(m_parentFrame);
        dlg.resetDialog(m_res.getString("ALERT_TITLE"), message,
                        new String[] { m_res.getString("BTN_LBL_OK") }, false, "");
        // This dialog listens for the alert closing, so ubqDialogClosed can bring the Add dialog
        // back to the front.
        dlg.addListener(this);
        dlg.setModal(false);
        dlg.setVisible(true);
    }


    /**
     * Constructor
     * @param parent the parent Frame.
     * @param session the session.
     * @param meetingName the name of the meeting.
     * @param inviteText the invitation text.
     * @param level the encryption level.
     * @param users the invitees.
     * @param defActivities the default activities.
     * @param allowMeetingInfoChange true if the user is allowed to change the invited meeting fields.
     */
    public InviteDialog(
        Frame parent,
        STSession session,
        String meetingName,
        String inviteText,
        EncLevel level,
        STUser[] users,
        Vector defActivities,
        boolean allowMeetingInfoChange)
    {
        // Everything init uses (session, parent, resource bundle, limits, meeting name and mode)
        // is set before init is called.
        super(parent);

        // save session
        m_session = session;
        m_parentFrame = parent;
        ResourceLoaderService rlsvc = (ResourceLoaderService)m_session.
               getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");

        m_res = rlsvc.getBundle("properties/chatui");

        m_inviteMax = m_res.getInt("INVITATION_MAXLENGTH");
        m_meetingNameMax = m_res.getInt("MEETING_NAME_MAXLENGTH");

        // Set up meeting info and options.
        m_meetingName = meetingName;
        m_allowChange = allowMeetingInfoChange;

        // get the name of my user for the default meeting name if we are passed
        // in a null meeting name
        m_community = (CommunityService) m_session.getCompApi("com.pelrara.sametime.community.STBase");
        STUserInstance sui = m_community.getLogin().getMyUserInstance();
        // A login instance must exist here; its name is used for the default meeting name and it
        // is kept for the check in loggedIn.
        Debug.stAssert(sui != null);

        String name = sui.getName();
        m_loggedInUser = sui;

        m_community.addLoginListener(this);

        // A null or empty name or text is replaced with the resource default, so the second
        // constructor's empty strings end up as defaults.
        if (meetingName == null || meetingName.length() == 0) {
            meetingName = m_res.formatString("DEFAULT_MEETING_NAME", name);
        }

        if (inviteText == null || inviteText.length() == 0) {
            inviteText = m_res.getString("DEFAULT_INVITATION");
        }

        // Initialize the dialog
        init(parent, meetingName, inviteText, level, defActivities);

        // Listeners are added only after init, because the fields they attach to are created
        // there.
        AccessibilityHelpers.addKeyListenerToSubComponents(this, createKeyHandler());

        // add the listeners used in the dialog...
        m_taInviteText.addTextListener(this);
        m_tfMeetingName.addTextListener(this);
        m_lstPeople.addAwarenessViewListener(this);
        addWindowListener(this);

        // add any initial members to the invitees list
        if (users != null) {
            m_lstPeople.addUsers(users);

            // External-user limits are applied only when exactly one initial user is given; lists
            // of other sizes are added unchecked.
            if (users.length == 1) {
                checkExternalUser(users[0]);
            }
        }
    }

    /**
     * Constructor.
     *
     * Creates the dialog with a default meeting name and invitation text
     * (taken from the resource file), no encryption, no initial invitees
     * and the default activities.
     *
     * @param parent the parent Frame.
     * @param session the session.
     */
    public InviteDialog(
        Frame parent,
        STSession session)
    {
        // Editing is allowed, encryption is off, and a null activity list makes initializeTools
        // default to chat.
        this(parent, session, "", "", EncLevel.ENC_LEVEL_NONE, null, null, true);
    }

    /**
     * Closes the dialog.
     */
    protected void cancelDialog() {
        // The Add dialog is disposed along with this one, and the listener, if set, is told the
        // invitation was cancelled before this dialog is disposed.
        if(m_dlgAdd != null) {
            m_dlgAdd.dispose();
            m_dlgAdd = null;
        }

        if(m_listener != null) {
            m_listener.inviteDialogCanceled(this);
        }

        dispose();
    }

    // Window Listener Methods
    public void windowDeactivated(WindowEvent evt) {}

    /**
     * Only the Add dialog's own close is handled: its reference is dropped and focus goes to Send
     * in this dialog.
     */
    public void windowClosed(WindowEvent evt) {
        if(evt.getSource() == m_dlgAdd) {
            m_dlgAdd = null;
            toFront();
            m_btnSend.requestFocus();
        }
    }

    // Awareness View Listener Methods
    public void usersAdded(AwarenessViewEvent evt) {
       // Any addition makes the list non-empty, so Send is turned on; this happens even while
       // logged out.
       m_btnSend.setEnabled(true);
    }

    public void selectionChanged(AwarenessViewEvent evt) {}

    public void serviceAvailable(AwarenessViewEvent evt) {}

    public void serviceUnavailable(AwarenessViewEvent evt) {}

    /**
     * After the default focus request, focus is passed on to the Send button.
     */
    public void requestFocus() {
        super.requestFocus();
        m_taInviteText.getCursor();
        m_btnSend.requestFocus();
    }

    public void usersRemoved(AwarenessViewEvent evt) {
        // Send is disabled only once the last invitee is removed.
        if (m_lstPeople.getItems().length == 0) {
             m_btnSend.setEnabled(false);
        }
    }
}
