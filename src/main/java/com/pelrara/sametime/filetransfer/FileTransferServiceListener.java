package com.pelrara.sametime.filetransfer;

/**
 * Description: Listener of the FileTransfer component: files other users offer to us.
 * Remarks: accept or decline through the event's getFileTransfer().
 */
public interface FileTransferServiceListener {

    /**
     * Description: Get called when another user starts sending a file to us.
     *
     * @param e the event; its file transfer is waiting for accept or decline.
     */
    public void FileTransferInitiated(FileTransferEvent e);
}
