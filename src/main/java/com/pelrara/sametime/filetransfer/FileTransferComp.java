/*
 * Creates FileTransfer objects for outgoing files and turns incoming file-transfer channels into
 * FileTransfer objects announced to FileTransferServiceListener objects. The constructor registers
 * the component with the session and subscribes to the channel service found under the community
 * component name. If that service is not available yet, componentLoaded subscribes once it
 * appears. Listeners then accept or decline each announced transfer through its FileTransfer.
 */
package com.pelrara.sametime.filetransfer;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.community.ChannelServiceListener;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;

import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Description:The FileTransferComp component.
 * Remarks:
 */
public class FileTransferComp extends STComp implements FileTransferService {

    /**
     * Copy-on-write: add and remove swap in a new vector, so dispatchFTInitiatedEvent iterates a
     * stable snapshot.
     */
    private Vector        m_listeners = new Vector();// of FileTransferServiceListener
    private ChannelService m_channelService;
    private ChannelServiceListener m_chServiceListener;


    /**
     * Description: Add FileTransferServiceListener.
     * Remarks:
     *
     * @param l The listener to add.
     */
    public synchronized void addFileTransferServiceListener(FileTransferServiceListener l)
    {
        Vector tmpListeners = (Vector)m_listeners.clone();
        tmpListeners.addElement(l);
        m_listeners = tmpListeners;
    }

    /**
     * Description: Stop the component.
     * Remarks:
     */
    protected void stop() { Debug.println(this + " Stopped"); }

    public FileTransferComp(STSession session) throws DuplicateObjectException {
        super("com.pelrara.sametime.filetransfer.FileTransferComp", session); //$NON-NLS-1$
        session.registerComponent(getName(), this);

        m_chServiceListener = new ChannelServiceListener() {
            public void channelReceived(ChannelEvent ce) {
                FileTransferComp.this.channelReceived(ce);
            }
        };
        // This can be null when the community component has not loaded yet; componentLoaded then
        // fills it in and subscribes.
        m_channelService = (ChannelService) session.getCompApi("com.pelrara.sametime.community.STBase");
        if (m_channelService != null) {
            m_channelService.addChannelServiceListener(m_chServiceListener);
        }
    }

   /**
    * Description: Start the component.
    * Remarks:
    */
    protected void start() { Debug.println(this + " Started"); }

    /**
     * Description: Create FileTransfer object.
     * Remarks:
     *
     * @param partner The receiver of the file
     * @return created fileTransfer
     */
    public FileTransfer createFileTransfer(STUser partner, FileInputStream file,
                                           String fileName, String fileDesc) {
        FileTransfer fte = null;
        try {
            // Any exception, such as an IOException from reading the stream size, is printed and
            // gives a null result, so callers must check for null.
            fte = new FileTransfer(getSession(), partner, file, fileName, fileDesc);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fte;
    }

    /**
     * Description: Remove the FileTransferServiceListener.
     * Remarks:
     *
     * @param l The listener to remove.
     */
    public synchronized void removeFileTransferServiceListener(FileTransferServiceListener l)
    {
        Vector tmpListeners = (Vector)m_listeners.clone();
        tmpListeners.removeElement(l);
        m_listeners = tmpListeners;
    }

    private void dispatchFTInitiatedEvent(FileTransfer t)
    {
        FileTransferEvent e =
            new FileTransferEvent(this,FileTransferEvent.FILE_TRANSFER_INITIATED, t);
        for (Enumeration listeners=m_listeners.elements(); listeners.hasMoreElements(); )
            ((FileTransferServiceListener)listeners.nextElement()).FileTransferInitiated(e);
    }

    /**
     * Description: This component needs the community service to receive and
     *              to send; it is picked up here if it was not loaded yet.
     * Remarks:
     */
    protected void componentLoaded(STCompApi api) {
        // The null check means the listener is registered only once, even when the constructor
        // already found the service.
        if (m_channelService == null && api instanceof ChannelService) {
            m_channelService = (ChannelService)api;
            m_channelService.addChannelServiceListener(m_chServiceListener);
        }
    }

    void channelReceived(ChannelEvent ce) {
        Channel chn = ce.getChannel();
        // Channels of other service types, or any channel arriving while no service listener is
        // registered, are ignored and left untouched.
        if (chn.getServiceType() != SvcTypes.ST_SVC_TYPE_FILE_TRANSFER ||
            m_listeners.size() == 0)
            return;

        // The channel is pended before being wrapped, and it is answered later through
        // FileTransfer.accept or decline.
        chn.pend();
        try {
            FileTransfer ft = new FileTransfer(chn);
            dispatchFTInitiatedEvent(ft);
        } catch (Exception e) {
            // If the create data cannot be read, the channel is aborted with Integer.MIN_VALUE and
            // no event is sent.
            chn.close(Integer.MIN_VALUE, null);
            e.printStackTrace();
        }
    }
}
