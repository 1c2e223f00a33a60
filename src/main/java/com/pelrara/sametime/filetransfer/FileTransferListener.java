package com.pelrara.sametime.filetransfer;

/**
 * Description: Listener interface for FileTransfer component
 * Remarks:
 */
public interface FileTransferListener {

    /**
     * Description: Get called when the file transfer start.
     * Remarks:
     *
     * @param e STEvent that represent the file transfer.
     */
    public void fileTransferStarted(FileTransferEvent e);

    /**
     * Description: Get called when the file transfer could not be opened
     *              with the partner.
     * Remarks:
     *
     * @param e STEvent that represent the file transfer.
     */
    public void fileTransferDeclined(FileTransferEvent e);

     /**
      * Description: Get called when the file transfer completed.
      * Remarks:
      *
      * @param e STEvent that represent the file transfer.
     */
    public void fileTransferCompleted(FileTransferEvent e);

    /**
     * Description: Get called when the file transfer stopped.
     * Remarks:
     *
     * @param e STEvent that represent the file transfer.
     */
    public void fileTransferStopped(FileTransferEvent e);

    /**
     * Description: Get called when more of the file has been transferred.
     * Remarks:
     *
     * @param fte STEvent that represent the file transfer.
     */
    public void bytesTransferredUpdate(FileTransferEvent fte);
}
