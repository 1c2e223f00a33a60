package com.pelrara.sametime.directory;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STObject;

/**
 * One number space covers requests this client sends (values below 7) and replies and notices it
 * receives (7 to 14). Each constructor fills only its own fields; the rest keep Java defaults of
 * null, 0 or false.
 */
public class DirectoryEvent extends STEvent {

  /**
   * This event is resulting of a directory broadcast of all existing directories on the server.
   */
  public static final int QUERY_DIRECTORIES_FAILED = 7;

  /**
   * This event is resulting of a directory broadcast of all existing directories on the server.
   * Failed broadcast  result in a QUERY_DIRECTORIES_FAILED event.
   * @see com.pelrara.sametime.directory.Directory
   * @see #QUERY_DIRECTORIES_FAILED
   */
  public static final int QUERY_DIRECTORIES_SUCCEEDED = 8;

  /**
   * Service available event id.
   */

  public static final int SERVICE_AVAILABLE = 13;
  /**
   * Service un-available event id.
   */
  public static final int SERVICE_UNAVAILABLE = 14;

  /**
   * Client asks server to send it all existing directories.
   */
  static final int GET_DIRECTORIES = 0;

  /**
   * Client asks server to open a directory
   */
  static final int OPEN_DIRECTORY = 1;

  /**
   * Client asks server to close a directory
   */
  static final int CLOSE_DIRECTORY = 2;

  /**
   * Client asks server to get all directory entries
   */
  static final int GET_ENTRIES = 3;

  /**
   * Client asks server to fetch entries starting form a given name
   */
  static final int GET_ENTRIES_START_WITH = 5;


  /**
   * Event resulting of a directory open request that failed.
   * 
   * @see DirectoryListener#directoryOpenFailed(DirectoryEvent)
   * @see #OPEN_DIRECTORY_SUCCEEDED
   */
  public static final int OPEN_DIRECTORY_FAILED = 9;

  /**
   * Event resulting of a directory open request that succeeded.
   *
   * @see DirectoryListener#directoryOpened(DirectoryEvent)
   * @see #OPEN_DIRECTORY_FAILED
   */
  public static final int OPEN_DIRECTORY_SUCCEEDED = 10;

  /**
   * Directory.dispatchEvent delivers these to entriesQueryFailed and entriesQueried.
   */
  public static final int QUERY_ENTRIES_FAILED = 11;
  public static final int QUERY_ENTRIES_SUCCEEDED = 12;

  private Integer m_requestId;
  private Directory[] m_dirs;
  private Directory m_dir;
  private int m_dirSize;
  private boolean m_previous;
  private int m_dirHandle;
  private short m_chunkSize;
  private String m_start;
  private STObject m_entries[];
  private int m_reason;
  private boolean m_atStart;
  private boolean m_atEnd;

  
  /**
   * Null unless the event was built with the Directory[] constructor, as for
   * QUERY_DIRECTORIES_SUCCEEDED.
   */
  public Directory[] getDirectories() {
    return m_dirs;
  }
	
  /**
   * Get the entries of this directory
   * See {@link Directory#queryEntries(boolean)}
   * @return The entries of this directory.
   */
  public STObject[] getEntries() {
    // Null unless built with the entries constructor.
    return m_entries;
  }

  /**
   * Is the index of the last element of the chunk in the result previous to the "NEXT"
   * position in the source directory data
   * See {@link Directory#queryEntries(boolean)}
   * @return true if the index of the last element of the chunk in the result previous to the "NEXT"
   *  position ion the source directory data.
   */
  public boolean isAtStart(){
    return m_atStart;
  }
  
  /**
   * Is the index of the last element of the chunk in the result is after the "NEXT"
   * position in the source directory data
   * See {@link Directory#queryEntries(boolean)}
   * @return true if the index of the last element of the chunk in the result is after the "NEXT"
   *   position in the source directory data
   */
  public boolean isAtEnd(){
	 return m_atEnd;
  }

  /**
   * Get the number of entries to fetch in a single chunk.
   *
   * @return The chunk size.
   */
  public short getChunkSize() {
    return m_chunkSize;
  }

  /**
   * Create a general DirectoryEvent for the given event id.
   * @see #getId()
   *
   * @param source The source that originated this event.
   * @param eventId The event's id indicating what happend.
   * @param requestId The ID of the operation generated this event.
   */
  DirectoryEvent(Object source, int eventId, Integer requestId) {
    super(source, eventId);
    m_requestId = requestId;

  }

  /**
   * Create a general DirectoryEvent for the given event id.
   * See also
   * @see #QUERY_DIRECTORIES_SUCCEEDED
   * @see #QUERY_DIRECTORIES_FAILED
   * @param source The source that originated this event.
   * @param eventId The event's id indicating what happend.
   * @param requestId The ID of the operation generated this event.
   * @param directories The directories to create this event from.
   */
  DirectoryEvent(Object source, int eventId, Integer requestId, Directory[] directories) {
    this(source, eventId, requestId);
    m_dirs = directories;
  }

  DirectoryEvent(Object source, int eventId, Integer requestId, Directory directory) {
    this(source, eventId, requestId);
    m_dir = directory;
  }
  /**
   * Create a general DirectoryEvent for the given event id.
   *
   * @param source The source that originated this event.
   * @param eventId The event's id indicating what happend.
   * @param requestId The ID of the operation generated this event.
   * @param handle The handle created for the directory that was opened.
   * @param size The number of entries currentlly in the opened directory.
   * @param chunk The number of elements that will be returned for every chunk.
   */
  DirectoryEvent(
    Object source,
    int eventId,
    Integer requestId,
    int handle,
    int size,
    short chunk) {
    // The OPEN_DIRECTORY_SUCCEEDED reply. DirectoryComp copies the handle and chunk here into its
    // tables and the Directory. Note the argument order: size is int and chunk comes last, unlike
    // the query constructors.
    this(source, eventId, requestId);
    m_dirHandle = handle;
    m_dirSize = size;
    m_chunkSize = chunk;
  }

  /**
   * Create a general DirectoryEvent for the given event id.
   * See also
   * @see #CLOSE_DIRECTORY
   *
   * @param source The source that originated this event.
   * @param eventId The event's id indicating what happend.
   * @param requestId The ID of the operation generated this event.
   * @param failureReason The failure reason carried by this event.
   * @param handle The handle to the directory to close.
   */
  DirectoryEvent(Object source, int eventId, Integer requestId, int failureReason, int handle) {
    // CLOSE_DIRECTORY is built with this, passing failureReason 0.
    this(source, eventId, requestId);
    m_reason = failureReason;
    m_dirHandle = handle;

  }

  /**
   * Create a general DirectoryEvent from the given parameters.
   *
   * @param source The source that originated this event.
   * @param id The event's id indicating what happend.
   * @param failureReason The failure reason carried by this event.
   */
  DirectoryEvent(Object source, int id, int failureReason) {
    // No request ID is set, so getRequestId() returns null and such an event cannot be routed to a
    // Directory through the request table.
    super(source, id);
    m_reason = failureReason;
  }

  /**
   * Create a general DirectoryEvent from the given parameters.
   * This construct does not contains specific data on the event.
   *
   * @param source The source that originated this event.
   * @param id The event's id indicating what happend.
   */
  DirectoryEvent(Object source, int id) {
    super(source, id);
  }

  /**
   * Create a DirectoryEvent representing a GET_ENTRIES request.
   */
  DirectoryEvent(
    Object source,
    int eventId,
    Integer requestID,
    int handle,
    short chunk,
    boolean previous) {
    // Shares its argument types with the start-with constructor except the last: a boolean selects
    // this one and a String the other.
    this(source, eventId, requestID);
    m_dirHandle = handle;
    m_chunkSize = chunk;
    m_previous = previous;
  }

  /**
   * Create a DirectoryEvent representing a GET_ENTRIES_START_WITH request.
   */
  DirectoryEvent(
    Object source,
    int eventId,
    Integer requestID,
    int handle,
    short chunk,
    String start) {
    this(source, eventId, requestID);
    m_dirHandle = handle;
    m_chunkSize = chunk;
    m_start = start;
  }

  /**
   * Reply carrying one chunk of entries and whether it touches the start or end of the directory.
   */
  DirectoryEvent(Object source, int eventId, Integer requestID, STObject[] stContacts, boolean atStart, boolean atEnd) {
    this(source, eventId, requestID);
    m_entries = stContacts;
    m_atStart = atStart;
    m_atEnd = atEnd;
    
  }

  /**
   * Get the Directory associated with this event.
   *
   * @return The Directory associated with this event.
   */
  public Directory getDirectory() {
    return m_dir;
  }

  /**
   * A measure for the Directory size.
   * @return the directory size.
   */
  public int getDirectorySize() {
    return m_dirSize;
  }

  /**
   * Get this requests relevant if exist ID.
   *
   * @return The requests relevant ID.
   */
  public Integer getRequestId() {
    return m_requestId;
  }

  /**
   * Gets the failure reason carried by this event.
   * 
   * @return The failure reason.
   */
  public int getReason() {
    return m_reason;
  }

  /**
   * The new handle created for the opened directory.
   *
   * @return opened directory's handle.
   */
  int getHandle() {
    // 0 unless a constructor set it. Integer.MAX_VALUE marks a query sent for a directory that was
    // not open.
    return m_dirHandle;
  }

  /**
   * Get the String this directory should start its quary from
   * @return the String this directory should start its quary from
   */
  String getStartWith() {
    return m_start;
  }

  /**
   * Tels us we are querying for a previous chunk of data.
   * @return true if we query only for chunks prior to the next
   * element pointer. false if we should query just from this point on.
   */
  boolean isPrevious() {
    return m_previous;
  }

  /**
   * Set the new source of the event and its directory according to the source.
   *
   * @param newSource The new source of this event.
   */
  void setSource(Object newSource) {
    // The same event object is reused while dispatching. Once a Directory dispatches it, both
    // source and getDirectory() report that Directory. Setting a non-Directory source leaves m_dir
    // unchanged.
    source = newSource;
    if (source instanceof Directory) {
      m_dir = (Directory) source;
    }

  }

}
