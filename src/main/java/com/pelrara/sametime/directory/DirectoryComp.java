package com.pelrara.sametime.directory;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STCompPart;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class DirectoryComp extends STComp implements DirectoryService {

  private Vector m_listeners = new Vector();
  private DirectoryImpl m_impl = null;
  /**
   * Maps each Directory to its server handle. An entry exists only from a successful open until
   * closeDirectory removes it.
   */
  private Hashtable m_dirsHandles = new Hashtable();
  /**
   * Maps each pending request ID to the Directory awaiting the reply. dispatchDirectoryEvent
   * removes the entry when the reply is routed.
   */
  private Hashtable m_dirsRequestsTable = new Hashtable();

  private void getDirectoriesSucceeded(DirectoryEvent directoryEvent) {
    Directory[] dirs = directoryEvent.getDirectories();
    for (int i = 0; i < dirs.length; ++i) {
      // Attach this component before listeners see the directories, so open() and queryEntries()
      // work on them at once.
      dirs[i].setDirectoryComp(this);
    }
    dispatchServiceEvent(directoryEvent);
  }

  /**
   * Add a DirectoryService listener to this DirectoryComp.<p>
   * 
   * See also {@link #removeDirectoryServiceListener(DirectoryServiceListener)}
   * @param listener The DirectoryServiceListener to add.
   */
  public synchronized void addDirectoryServiceListener(DirectoryServiceListener listener) {
    // Copy-on-write, so dispatchServiceEvent can enumerate a snapshot while listeners change.
    Vector vector = (Vector) m_listeners.clone();
    vector.addElement(listener);
    m_listeners = vector;
  }


  void openDirectory(Directory dir) {
    Integer reqID = STCompPart.getUniqueId();
    // Registered before the request is sent, so the reply can be routed back to this Directory.
    m_dirsRequestsTable.put(reqID, dir);

    sendEvent(new DirectoryEvent(this, DirectoryEvent.OPEN_DIRECTORY, reqID, dir));
  }
	
  Integer queryEntries(Directory dir, boolean previous, short chunk) {
    Integer dirHandle = (Integer) m_dirsHandles.get(dir);
    if (dirHandle == null) {
      // the dir isnt open; the request is still sent, with an invalid handle.
      System.err.println("Directory Error tried to query a directoywhich is not currentlly open");
      // The request ID below is still recorded, so a reply to this request is routed to dir like
      // any other.
      dirHandle = new Integer(Integer.MAX_VALUE);
    }
    Integer reqID = STCompPart.getUniqueId();
    m_dirsRequestsTable.put(reqID, dir);
    sendEvent(
      new DirectoryEvent(
        this,
        DirectoryEvent.GET_ENTRIES,
        reqID,
        dirHandle.intValue(),
          chunk,
        previous));
    return reqID;
  }

  Integer queryEntries(Directory dir, String start, short chunk) {
    Integer dirHandle = (Integer) m_dirsHandles.get(dir);
    if (dirHandle == null) {
      // the dir isnt open; the request is still sent, with an invalid handle.
      System.err.println("Directory Error tried to query a directoywhich is not currentlly open");
      dirHandle = new Integer(Integer.MAX_VALUE);
    }
    Integer reqID = STCompPart.getUniqueId();
    m_dirsRequestsTable.put(reqID, dir);
    sendEvent(
      new DirectoryEvent(
          this,
        DirectoryEvent.GET_ENTRIES_START_WITH,
        reqID,
        dirHandle.intValue(),
        chunk,
         start));
    return reqID;
  }
  /**
   * Process a DirectoryEvent:
   * <ul>
   * <li>If it is a {@link DirectoryEvent#OPEN_DIRECTORY_SUCCEEDED}, store the directory handle.</li>
   * <li>Handle SERVICE_AVAILBLE or SERVICE_UNAVAILBLE by dispatching them to all registered listeners.</li>
   * <li>Dispatch all other events to their associated directory.</li>
   * </ul>
   *
   * @param directoryEvent The DirectoryEvent to be processed.
   */
  private void processDirectoryEvent(DirectoryEvent directoryEvent) {
    
    switch (directoryEvent.getId()) {
     
      case DirectoryEvent.SERVICE_AVAILABLE :
        {
          dispatchServiceEvent(directoryEvent);
          directoryEvent.setConsumed(true);
          break;
        }
      case DirectoryEvent.SERVICE_UNAVAILABLE :
        {
          serviceDown(directoryEvent);
          break;
        }

      case DirectoryEvent.QUERY_DIRECTORIES_SUCCEEDED :
        {
          getDirectoriesSucceeded(directoryEvent);
          break;
        }
      case DirectoryEvent.QUERY_DIRECTORIES_FAILED :
        {
          dispatchServiceEvent(directoryEvent);
          directoryEvent.setConsumed(true);
          break;
        }

      case DirectoryEvent.OPEN_DIRECTORY_FAILED :
      case DirectoryEvent.OPEN_DIRECTORY_SUCCEEDED :
        {
          dispatchDirectoryEvent(directoryEvent);
          directoryEvent.setConsumed(true);
          break;
        }

      case DirectoryEvent.QUERY_ENTRIES_FAILED :
      case DirectoryEvent.QUERY_ENTRIES_SUCCEEDED :
        {
          dispatchDirectoryEvent(directoryEvent);
          directoryEvent.setConsumed(true);
          break;
        }
    } // switch
  } // processDirectoryEvent

  public DirectoryComp(STSession session) throws DuplicateObjectException {
    super(DirectoryComp.class.getName(), session);
    m_impl = new DirectoryImpl(session);
    session.registerComponent(getName(), this);
  }

  /* (non-Javadoc)
   * @see com.pelrara.sametime.core.comparch.STComp#start()
   */
  protected void start() {
    Debug.println(this + " Started");

  }

  /* (non-Javadoc)
   * @see com.pelrara.sametime.core.comparch.STComp#stop()
   */
  protected void stop() {
    Debug.println(this + " Stopped");

  }

  /*
   * @see com.pelrara.sametime.core.comparch.STComp#processSTEvent(com.pelrara.sametime.core.comparch.STEvent)
   */
  protected void processSTEvent(STEvent stEvent) {
    if (stEvent instanceof DirectoryEvent) {
      processDirectoryEvent((DirectoryEvent) stEvent);
    } else {
      super.processSTEvent(stEvent);
    }

  }

  /**
   * Dispatch a DirectoryEvent to registered directory service listeners.
   *
   * @param dse The DirectoryEvent to be dispatched to all registered directory service listeners.
   */
  private void dispatchServiceEvent(DirectoryEvent dse) {
    Enumeration enumeration = m_listeners.elements();
    DirectoryServiceListener dsl;

    dse.setSource(this);

    while (enumeration.hasMoreElements()) {
      dsl = (DirectoryServiceListener) enumeration.nextElement();

      switch (dse.getId()) {

        case DirectoryEvent.SERVICE_AVAILABLE :
          {
            dsl.serviceAvailable(dse);
            break;
          }
        case DirectoryEvent.SERVICE_UNAVAILABLE :
          {
            dsl.serviceUnavailable(dse);
            break;
          }

        case DirectoryEvent.QUERY_DIRECTORIES_SUCCEEDED :
          {
            dsl.allDirectoriesQueried(dse);
            break;
          }
        case DirectoryEvent.QUERY_DIRECTORIES_FAILED :
          {
            dsl.allDirectoriesQueryFailed(dse);
            break;
          }

      } // event switch
    } // Enum 
  } // dispatchServiceEvent

  /**
   * Dispatch a DirectoryEvent to the directory associated with it.
   *
   * @param dirEvent The event to be dispatched.
   */
  private void dispatchDirectoryEvent(DirectoryEvent dirEvent) {
    // Each reply must carry the ID of a pending request; a second reply or an unknown ID gives a
    // null dir and a NullPointerException below. Removing the entry keeps the table from growing.
    Directory dir = (Directory) m_dirsRequestsTable.remove(dirEvent.getRequestId());
    if (DirectoryEvent.OPEN_DIRECTORY_SUCCEEDED == dirEvent.getId()) {
      // Handle and chunk size are stored before listeners run, so a directoryOpened handler can
      // query entries right away.
      m_dirsHandles.put(dir, new Integer(dirEvent.getHandle()));
      dir.setMaxEntries(dirEvent.getChunkSize());
    }
    dir.dispatchEvent(dirEvent);
  }

  void closeDirectory(Directory dir) {
    // find the handle to the relevant directory.
    Integer reqID = STCompPart.getUniqueId();
    // The handle is removed before sending, so later queries go out with the invalid handle.
    // Closing a directory that is not open sends nothing.
    Integer dirHandle = (Integer) m_dirsHandles.remove(dir);
    if (dirHandle != null){
      // not sending an event if the handle is null
    sendEvent(
      new DirectoryEvent(
        this,
        DirectoryEvent.CLOSE_DIRECTORY,
        reqID,
          0,
        dirHandle.intValue()));
    }
   
  }

  /**
   * Notifies all registered DirectoryServiceListeners that the service is down.
   *
   * @param dirEvent The SERVICE_UNAVAILABLE event to dispatch.
   */
  private void serviceDown(DirectoryEvent dirEvent) {
    dispatchServiceEvent(dirEvent);
  }
  /**
   * Remove a DirectoryService Listener from this service.
   * @param listener The DirectoryServiceListener object to remove.
   */
  public synchronized void removeDirectoryServiceListener(DirectoryServiceListener listener) {
    Vector vector = (Vector) m_listeners.clone();
    vector.removeElement(listener);
    m_listeners = vector;

  }

  /**
   * Query the server for all directories it has. This method is asynchronous.
   *
   * Results are broadcasted as DirectoryEvent(s) to all registered DirectoryServiceListener(s) in the order they were registered.
   *
   * See also
   * @see #addDirectoryServiceListener
   * @see #removeDirectoryServiceListener
   * @see DirectoryEvent#QUERY_DIRECTORIES_SUCCEEDED
   * @see DirectoryEvent#QUERY_DIRECTORIES_FAILED
   */
  public void queryAllDirectories() {
    // This request ID is not recorded. The reply goes to every service listener, not to a
    // Directory.
    DirectoryEvent dse = new DirectoryEvent(this, DirectoryEvent.GET_DIRECTORIES, STCompPart.getUniqueId());
    sendEvent(dse);
  }

}
