/*
 * Connects an STSession's file transfer, awareness, community and resource services to dialogs and
 * listeners. It publishes the session property fileTransferMaxFileSize, which starts at 0 (not
 * supported). After login it watches the server for the max-size attribute, and
 * AttributeEventHandler turns that attribute into a positive limit or -1 (unlimited), and back to
 * 0 when it is removed. sendFile reads the property to refuse a send or open a SendFileDialog,
 * while FileTransferServiceEventHandler uses m_fileTransferAllowed to decline an incoming transfer
 * or open a ReceiveFileDialog. Services missing at construction are attached later in
 * componentLoaded, and completed or failed transfers are reported to the registered
 * FileTransferUIListeners.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.awareness.AttributeAdapter;
import com.pelrara.sametime.awareness.AttributeEvent;
import com.pelrara.sametime.awareness.AwarenessConstants;
import com.pelrara.sametime.awareness.AwarenessService;
import com.pelrara.sametime.awareness.STWatchedUser;
import com.pelrara.sametime.awareness.WatchList;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginAdapter;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.filetransfer.FileTransfer;
import com.pelrara.sametime.filetransfer.FileTransferEvent;
import com.pelrara.sametime.filetransfer.FileTransferService;
import com.pelrara.sametime.filetransfer.FileTransferServiceListener;
import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.resourceloader.ResourceLoaderService;
import com.pelrara.sametime.resourceloader.STBundle;

import java.awt.Frame;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

public class FileTransferUIComp extends STComp implements FileTransferUI
{
  /**
   * Stored in fileTransferMaxFileSize; while the property equals this value, sendFile returns
   * without doing anything.
   */
  public static final int FILE_TRANSFER_NOT_SUPPORTED = 0;
  /**
   * Stored instead of a non-positive server limit, so that a permitted transfer never leaves the
   * property at 0.
   */
  public static final int FILE_TRANSFER_UNLIMITED = -1;
  private static String BUNDLE_FILE_NAME = "properties/filetransferui";
  /**
   * Copy-on-write: add and remove each install a new Vector, so an Enumeration already taken by
   * dispatchEvent keeps walking the old copy even if listeners change during dispatch.
   */
  private Vector m_listeners;
  STSession m_session;
  private STBundle m_resource;
  FileTransferService m_fileTransSvc;
  AwarenessService m_awarenessSvc;
  private CommunityService m_comm;
  private ResourceLoaderService m_resourceSvc;
  private FileTransferServiceEventHandler m_ftServiceListener;
  WatchList m_watchList;
  private AttributeEventHandler m_attrEventHandler;
  private LoginEventHandler m_loginEventHandler;
  /**
   * Set only by LoginEventHandler; componentLoaded checks it so the server check still runs when a
   * service arrives after login.
   */
  boolean m_loggedIn;
  /**
   * Decides whether incoming transfers are declined, and makes fileTransferAllowed act only on the
   * first size it sees after each reset.
   */
  boolean m_fileTransferAllowed;

  protected void stop()
  {
    Debug.println(this + " Stopped");
    // Dropping the watched items first means no further attribute events reach the handler before
    // it is detached.
    this.m_watchList.reset();

    this.m_watchList.removeAttrListener(this.m_attrEventHandler);

    if (this.m_fileTransSvc != null)
      this.m_fileTransSvc.removeFileTransferServiceListener(this.m_ftServiceListener);
  }

  void fileTransferNotAllowed()
  {
    // Clearing the flag lets the next max-size attribute take effect again in fileTransferAllowed.
    this.m_fileTransferAllowed = false;
    this.m_session.setSessionProperty("fileTransferMaxFileSize", new Integer(FILE_TRANSFER_NOT_SUPPORTED));
  }

  void transferCompleted(FileTransfer transfer, STUser sender, STUser receiver)
  {
    dispatchEvent(new FileTransferUIEvent(this, FileTransferUIEvent.FILE_TRANSFER_COMPLETED, transfer.getFileName(), sender, receiver, transfer.getFileSize()));
  }

  public FileTransferUIComp(STSession session)
    throws DuplicateObjectException
  {
    super("com.pelrara.sametime.filetransferui.FileTransferUIComp", session);

    this.m_listeners = new Vector();

    this.m_session = session;
    // Registered before any service lookup so that later component loads are reported to
    // componentLoaded.
    this.m_session.registerComponent(getName(), this);

    // If reading user.home throws SecurityException, neither default directory property is set and
    // only a console message is printed.
    try
    {
      this.m_session.setSessionProperty("defaultSendDir", System.getProperty("user.home"));
      this.m_session.setSessionProperty("defaultSaveDir", System.getProperty("user.home"));
    }
    catch (SecurityException e)
    {
      System.out.println("FileTransferUI - No privilege to get property user.home");
    }

    // Starts at "not supported" and stays there until the server's max-size attribute is received
    // after login.
    this.m_session.setSessionProperty("fileTransferMaxFileSize", new Integer(FILE_TRANSFER_NOT_SUPPORTED));

    this.m_fileTransSvc = ((FileTransferService)this.m_session.getCompApi("com.pelrara.sametime.filetransfer.FileTransferComp"));

    this.m_ftServiceListener = new FileTransferServiceEventHandler();

    // A null service here is not an error; componentLoaded attaches the listener when the
    // component appears.
    if (this.m_fileTransSvc != null)
      this.m_fileTransSvc.addFileTransferServiceListener(this.m_ftServiceListener);

    this.m_resourceSvc = ((ResourceLoaderService)this.m_session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp"));

    this.m_awarenessSvc = ((AwarenessService)this.m_session.getCompApi("com.pelrara.sametime.awareness.AwarenessComp"));

    if (this.m_awarenessSvc != null)
    {
      this.m_watchList = this.m_awarenessSvc.createWatchList();

      this.m_attrEventHandler = new AttributeEventHandler();

      this.m_watchList.addAttrListener(this.m_attrEventHandler);

      // This attribute tells other users that this client can receive files
      STExtendedAttribute attribute = new STExtendedAttribute(AwarenessConstants.FILE_TRANSFER_SUPPORTED);

      this.m_awarenessSvc.changeMyAttr(attribute);
    }

    this.m_loggedIn = false;
    this.m_fileTransferAllowed = false;

    // If the community service is not yet available, login events are not seen until
    // componentLoaded registers the handler.
    this.m_comm = ((CommunityService)this.m_session.getCompApi("com.pelrara.sametime.community.STBase"));

    this.m_loginEventHandler = new LoginEventHandler();

    if (this.m_comm != null)
      this.m_comm.addLoginListener(this.m_loginEventHandler);
  }

  private void dispatchEvent(FileTransferUIEvent event)
  {
    Enumeration listeners = this.m_listeners.elements();

    while (listeners.hasMoreElements())
    {
      FileTransferUIListener listener = (FileTransferUIListener)listeners.nextElement();
      // Only completed and failed ids reach listeners; any other id is dropped.
      switch (event.getId())
      {
      case FileTransferUIEvent.FILE_TRANSFER_COMPLETED:
        listener.fileTransferCompleted(event);
        break;
      case FileTransferUIEvent.FILE_TRANSFER_FAILED:
        listener.fileTransferFailed(event);
        break;
      }
    }
  }

  private void showOldUserError()
  {
    showErrorMessage("FT_NOT_SUPPORTED_TITLE", "FT_NOT_SUPPORTED_TEXT", "FT_NOT_SUPPORTED_BTN_OK", true, false);
  }

  Frame getMainFrame()
  {
    Frame frame = (Frame)this.m_session.getSessionProperty("mainFrame");

    // Without a session mainFrame, a new Frame is created to act as the dialog owner.
    if (frame == null) {
      frame = new Frame();
    }

    return frame;
  }

  public void removeFileTransferUIListener(FileTransferUIListener listener)
  {
    // The clone is edited and then swapped in, so a dispatch already in progress is not affected.
    Vector listeners = (Vector)this.m_listeners.clone();
    listeners.removeElement(listener);
    this.m_listeners = listeners;
  }

  // Watches the server for attribute 9009, which carries the allowed file transfer size
  void checkIfServerSupportsFileTransfer()
  {
    // Puts the max-size key into the awareness filter and then watches the server. Its attribute
    // events arrive at AttributeEventHandler. This needs m_comm and an active login, and it is
    // only called after loggedIn has fired.
    int[] attributeKeys = { AwarenessConstants.FILE_TRANSFER_MAX_FILE_SIZE };
    this.m_awarenessSvc.addToAttrFilter(attributeKeys);
    this.m_watchList.addItem(this.m_comm.getLogin().getServer());
  }

  private void sendFileToWatchedUser(STWatchedUser user)
  {
    // DND is checked first. A user without the FILE_TRANSFER_SUPPORTED attribute, which this
    // component publishes for itself in the constructor, gets the not-supported dialog instead.
    if (user.getStatus().isStatus(STUserStatus.ST_USER_STATUS_DND))
    {
      showDndError();
    }
    else if (!user.getAttributes().containsKey(new Integer(AwarenessConstants.FILE_TRANSFER_SUPPORTED)))
    {
      showOldUserError();
    }
    else
    {
      openSendFileDialog(user);
    }
  }

  void transferFailed(FileTransfer transfer, STUser sender, STUser receiver, int reason)
  {
    dispatchEvent(new FileTransferUIEvent(this, FileTransferUIEvent.FILE_TRANSFER_FAILED, transfer.getFileName(), sender, receiver, transfer.getFileSize(), reason));
  }

  private void showDndError()
  {
    showErrorMessage("NO_FILE_TRANSFER_TO_DND_TITLE", "NO_FILE_TRANSFER_TO_DND_TEXT", "NO_FILE_TRANSFER_TO_DND_BTN_OK", true, false);
  }

  protected void start()
  {
    Debug.println(this + " Started");
    if (this.m_resourceSvc != null)
      this.m_resource = this.m_resourceSvc.getBundle(BUNDLE_FILE_NAME);
  }

  public void addFileTransferUIListener(FileTransferUIListener listener)
  {
    Vector listeners = (Vector)this.m_listeners.clone();
    listeners.addElement(listener);
    this.m_listeners = listeners;
  }

  void showErrorMessage(String titleKey, String textKey, String buttonKey, boolean showImage, boolean modal)
  {
    // Requires start or componentLoaded to have loaded m_resource and the resource service.
    Image image = this.m_resourceSvc.getImage("images/alert.gif");

    UbqDialog dialog = new UbqDialog(getMainFrame(), 
      this.m_resource.getString(titleKey), 
      this.m_resource.formatStringArray(textKey), 
      this.m_resource.formatStringArray(buttonKey));

    if (showImage) {
      dialog.setImage(image);
    }
    // Callers here pass modal false, so showing the dialog does not block the calling thread.
    dialog.setModal(modal);
    dialog.setVisible(true);
  }

  private void openSendFileDialog(STUser user)
  {
    new SendFileDialog(getMainFrame(), this.m_session, user);
  }

  public void setDefaultSaveDirectory(String directory)
  {
    this.m_session.setSessionProperty("defaultSaveDir", directory);
  }

  /**
   * Each branch runs only when its field is still null and the loaded API is of the matching type,
   * so the constructor's wiring is repeated exactly once for a service that was missing.
   */
  protected void componentLoaded(STCompApi api)
  {
    if ((this.m_fileTransSvc == null) && ((api instanceof FileTransferService)))
    {
      this.m_fileTransSvc = ((FileTransferService)api);

      this.m_fileTransSvc.addFileTransferServiceListener(this.m_ftServiceListener);

      // loggedIn skips the server check while a service is missing, so the check is repeated here
      // if login has already happened.
      if ((this.m_fileTransSvc != null) && (this.m_awarenessSvc != null) && (this.m_loggedIn)) {
        checkIfServerSupportsFileTransfer();
      }
    }

    if ((this.m_awarenessSvc == null) && ((api instanceof AwarenessService)))
    {
      this.m_awarenessSvc = ((AwarenessService)api);

      this.m_watchList = this.m_awarenessSvc.createWatchList();

      this.m_attrEventHandler = new AttributeEventHandler();

      this.m_watchList.addAttrListener(this.m_attrEventHandler);

      if ((this.m_fileTransSvc != null) && (this.m_awarenessSvc != null) && (this.m_loggedIn)) {
        checkIfServerSupportsFileTransfer();
      }
      STExtendedAttribute attribute = new STExtendedAttribute(AwarenessConstants.FILE_TRANSFER_SUPPORTED);

      this.m_awarenessSvc.changeMyAttr(attribute);
    }

    if ((this.m_comm == null) && ((api instanceof CommunityService)))
    {
      this.m_comm = ((CommunityService)api);

      if (this.m_comm != null)
        this.m_comm.addLoginListener(this.m_loginEventHandler);
    }
    if ((this.m_resourceSvc == null) && ((api instanceof ResourceLoaderService)))
    {
      // The service is looked up again through the session rather than taken from api.
      this.m_resourceSvc = ((ResourceLoaderService)this.m_session.getCompApi("com.pelrara.sametime.resourceloader.ResourceLoaderComp"));

      if (this.m_resourceSvc != null)
        this.m_resource = this.m_resourceSvc.getBundle(BUNDLE_FILE_NAME);
    }
  }

  void fileTransferAllowed(Integer maxFileSize)
  {
    // Later attribute changes are ignored until fileTransferNotAllowed clears the flag, for
    // example on logout or when the attribute is removed.
    if (!this.m_fileTransferAllowed)
    {
      this.m_fileTransferAllowed = true;
      // A server limit of 0 or less becomes -1 (unlimited), while 500 is stored as 500.
      if (maxFileSize.intValue() <= 0)
      {
        this.m_session.setSessionProperty("fileTransferMaxFileSize", new Integer(FILE_TRANSFER_UNLIMITED));
      }
      else this.m_session.setSessionProperty("fileTransferMaxFileSize", maxFileSize);
    }
  }

  /**
   * Returns the number and the unit label as two strings. Inputs below 1000 keep the KB label, and
   * larger ones are converted to the MB label with two decimals.
   */
  protected static String[] fileSizeToString(int size, STBundle bundle)
  {
    String kbText = bundle.getString("KB");
    String mbText = bundle.getString("MB");
    String[] sizeText = new String[2];
    if (size < 1000)
    {
      sizeText[0] = new Integer(size).toString();
      sizeText[1] = kbText;
    }
    else
    {
      // Integer division comes first: for 1536, 1536 / 10 = 153, then 153 / 100.0 gives "1.53"
      // with the MB label.
      float f = size / 10;
      sizeText[0] = new Float(f / 100.0).toString();
      sizeText[1] = mbText;
    }

    return sizeText;
  }

  public void sendFile(STUser user)
  {
    // The cast is safe from null because the constructor always sets this property.
    if (((Integer)this.m_session.getSessionProperty("fileTransferMaxFileSize")).intValue() == FILE_TRANSFER_NOT_SUPPORTED)
    {
      Debug.println("FTUI: Send file request with no server support?");
      return;
    }

    if ((user instanceof STWatchedUser))
    {
      sendFileToWatchedUser((STWatchedUser)user);
    }
    else
    {
      // A user who is not watched is checked only for DND. A null status counts as not DND, so the
      // dialog opens.
      STUserStatus status = this.m_awarenessSvc.findUserStatus(user);
      if ((status != null) && (status.isStatus(STUserStatus.ST_USER_STATUS_DND)))
      {
        showDndError();
      }
      else
        openSendFileDialog(user);
    }
  }

  private class AttributeEventHandler extends AttributeAdapter
  {
    AttributeEventHandler()
    {
    }

    public void attrRemoved(AttributeEvent event)
    {
      // Losing the max-size attribute, for example when the server watch is reset, switches
      // transfers back off.
      if (event.getAttributeKey() == AwarenessConstants.FILE_TRANSFER_MAX_FILE_SIZE)
      {
        FileTransferUIComp.this.fileTransferNotAllowed();
      }
    }

    public void attrChanged(AttributeEvent event)
    {
      STExtendedAttribute[] attributes = event.getAttributeList();
      // Each entry with the max-size key is passed on, but only the first one after a reset
      // changes the session property.
      for (int i = 0; i < attributes.length; i++)
      {
        if (attributes[i].getKey() != AwarenessConstants.FILE_TRANSFER_MAX_FILE_SIZE) {
          continue;
        }
        FileTransferUIComp.this.fileTransferAllowed(new Integer(attributes[i].getInt()));
      }
    }
  }

  private class FileTransferServiceEventHandler
    implements FileTransferServiceListener
  {
    FileTransferServiceEventHandler()
    {
    }

    public void FileTransferInitiated(FileTransferEvent event)
    {
      if (!FileTransferUIComp.this.m_fileTransferAllowed)
      {
        // While transfers are not allowed, including before login or after logout, incoming
        // requests are declined with a not-allowed code and no dialog is shown.
        event.getFileTransfer().decline(STError.ST_FILE_TRANSFER_NOT_ALLOWED);
        return;
      }

      new ReceiveFileDialog(FileTransferUIComp.this.getMainFrame(), FileTransferUIComp.this.m_session, event.getFileTransfer());
    }
  }

  private class LoginEventHandler extends LoginAdapter
  {
    LoginEventHandler()
    {
    }

    public void loggedOut(LoginEvent event)
    {
      FileTransferUIComp.this.m_loggedIn = false;
      // Clearing the watch list drops the server watch; loggedIn adds it again on the next login.
      FileTransferUIComp.this.m_watchList.reset();
      FileTransferUIComp.this.fileTransferNotAllowed();
    }

    public void loggedIn(LoginEvent event)
    {
      FileTransferUIComp.this.m_loggedIn = true;

      if ((FileTransferUIComp.this.m_fileTransSvc != null) && (FileTransferUIComp.this.m_awarenessSvc != null))
        FileTransferUIComp.this.checkIfServerSupportsFileTransfer();
    }
  }
}
