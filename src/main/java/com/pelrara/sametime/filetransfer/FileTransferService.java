package com.pelrara.sametime.filetransfer;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STUser;

import java.io.FileInputStream;

/**
 * Description: The feature component which would like to used the file transfer
 *              ability should retrieve this component and create file transfer through.
 * Remarks:
 */

public interface FileTransferService extends STCompApi {

   public final static String COMP_VERSION = "1.0.0";
   /**
    * This must match the name FileTransferComp registers under with the session, because that is
    * the name used to look the component up.
    */
   public final static String COMP_NAME    = "com.pelrara.sametime.filetransfer.FileTransferComp";

   /**
    * Description: Add FileTransferServiceListener.
    * Remarks:
    *
    * @param l The listener to add.
    */
    public void addFileTransferServiceListener(FileTransferServiceListener l);

    /**
     * Description: Create FileTransfer object.
     * Remarks:
     *
     * @param to The receiver of the file
     * @return created fileTransfer
     */
    public FileTransfer createFileTransfer(STUser to, FileInputStream file,
                                           String fileName, String fileDesc);

    /**
     * Description: Remove the FileTransferServiceListener.
     * Remarks:
     *
     * @param l The listener to remove.
     */
    public void removeFileTransferServiceListener(FileTransferServiceListener l);
}
