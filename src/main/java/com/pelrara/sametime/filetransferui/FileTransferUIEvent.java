/*
 * Carries the result of one file transfer: its file name and size, sender and receiver, and for a
 * failure a reason code.
 */
package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;

public class FileTransferUIEvent extends STEvent
{
  /**
   * Event ids that dispatchEvent switches on; any other id is never delivered.
   */
  public static final int FILE_TRANSFER_COMPLETED = 1;
  public static final int FILE_TRANSFER_FAILED = 2;
  /**
   * Reason values for getReason, numbered separately from the event ids above.
   */
  public static final int FILE_TRANSFER_DECLINED = 1;
  public static final int FILE_TRANSFER_CANCELED = 2;
  public static final int REMOTE_USER_LOGGED_OUT = 3;
  public static final int FILE_TRANSFER_NOT_SUPPORTED = 4;
  public static final int FILE_TRANSFER_NOT_ALLOWED = 5;
  private int m_reason;
  private String m_fileName;
  private int m_fileSize;
  private STUser m_sender;
  private STUser m_receiver;

  public int getFileSize()
  {
    return this.m_fileSize;
  }

  FileTransferUIEvent(Object source, int id, String fileName, STUser sender, STUser receiver, int fileSize)
  {
    super(source, id);
    // This constructor is for completed transfers only, so m_reason keeps its default of 0.
    Debug.stAssert(id == FILE_TRANSFER_COMPLETED);
    this.m_fileName = fileName;
    this.m_sender = sender;
    this.m_receiver = receiver;
    this.m_fileSize = fileSize;
  }

  /**
   * Used for failures; reason is the code handed to transferFailed.
   */
  FileTransferUIEvent(Object source, int id, String fileName, STUser sender, STUser receiver, int fileSize, int reason)
  {
    super(source, id);
    this.m_reason = reason;
    this.m_fileName = fileName;
    this.m_sender = sender;
    this.m_receiver = receiver;
    this.m_fileSize = fileSize;
  }

  public STUser getReceiver()
  {
    return this.m_receiver;
  }

  public int getReason()
  {
    return this.m_reason;
  }

  public STUser getSender()
  {
    return this.m_sender;
  }

  public String getFileName()
  {
    return this.m_fileName;
  }
}
