package com.pelrara.sametime.filetransferui;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STUser;

public interface FileTransferUI extends STCompApi {

  // Sametime Component version
  public static final String COMP_VERSION = "1.0.0";

  // The name of the file transfer component
  public static final String COMP_NAME = "com.pelrara.sametime.filetransferui.FileTransferUIComp";

  /**
   * Sends a file to the partner user.
   *
   * @param user Receiver of the file.
   **/
  public void sendFile(STUser user);
  

  /**
   * Adds the specified <code>FileTransferUIEvents</code> listener.
   * @param aListener The <code>FileTransferUIListener</code> to be added.
   */
  public void addFileTransferUIListener(FileTransferUIListener aListener);


  /**
   * Removes the specified <code>FileTransferUIEvents</code> listener.
   * @param aListener The <code>FileTransferUIListener</code> to be removed.
   */
  public void removeFileTransferUIListener(FileTransferUIListener aListener);


  /**
   * Sets the default directory into which received files are saved by default
   * unless otherwise indicated.
   *
   * @param directory The default directory to save files to.
   */
  public void setDefaultSaveDirectory(String directory);

}
