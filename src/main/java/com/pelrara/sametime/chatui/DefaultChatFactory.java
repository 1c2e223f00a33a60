package com.pelrara.sametime.chatui;

import com.pelrara.sametime.chatui.invitation.InviteDialog;
import com.pelrara.sametime.chatui.invitation.InviteDialogListener;
import com.pelrara.sametime.chatui.invitation.JoinDialog;
import com.pelrara.sametime.chatui.invitation.JoinDialogListener;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.MeetingTypes;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.guiutils.chat.ChatAreaAdapter;
import com.pelrara.sametime.guiutils.chat.ChatAreaEvent;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.Window;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TooManyListenersException;
import java.util.Vector;

/**
 * implementation of ChatFactory uses default chatui implementation
 */
public class DefaultChatFactory implements ChatFactory {
  public static final int TOP_PANEL = 1;
  public static final int CENTER_PANEL = 2;
  public static final int BOTTOM_PANEL = 3;
  
  /**
   * Keys are the dialogs. Join values are JoinDialogInfo; invite values are the caller's
   * InviteDialogListener.
   */
  private Hashtable m_joinDialogs = new Hashtable();
  private Hashtable m_inviteDialogs = new Hashtable();

  private STBundle m_resourceFile;

  private int m_cascadingIterator = 0;
  private int m_cascadingDirection = 0;

  private Vector m_frameMenuItems = new Vector();
  private Vector m_urlClickListeners = new Vector();
  private STSession m_session;
  private inviteDialogListenerImpl m_inviteDialogListener;
  private joinDialogListenerImpl m_joinListener;
  private chatAreaListenerImpl m_chatAreaListener;
  AddToListListener m_addToListListener;
  
  protected ChatFrame m_chatFrame;
  protected ChatModel m_chatModel;

  /** 
   * constructor 
   * @param session an STSession
   * @see com.pelrara.sametime.core.comparch.STSession
   */
  public DefaultChatFactory(STSession session) {
    this.m_session = session;
    // The listeners are created once, and the same instances are given to every dialog and frame;
    // each routes back to this factory.
    createListeners();
  }

  /** 
   * positions supplied window 
   * @param window the Window to be positioned
   */
  public void position(Window window) {
    // position frame
    int x = m_cascadingIterator * 24;
    int y = m_cascadingIterator * 24;

    // cascade from left or right side
    if (m_cascadingDirection == 1) {
      // Right-side cascade mirrors the offset. Example: screen width 1280, iterator 2 (x = 48),
      // window width 400 gives x = 832. The window's size must already be set, or it is measured
      // as 0 wide.
      x = Toolkit.getDefaultToolkit().getScreenSize().width
          - x - window.getSize().width;
    } 

   window.setLocation(x, y);
    // Pre-increment, then wrap, gives (old + 1) % 10. The iterator cycles 0..9, so offsets run 0,
    // 24, ..., 216 and the eleventh window lands back at 0,0.
    m_cascadingIterator = ++m_cascadingIterator % 10; // reset every tenth
  }

  /** 
   * removes sepecified URL click listener
   * @param listener the UrlClickListener to remove.
   */
  public synchronized void removeUrlClickListener(UrlClickListener listener) {
    // Copy-on-write: the change goes into a clone and the field is then pointed at it.
    // chatURLClicked can enumerate the old Vector without the lock and won't see adds or removes
    // made meanwhile. The synchronized modifier keeps two writers from losing each other's change.
    Vector v = (Vector) m_urlClickListeners.clone();
    v.removeElement(listener);
    m_urlClickListeners = v;
  }

  /**
   * removes supplied MenuItem from frame menu
   * @param menuItem the MenuItem to remove from the frame menu
   */
  public void removeFrameMenuItem(MenuItem menuItem) {
    m_frameMenuItems.removeElement(menuItem);
  }

  /**
   * returns the main frame
   * @param sess an STSession
   * @return the main frame
   * @see com.pelrara.sametime.core.comparch.STSession
   */
  Frame getMainFrame(STSession sess) {
    // With no "mainFrame" session property, a new, never-shown Frame serves as the dialog owner.
    Frame mainFrame = (Frame) sess.getSessionProperty("mainFrame");

    if (mainFrame == null)
      mainFrame = new Frame();

    return mainFrame;
  }
  
  /**
   * default implementation beeps when a message not sent by this user is received
   * and the flag is set; override to provide alternate implementation
   */
  public void messageReceived(ChatMessage message, boolean tab) {
    // Beeps only for text from others, and only when tab is set.
    if (! message.isMyText()) {
      if (tab) {
        Toolkit.getDefaultToolkit().beep();
      }
    }
  }

  /**
   * hides all join and invite dialogs
   */
  public void closeAllWindows() {
    // Iterate over copies so the live tables may change during the loop. Dialogs are only hidden
    // here; entries are not removed and no listener is told.
    Hashtable invTable = (Hashtable) m_inviteDialogs.clone();
    Hashtable joinTable = (Hashtable) m_joinDialogs.clone();

    Enumeration e = invTable.keys();
    while (e.hasMoreElements()) {
      ((InviteDialog)e.nextElement()).setVisible(false);
    }

    e = joinTable.keys();
    while (e.hasMoreElements()) {
      ((JoinDialog)e.nextElement()).setVisible(false);
    }
  }

  /**
   * responds to the user by opening a one-on-one chat
   * @param user STUser to create the response for
   * @param sess an STSession
   * @see com.pelrara.sametime.core.types.STUser
   * @see com.pelrara.sametime.core.comparch.STSession
   */
  protected void createResponse(STUser user, STSession sess) {
    checkResourceFile();

    ((ChatUI) sess.getCompApi("com.pelrara.sametime.chatui.ChatUIComp")).
      create1On1ChatById(user);
  }

  public void addAddToListListener(AddToListListener listener)
    throws TooManyListenersException {
      // Only one AddToListListener may be registered; a second add throws until
      // removeAddToListListener clears the field.
      if (m_addToListListener != null) {
	throw new TooManyListenersException();
      }
      m_addToListListener = listener;
  }

  /** 
   * returns overridable default implementation
   */
  public Dimension getFrameSize() {
    // The default is a zero-size Dimension.
    return new Dimension();
  }

  /** 
   * creates the join dialog for a meeting invitation
   * @param sess an STSession
   * @param mtgInfo meeting info for the dialog to display
   * @param inviter the user who sent the invitation
   * @param joinText the join message of the dialog
   * @param listener the JoinMeetingListener to handle join dialog events
   * @see com.pelrara.sametime.core.comparch.STSession
   * @see JoinMeetingListener
   */
  public void showJoinDialog(STSession sess, MeetingInfo mtgInfo,
    STUser inviter, String joinText, JoinMeetingListener listener) {

    checkResourceFile();
    // Title arguments: the inviter's display name and today's date in the default locale's date
    // format.
    Object args [] = { inviter.getDisplayName(), DateFormat.getDateInstance().
                       format(new Date(System.currentTimeMillis()))};
    String title =  m_resourceFile.formatString("INVITATION_FROM", args);

    // Encryption is flagged when the meeting's level is not lower than ENC_LEVEL_ALL.
    boolean fEncryption = ! mtgInfo.getEncLevel().isLower(EncLevel.ENC_LEVEL_ALL);
    JoinDialog joinDlg = new JoinDialog(
                        getMainFrame(sess),
                        title,
                        inviter.getName(),
                        mtgInfo.getType(),
                        mtgInfo.getDisplayName(),
                        joinText,
                        fEncryption,
			sess,
                        m_joinListener,
			inviter);
    // Registered after construction; the button callbacks find the meeting, inviter and listener
    // by looking up this dialog.
    m_joinDialogs.put(joinDlg, new JoinDialogInfo(mtgInfo, inviter, listener));
  }

  /**
   * creates and shows invite dialog
   * @param sess an STSession
   * @param meetingType meeting type to invite for
   * @param title title of the invite dialog
   * @param defaultSubj default subject for the invite dialog
   * @param defaultDest STUsers to invite to meeting
   * @param showDestArea flag determining whether to show dest area in dialog
   * @param listener the InviteDialogListener to handle invite dialog events
   * @see InviteDialogListener
   */
  public Dialog doInviteDialog(
    STSession sess, MeetingTypes meetingType, String title, String defaultSubj, STUser defaultDest[],
    boolean showDestArea, InviteDialogListener listener) {

    checkResourceFile();

    Vector activityNames = ChatConstants.getActivities(meetingType, true);
    // Invites default to RC2_40 encryption; activity names come from the meeting type.
    InviteDialog inviteDlg = new InviteDialog(
                        getMainFrame(sess),
                        sess,
                        title,
                        defaultSubj,
                        EncLevel.ENC_LEVEL_RC2_40,
                        defaultDest,
                        activityNames,
                        showDestArea);
    inviteDlg.setListener(m_inviteDialogListener);

    Toolkit.getDefaultToolkit().getScreenSize();
    // A negative x location is replaced by a fixed 200,200.
    if (inviteDlg.getLocation().x < 0) {
      inviteDlg.setLocation(200, 200);
    }

    inviteDlg.setVisible(true);
    inviteDlg.toFront();
    inviteDlg.requestFocus();

    // The dialog is registered after it is shown; send or cancel removes the entry.
    m_inviteDialogs.put(inviteDlg, listener);
    return inviteDlg;
  }

  /**
   * class handling join dialog events
   */
  class joinDialogListenerImpl implements JoinDialogListener {
    /**
     * join dialog listener implementation when join button is pressed
     * @param joinDlg the JoinDialog that is pressing button
     * @see com.pelrara.sametime.chatui.invitation.JoinDialogListener
     */ 
    public void joinDlgJoinButtonPressed(JoinDialog joinDlg) {
      DefaultChatFactory.this.joinDlgJoinButtonPressed(joinDlg);
    }

    /**
     * join dialog listener implementation when close button is pressed
     * @param joinDlg the JoinDialog that is pressing button
     * @see com.pelrara.sametime.chatui.invitation.JoinDialogListener
     */ 
    public void joinDlgCloseButtonPressed(JoinDialog joinDlg) {
      DefaultChatFactory.this.joinDlgCloseButtonPressed(joinDlg);
    }
    /**
     * join dialog listener implementation when respond button is pressed
     * @param joinDlg the JoinDialog that is pressing button
     * @see com.pelrara.sametime.chatui.invitation.JoinDialogListener
     */ 
    public void joinDlgRespondButtonPressed(JoinDialog joinDlg) {
      DefaultChatFactory.this.joinDlgRespondButtonPressed(joinDlg);
    }
  }

  /** 
   * called when join button pressed
   * @param dialog the JoinDialog pressing button
   */
  void joinDlgJoinButtonPressed (JoinDialog dialog) {
    // The dialog must have been registered by showJoinDialog; a missing entry makes info null. The
    // entry is removed only after the listener returns, so if acceptMeeting throws, the entry
    // stays.
    JoinDialogInfo info = (JoinDialogInfo) m_joinDialogs.get(dialog);
    info.m_listener.acceptMeeting(info.m_meetingInfo);
    synchronized (this) {
      m_joinDialogs.remove(dialog);
    }
  }

  /** 
   * called when close button pressed
   * @param dialog the JoinDialog pressing button
   */
  void joinDlgCloseButtonPressed (JoinDialog dialog) {
    JoinDialogInfo info = (JoinDialogInfo) m_joinDialogs.get(dialog);
    info.m_listener.declineMeeting(info.m_meetingInfo);
    synchronized (this) {
      m_joinDialogs.remove(dialog);
    }
  }

  /**
   * called when respond button pressed
   * @param joinDlg the JoinDialog pressing button
   */
  void joinDlgRespondButtonPressed(JoinDialog joinDlg) {
    // Respond leaves the entry in place, so Join or Close can still follow for the same dialog.
    JoinDialogInfo info = (JoinDialogInfo) m_joinDialogs.get(joinDlg);
    Debug.stAssert(info != null);
    createResponse (info.m_inviter, m_session);
  }

  /**
   * class handling invite dialog events
   */
  class inviteDialogListenerImpl implements InviteDialogListener {
    /**
     * invite dialog listener implementation when send clicked
     * @param dialog the InviteDialog that is pressing the button
     * @param from who is being invited
     * @param title title of the invite dialog
     * @param defaultDest default destination for invite
     * @param encryptionType encryption level of the invitation
     * @param activities vector of activities
     * @see com.pelrara.sametime.chatui.invitation.InviteDialogListener
     */ 
    public void inviteDlgSendClicked(Dialog dialog, String from, String title,
      STUser defaultDest[], EncLevel encryptionType, Vector activities) {
      DefaultChatFactory.this.inviteDlgSendClicked(dialog, from, title,
        defaultDest, encryptionType, activities);
    }
    /**
     * invite dialog listener implementation when cancel clicked
     * @param inviteDialog the InviteDialog that is pressing the button
     * @see com.pelrara.sametime.chatui.invitation.InviteDialogListener
     */ 
    public void inviteDialogCanceled(Dialog inviteDialog) {
      DefaultChatFactory.this.inviteDialogCanceled(inviteDialog);
    }
  }

  /**
   * called by inviteDlgSendClicked() and forwards to prop listener
   */
  void inviteDlgSendClicked(Dialog dialog, String from, String title,
    STUser defaultDest[], EncLevel encryptionType, Vector activities) {
    InviteDialogListener listener;
    synchronized (this) {
      // Removing under the lock hands the listener to exactly one caller; a later call for the
      // same dialog gets null. The listener itself is called outside the lock.
      listener = (InviteDialogListener) m_inviteDialogs.remove(dialog);
    }
    listener.inviteDlgSendClicked(dialog, from, title, defaultDest, encryptionType, activities);
  }

  /**
   * called by inviteDialogCanceled() and forwards to prop listener
   */
  void inviteDialogCanceled(Dialog dialog) {
    InviteDialogListener listener;
    synchronized (this) {
      listener = (InviteDialogListener) m_inviteDialogs.remove(dialog);
    }
    listener.inviteDialogCanceled(dialog);
  }

  /**
   * class handling the chat area
   */
  class chatAreaListenerImpl extends ChatAreaAdapter {
    /**
     * chat area listener implementation when URL is clicked
     * @param event the ChatAreaEvent to be handled
     * @see com.pelrara.sametime.guiutils.chat.ChatAreaAdapter
     */
    public void chatURLClicked(ChatAreaEvent event) {
      DefaultChatFactory.this.chatURLClicked(event);
    }

  }

  /**
   * called by chatURLClicked()
   */
  void chatURLClicked(ChatAreaEvent event) {
    // forward click event to handlers.
    Enumeration e = m_urlClickListeners.elements();
    while (e.hasMoreElements()) {
      UrlClickListener l = (UrlClickListener) e.nextElement();
      // Each listener gets its own event, with this factory as the source rather than the chat
      // area.
      l.urlClicked(new UrlClickEvent(this, event.getURL()));
    }
  }

  /**
   * Returns a panel that allows the customer to add custom controls to various
   * areas in the ChatFrame.
   * @return The custom panel.
   */
  public Panel getCustomizedPanels(int loc, ChatFrame frame) {
    // The default adds no panel for any location.
    return null;
  }

  /**
   * Returns a text modifier for modifying the body of all chat messages
   * @return a text modifier
   */
  public TextModifier getTextModifier(ChatFrame frame) {
    // The default applies no text modifier.
    return null;
  }

  /**
   * lets customer modify chat view's menu here
   * @param viewMenu the view menu
   */
  public void getCustomizedMenu(MenuBar viewMenu) {}

  /**
   * adds the specified MenuItem to the chat frame's menu
   * @param menuItem the MenuItem being added to the chat frame
   */
  public void addFrameMenuItem(MenuItem menuItem) {
    m_frameMenuItems.addElement(menuItem);
  }

  public AddToListListener getAddToListListener() {
    return m_addToListListener;
  }

  /**
   * returns frame menu items
   * @return enum of frame menu items
   */
  public Enumeration getFrameMenuItems() {
    // Enumerates the live Vector, not a copy, unlike the URL click listeners.
    return(m_frameMenuItems.elements());
  }

  /**
   * adds supplied UrlClickListener to factory
   * @param l the UrlClickListener to add
   */
  public synchronized void addUrlClickListener(UrlClickListener l) {
    Vector v = (Vector) m_urlClickListeners.clone();
    v.addElement(l);
    m_urlClickListeners = v;
  }

  public void removeAddToListListener(AddToListListener listener) {
    // The field is cleared even if the assertion fails.
    Debug.stAssert(m_addToListListener == listener);
    m_addToListListener = null;
  }

  /**
   * sets cascading direction (left or right) when opening windows
   * @param direction 1 cascades from the right, any other value from the left
   */
  public void setCascadingDirection(int direction) {
    m_cascadingDirection = direction;
  }

  /**
   * returns current cascading direction
   * @return the cascading direction
   */
  public int getCascadingDirection() {
    return m_cascadingDirection;
  }

  private void createListeners() {
    m_inviteDialogListener = new inviteDialogListenerImpl();
    m_joinListener = new joinDialogListenerImpl();
    m_chatAreaListener = new chatAreaListenerImpl();
  }

  /**
   * shows meeting info dialog
   * @see showMeetingInfoDialog(boolean, DialogListener)
   */
  public void showMeetingInfoDialog(boolean showTitle) {
    showMeetingInfoDialog(showTitle, null);
  }

  /**
   * shows info dialog for error message
   * @param errorCode the error code
   * @param isConfError whether or not the error is a conference error
   */
  public void displayErrorMessage(STSession sess, int errorCode, boolean isConfError) {
    checkResourceFile();
    UbqDialog dialog = null;
    Frame mainFrame = getMainFrame(sess);

    // Order matters: this code is tested before isConfError, so it shows MISSING_LISTENER even for
    // a conference error. Every other code with isConfError set shows CONF_NOTAVAIL.
    if (errorCode == STError.MEETING_LISTENER_NOT_REGISTERED) {
      dialog = new UbqDialog(mainFrame, m_resourceFile.getString("FRM_TITLE_ALERT"),
        m_resourceFile.formatStringArray("MISSING_LISTENER"),
        m_resourceFile.formatStringArray("BTN_LBL_OK"));
    }
    else if (isConfError) {
      dialog = new UbqDialog(mainFrame,
        m_resourceFile.getString("FRM_TITLE_ALERT"),
        m_resourceFile.formatStringArray("CONF_NOTAVAIL"),
        m_resourceFile.formatStringArray("BTN_LBL_OK"));
    }
    else if (errorCode == STError.ST_USER_NOT_FOUND) {
      dialog = new UbqDialog(mainFrame,
        m_resourceFile.getString("FRM_TITLE_ALERT"),
        m_resourceFile.formatStringArray("USER_NOT_ONLINE"),
        m_resourceFile.formatStringArray("BTN_LBL_OK"));
    }
    else if (errorCode == STError.ST_USER_DO_NOT_DISTURB) {
      dialog = new UbqDialog(mainFrame,
        m_resourceFile.getString("FRM_TITLE_ALERT"),
        m_resourceFile.formatStringArray("USER_DND_OM"),
        m_resourceFile.formatStringArray("BTN_LBL_OK"));
    }
    else if (errorCode != STError.ST_ENCRYPTION_NO_METHOD) {
      Object[] args = new Object[] {new Integer(errorCode)};
      dialog = new UbqDialog(mainFrame,
        m_resourceFile.getString("FRM_TITLE_ALERT"),
        m_resourceFile.formatStringArray("CREATE_OM_DENIED", args),
        m_resourceFile.formatStringArray("BTN_LBL_OK"));
    }

    // no dialog is shown for the skipped error code
    if (dialog != null) {
      dialog.setVisible(true);
    }
  }

  /**
   * shows info dialog
   * @param showTitle whether to show the alert text instead of the upgrade text
   * @param listener DialogListener if not null, calls this and
   *   supplies the listener with event if dlg is OK
   * @see com.pelrara.sametime.chatui.DialogListener
   */
  public void showMeetingInfoDialog(boolean showTitle, DialogListener listener) {
    checkResourceFile();
    String title = m_resourceFile.getString("ALERT_TITLE");
    String textKey = "UPGRADE_TEXT";
    // showTitle picks ALERT_TEXT, otherwise UPGRADE_TEXT; the title is ALERT_TITLE either way.
    if (showTitle) textKey = "ALERT_TEXT";
    String [] text = m_resourceFile.formatStringArray(textKey);
    String [] buttonLabels = new String[] {m_resourceFile.getString("BTN_LBL_OK")};

    // Same owner fallback as getMainFrame, but read from the factory's own session rather than a
    // passed one.
    Frame mainFrame = (Frame) m_session.getSessionProperty("mainFrame");
    if (mainFrame == null) {
      mainFrame = new Frame();
    }
    UbqDialog dialog = new UbqDialog(mainFrame, title, text, buttonLabels);
    if (listener != null) {
      // The listener is wrapped only when given, so the one-argument overload shows the dialog
      // with nobody notified.
      dialog.addListener(new UbqDialogHandler(listener));
    }

    dialog.setVisible(true);
  }

  /**
   * Loads the chatui bundle once, on first use. Every method that reads m_resourceFile calls this
   * first, so the session must have a ResourceLoaderComp by then.
   */
  private void checkResourceFile() {
    if (m_resourceFile == null) {
      ResourceLoaderService loader = (ResourceLoaderService)
        m_session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp");
      m_resourceFile = loader.getBundle("properties/chatui");
    }
  }

  public void createView(ChatModel chatModel,
			 String title,
			 boolean showMinimode) {
    m_chatModel = chatModel;
    ChatFrame frame;
    // In conference mode the title and showMinimode arguments are not used.
    if (chatModel.isInConfMode()) {
      frame = new ChatFrame(chatModel);
    } else {
      frame = new ChatFrame(chatModel, showMinimode, title);
    }
    // Only the most recent frame and model are kept; each new view replaces them.
    m_chatFrame = frame;
    frame.addChatAreaListener(m_chatAreaListener);

    position(frame);
  }
}
