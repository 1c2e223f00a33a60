package com.pelrara.sametime.directory;

import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A directory is an database of "contact" objects(persons, resources, etc)
 * that allow users to search & browse .<p>
 * 
 * Methods of this class can be invoked as soon as you have a Directory object to work with
 * which you get by optaining a {@link DirectoryServiceListener} & listening to the
 * {@link DirectoryServiceListener#allDirectoriesQueried(DirectoryEvent)} event.<br>
 * 
 * Keep in mind that events from a Directory are delivered to the {@link DirectoryListener}s
 * registered on it. <p>
 *
 */
public class Directory {

  private String          m_server    = null;
  private String          m_port;
  private String          m_file;
  private String          m_title;
  /**
   * Never changed in place: add and remove swap in a modified copy, so dispatchEvent can walk its
   * own snapshot without locking.
   */
  private Vector          m_listeners  = new Vector();
  private DirectoryComp   m_directoryComp;

  /**
   * Stays 0 until an open succeeds; DirectoryComp then overwrites it with the chunk size from the
   * server's OPEN_DIRECTORY_SUCCEEDED reply.
   */
  private short           m_chunkSize = 0;

  /**
   * Returns the Directory name.
   * 
   * @return 
   * The Directory name.
   */
  public String getTitle() {
    return m_title;
  }

  /**
   * Returns the maximum number of entries to fetch in a single chunk of information
   * Every time a {@link #queryEntries(boolean)} or {@link #queryEntries(String)} method is invoked we fetch a chunk of entries.
   * @return the maximum number of entries.
   * @see #setMaxEntries(short)
   */
  public short getMaxEntries() {
    return m_chunkSize;
  }

  /**
   * Register a {@link DirectoryListener} for receiving the events in this Directory.
   * See also {@link Directory#removeDirectoryListener}
   * @param listener The DirectoryListener object.
   */
  public synchronized void addDirectoryListener(DirectoryListener listener) {
    // Copy, change, then publish, so an enumeration already running in dispatchEvent keeps its old
    // list. A listener added twice is called twice.
    Vector vector = (Vector) m_listeners.clone();
    vector.addElement(listener);
    m_listeners = vector;

  }
  /**
   * Create a new Directory object from the stream.
   * The stream must contain directory information or an IOException will be thrown.
   * 
   * @param  iStrm The stream from which the information should be fetched.
   * @exception IOException Thrown if the information available is not a Directory.
   * 
   * @see Directory#dump(com.pelrara.sametime.core.util.NdrOutputStream)
   */
  Directory(NdrInputStream iStrm) throws IOException {
    // The read order (port, server, file, title) must match the write order in dump, or the fields
    // load into the wrong members.
    m_port = iStrm.readUTF();
    m_server = iStrm.readUTF();
    m_file = iStrm.readUTF();
    m_title = iStrm.readUTF();
  }
 
  /**
   * A convenience method for having the DirectoryComp open the directory.
   * See also {@link DirectoryComp#openDirectory(Directory)}
   */
  public void open() {
    // m_directoryComp is set only for directories delivered in a QUERY_DIRECTORIES_SUCCEEDED
    // event. On any other Directory this call throws NullPointerException.
    m_directoryComp.openDirectory(this);

  }

  /**
   * A convenience method for having the DirectoryComp fetch a chuck of entries smaller than
   * the current "NEXT chunk" element in the  directory. See also {@link DirectoryComp#queryEntries(Directory,boolean,short)}
   * @param previous should we fetch a chunk smaller then the current "next chunk" (true) or larger (false)
   * @return the expected response's ID.
   */
  public Integer queryEntries(boolean previous) {
    // Sends the chunk size current at call time, so a setMaxEntries call changes every later
    // query. It is 0 if the directory was never opened.
    return m_directoryComp.queryEntries(this, previous, m_chunkSize);
  }

  /**
   * A convenience method for having the DirectoryComp fetch a chunk of entries starting with
   * displayName (like queryEntries method does when starting form the first element.
   * See also {@link DirectoryComp#queryEntries(Directory,String,short)}
   * @param displayName the entries should start with this string (displayName value).
   * @return The expected response's ID.
   */
  public Integer queryEntries(String displayName) {
    return m_directoryComp.queryEntries(this, displayName, m_chunkSize);
  }

  /**
   * Unregister a listener from this Directory.
   * 
   * @param listener The DirectoryListener object to remove.
   */
  public synchronized void removeDirectoryListener(DirectoryListener listener) {
    Vector vector = (Vector) m_listeners.clone();
    vector.removeElement(listener);
    m_listeners = vector;
  }

  /**
   * A convenience method for having the component close this Directory.
   *
   * See also {@link DirectoryComp#closeDirectory(Directory)}
   */
  public void close() {
    m_directoryComp.closeDirectory(this);
  }
  /**
   * Dump the Directory information into the stream so it later could be instantiated again using the
   * {@link #Directory(NdrInputStream)} constructor.
   * 
   * @param oStrm Output stream in which to dump the information.
   * @exception IOException Thrown if the stream is not writable.
   */
  void dump(NdrOutputStream oStrm) throws IOException {
    // Must write in the same order the stream constructor reads.
    oStrm.writeUTF(m_port);
    oStrm.writeUTF(m_server);
    oStrm.writeUTF(m_file);
    oStrm.writeUTF(m_title);
  }

  /**
   * Dispatch a DirectoryEvent to all registered listeners according to the event type.<p>
   *
   * @param directoryEvent The event to be dispatched to the listeners.
   *
   * @see DirectoryEvent#OPEN_DIRECTORY_SUCCEEDED
   * @see DirectoryEvent#OPEN_DIRECTORY_FAILED
   * @see DirectoryEvent#QUERY_ENTRIES_SUCCEEDED
   * @see DirectoryEvent#QUERY_ENTRIES_FAILED
   */
  void dispatchEvent(DirectoryEvent directoryEvent) {
    Enumeration enumeration = m_listeners.elements();
    DirectoryListener dirList;

    // Setting the source to this also makes the event's getDirectory() return this Directory.
    directoryEvent.setSource(this);

    while (enumeration.hasMoreElements()) {
      dirList = (DirectoryListener) enumeration.nextElement();

      // Event ids other than these four reach no listener callback.
      switch (directoryEvent.getId()) {
        case DirectoryEvent.OPEN_DIRECTORY_SUCCEEDED :
          {
            dirList.directoryOpened(directoryEvent);
            break;
          }
        case DirectoryEvent.OPEN_DIRECTORY_FAILED :
          {
            dirList.directoryOpenFailed(directoryEvent);
            break;
          }
        case DirectoryEvent.QUERY_ENTRIES_FAILED :
          {
            dirList.entriesQueryFailed(directoryEvent);
            break;
          }
        case DirectoryEvent.QUERY_ENTRIES_SUCCEEDED :
          {
            dirList.entriesQueried(directoryEvent);
            break;
          }
      }
    } // while enumeration
  } // dispatchEvent

  /**
   * Set the predefined maximum number of entries to fetch during a single chunk
   * See also {@link #getMaxEntries()}.
   * @param num The maximum number of entries.
   */
  public void setMaxEntries(short num) {
    // No range check is made. The value lasts only until the next successful open replaces it.
    m_chunkSize = num;
  }

  /**
   * Check the server that the directory resides on.
   * 
   * @return The server address.
   */
  String getServer() {
    return m_server;
  }

  /**
   * Get the IP port used on the server to connect to this Directory.
   * 
   * @return A String object that represents this port.
   */
  String getPort() {
    return m_port;
  }

  /**
   * Gets the relative path of this Directory on the server.
   *
   * @return The relative path of this Directory on the server.
   */
  String getFile() {
    return m_file;
  }

  /**
   * Sets the DirectoryComp this directory is working against.
   * 
   * @param directoryComp The DirectoryComp working against.
   */
  void setDirectoryComp(DirectoryComp directoryComp) {
    m_directoryComp = directoryComp;
  }
}
