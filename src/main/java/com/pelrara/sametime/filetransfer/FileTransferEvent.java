package com.pelrara.sametime.filetransfer;

import com.pelrara.sametime.core.comparch.STEvent;

/**
 * Per-transfer events use the FileTransfer as their source. For FILE_TRANSFER_INITIATED the source
 * is the component and the transfer is passed separately.
 */
public class FileTransferEvent extends STEvent {

    public static final int FILE_TRANSFER_INITIATED   =1;
    public static final int FILE_TRANSFER_STARTED     =2;
    public static final int FILE_TRANSFER_COMPLETED   =3;
    public static final int FILE_TRANSFER_STOPPED     =4;
    public static final int FILE_TRANSFER_DECLINED    =5;
    public static final int BYTES_TRANSFERRED_UPDATE  =6;
    
    private FileTransfer m_fileTransfer;
    /**
     * The reason is 0 unless the three-argument constructor sets it. It carries the channel's
     * close or open-failure reason.
     */
    private int m_reason;

    FileTransferEvent(FileTransfer ft, int id) {
        super(ft, id);
        m_fileTransfer =ft;
    }

    FileTransferEvent(Object source, int id, FileTransfer ft) {
        super(source, id);
        m_fileTransfer =ft;
    }
    
    FileTransferEvent(FileTransfer ft, int id, int reason) {
        super(ft, id);
        m_fileTransfer = ft;
        m_reason = reason;
    }


    /**
     * Description: Get file transfer associated with this event.
     * Remarks:
     *
     * @return the file transfer.
     */
    public FileTransfer getFileTransfer(){
        return m_fileTransfer;
    }

    /**
     * Description: Get the reason for this event.
     * Remarks:
     *
     * @return the reason for this event.
     */
    public int getReason() { return m_reason; }

}
