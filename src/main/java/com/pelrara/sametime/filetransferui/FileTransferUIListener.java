package com.pelrara.sametime.filetransferui;

// Listener of FileTransferUIComp: told when a transfer shown by its dialogs completes or fails.

import java.util.EventListener;

public interface FileTransferUIListener extends EventListener
{
  public void fileTransferCompleted(FileTransferUIEvent event);

  public void fileTransferFailed(FileTransferUIEvent event);
}
