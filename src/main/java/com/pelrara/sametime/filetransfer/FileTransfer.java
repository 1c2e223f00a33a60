/*
 * Sends or receives one file over a channel of the file-transfer service type, in a role fixed by
 * which constructor runs. The sending side packs name, description, size and a compression offer
 * into the channel's create data and opens the channel in start(); the receiving side reads that
 * data, and accept() answers with the chosen compression method. Once the channel is open, the
 * sender pushes an initial block of chunks and then one more per acknowledgement. Both sides count
 * bytes and report start, progress, completion, stop or decline to FileTransferListener objects.
 */
package com.pelrara.sametime.filetransfer;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelListener;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.InvalidOperation;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * This class used to send and receive one file.
 */
public class FileTransfer {
    /**
     * Copy-on-write list: add and remove build a new vector and swap the reference, so an
     * enumeration already running in dispatchEvent keeps its own snapshot.
     */
    private Vector m_listeners = new Vector();
    private String             m_fileName;
    private String             m_fileDesc;
    /**
     * The sender takes this from available() at construction and the receiver from the create
     * data; completion is judged by m_bytesTransfered reaching exactly this value.
     */
    private int                m_fileSize;
    private Channel            m_channel;
    private ChannelListener    m_channelListener;
    /**
     * Set once by the constructor that ran; accept, decline, start and both chunk handlers check
     * it before acting.
     */
    private boolean            m_isReceiving;
    private boolean            m_isStarted = false;

    private OutputStream        m_outStream;
    private InputStream         m_inStream;
    /**
     * Counts uncompressed file bytes, whether read and sent or decompressed and written, so both
     * sides compare it directly with m_fileSize.
     */
    private long                m_bytesTransfered = 0;

    /**
     * Target size of one compressed message payload; m_fileChunkSize is the raw amount read per
     * chunk, and sendChunk adapts it toward this target.
     */
    private int                 m_networkChunkSize = 2000;
    private int                 m_fileChunkSize = m_networkChunkSize;
    /**
     * Number of chunks the sender pushes as soon as the channel opens, and the multiplier for the
     * size of m_tempBuffer.
     */
    private int                 m_initalChunksBlock = 8;
    /**
     * Holds the locally supported method until negotiation, then the agreed method that compress
     * and decompress switch on.
     */
    private short               m_compressionMethod = COMPRESSION_ZLIB;
    private Deflater            m_deflater;
    private Inflater            m_inflater;
    /**
     * Scratch output for deflate and inflate, created only when zlib is chosen, with 2000 * 8 =
     * 16000 bytes at the default sizes.
     */
    private byte[]              m_tempBuffer;

    private float               m_updateInterval = 0.05f; /* Fraction of the file size */
    /**
     * Byte count that must be exceeded before the next progress event fires; it advances in steps
     * of m_updateInterval * m_fileSize.
     */
    private float               m_nextBytesTransferredEvent;

    private STUser             m_partner;

    //UserDataMessageType
    private static final short TRANSFER_FILE_CHUNK = 1;
    private static final short FILE_CHUNK_ACK      = 2;

    /**
     * Wire values for the compression method, carried in both the create data and the accept data.
     */
    private static final short COMPRESSION_NONE = 0;
    private static final short COMPRESSION_ZLIB = 2;

    /**
     * Description:Remove a file transfer event listener to this file transfer
     * Remarks:
     *
     * @param l com.pelrara.sametime.filetransfer.FileTransferListener
     */
    public synchronized void removeFileTransferListener(FileTransferListener l)
    {
        Vector tmpListeners = (Vector)m_listeners.clone();
        tmpListeners.removeElement(l);
        m_listeners = tmpListeners;
    }
  /**
   * Description: Stop file transfer.
   * Remarks:
   */
    public void stop() {
        // channelClosed later maps any close reason other than 0 to FILE_TRANSFER_STOPPED.
        if (m_channel != null )
            m_channel.close(STError.ST_ABORT, null);
    }

    /**
     * Description: Get file size.
     * Remarks:
     *
     * @return size of the file
     */
    public int getFileSize() {
        return m_fileSize;
    }
    /**
     * Description: decline file transfer, only receiver can decline.
     * Remarks:
     */
    public void decline() {
        decline(STError.ST_DECLINE_FILE_TRANSFER);
    }

    /**
     * Description: Decline file transfer with specified reason, only receiver can decline
     * Remarks:
     *
     * @param reason for declining the file transfer
     */
    public void decline(int reason) {
        // Only the receiving side may decline; a sender ends its transfer with stop() instead.
        if (!m_isReceiving)
            throw new InvalidOperation("Invalid operation: decline");
        if (m_channel != null)
            m_channel.close(reason, null);
    }
    /**
     * Description: Get String that represent this object.
     * Remarks:
     *
     * @return String that represent this object.
     */
    public String toString(){
        StringBuffer s = new StringBuffer();
        s.append("FileTransfer: "); //$NON-NLS-1$
        s.append(this.hashCode());
        s.append(" File Name: ");
        s.append(m_fileName);
        s.append(" File Size: ");
        s.append(m_fileSize);
        s.append(" Compression method: ");
        s.append( ((m_compressionMethod == COMPRESSION_ZLIB) ? "ZLIB" : "NONE"));
        return s.toString();

    }
    /**
     * Sending side: it prepares the channel but does not open it, so the caller must call start()
     * before anything is sent.
     */
    protected FileTransfer(STSession session, STUser partner, FileInputStream inStream,
                           String fileName, String fileDesc) throws IOException {
        m_isReceiving = false;
        m_inStream = inStream;
        m_fileName = fileName;
        m_fileDesc = fileDesc;
        m_partner = partner;
        // available() counts the bytes still readable, so the announced size is whatever remains
        // in the stream at this point.
        m_fileSize = m_inStream.available();
        // With a 2000-byte file and the default 0.05 interval, the first progress event waits
        // until more than 100 bytes have moved.
        m_nextBytesTransferredEvent = (m_fileSize * m_updateInterval);

        // Create data layout is name, description, size, then compression offer; the receiving
        // constructor reads the fields back in exactly this order.
        NdrOutputStream ndrData = new NdrOutputStream();
        ndrData.startMark();
        ndrData.writeUTF(m_fileName);
        ndrData.writeUTF(m_fileDesc);
        ndrData.writeInt(m_fileSize);
        ndrData.writeShort(m_compressionMethod);
        ndrData.dumpMarks();

        ChannelService chnService =
            (ChannelService) session.getCompApi("com.pelrara.sametime.community.STBase");
        m_channel = chnService.createChannel(
                    SvcTypes.ST_SVC_TYPE_FILE_TRANSFER,
                    SvcTypes.ST_PROT_TYPE_FILE_TRANSFER, SvcTypes.ST_PROT_VERSION_FILE_TRANSFER,
                    EncLevel.ENC_LEVEL_ALL, ndrData.toByteArray(), partner.getId(),
                    (byte) 15);
        createChannelListener();
        m_channel.addChannelListener(m_channelListener);
    }

    /**
     * Receiving side, built from an incoming channel; the file's details come only from the
     * channel's create data.
     */
    protected FileTransfer(Channel chn) throws IOException {
        m_channel = chn;
        m_isReceiving = true;
        m_partner = m_channel.getRemoteInfo();

        createChannelListener();
        m_channel.addChannelListener(m_channelListener);

        NdrInputStream ndrData = new NdrInputStream(m_channel.getCreateData());
        ndrData.loadMark();
        m_fileName = ndrData.readUTF();
        m_fileDesc = ndrData.readUTF();
        m_fileSize = ndrData.readInt();
        m_nextBytesTransferredEvent = (m_fileSize * m_updateInterval);
        // ANDing the sender's offer with the local default picks the method: an offer of 2 gives 2
        // & 2 = 2 (zlib) and an offer of 0 gives 0 (none). accept() later sends this result back.
        m_compressionMethod &= ndrData.readShort();
        ndrData.skipMarks();
    }

    private void handleFileChunkReceived(ChannelEvent ce) {
        // Only the sending side may send chunks, so a sender that receives one aborts the channel
        // with Integer.MIN_VALUE.
        if (!m_isReceiving) {
            Debug.println(3,this + " Invalid message send file chunk");
            m_channel.close(Integer.MIN_VALUE, null);
            return;
        }

        try {
            byte[] buf = decompress(ce.getData());
            m_outStream.write(buf);
            m_outStream.flush();
            m_bytesTransfered+= buf.length;
            // Each written chunk is acknowledged once, and each ack makes the sender read and send
            // one more, so about m_initalChunksBlock chunks stay in flight.
            m_channel.sendMsg(FILE_CHUNK_ACK, (byte[])null, false);
            sendBytesTransferredUpdate();
            // An exact match ends the channel normally with reason 0, and an overshoot aborts it;
            // while fewer bytes have arrived the channel stays open for more chunks.
            if (m_bytesTransfered > m_fileSize) {
                m_channel.close(Integer.MIN_VALUE, null);
            } else if (m_bytesTransfered == m_fileSize) {
                m_channel.close(0, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            m_channel.close(Integer.MIN_VALUE, null);
        }
    }

    private void sendChunk() {
        if (m_isReceiving) {
            Debug.println(3,this + " Invalid operation send chunk");
            m_channel.close(Integer.MIN_VALUE, null);
            return;
        }
        try {
            // Zero available bytes means the whole file has been read, so nothing more is sent and
            // the receiver closes the channel after its last chunk.
            int sz = m_inStream.available();
            if (sz <= 0)
                return;

            int bytesToRead = (sz >= m_fileChunkSize) ? m_fileChunkSize : sz;
            byte[] idata = new byte[bytesToRead];
            m_inStream.read(idata);
            byte[] odata = compress(idata);
            // Example: a 2000-byte read that compresses to 500 bytes gives a ratio of 4, so the
            // next read is min(6000, 8000) = 6000 bytes; poorly compressing data shrinks the read
            // size instead.
            float ratio = (float)m_networkChunkSize/odata.length;
            /* Adapt the next chunk to the compression ratio, at most three network chunks */
            m_fileChunkSize = Math.min(3*m_networkChunkSize, (int)(ratio*m_fileChunkSize));
            m_channel.sendMsg(TRANSFER_FILE_CHUNK, odata, true);
            // Adds the raw length rather than the compressed length, so this count matches the
            // receiver's count of decompressed bytes.
            m_bytesTransfered+=idata.length;
            sendBytesTransferredUpdate();
        } catch(IOException ioe) {
            ioe.printStackTrace();
            m_channel.close(Integer.MIN_VALUE, null);
        }
    }

    private void dispatchEvent(FileTransferEvent event) {
        /* The listeners vector is replaced on add and remove, so listeners may
           change while an event is being processed. */
        FileTransferListener l;
        for (Enumeration e = m_listeners.elements(); e.hasMoreElements();) {
            l = (FileTransferListener)e.nextElement();
            switch (event.getId()) {
            case FileTransferEvent.FILE_TRANSFER_STARTED:
                l.fileTransferStarted(event);
                break;
            case FileTransferEvent.FILE_TRANSFER_COMPLETED:
                l.fileTransferCompleted(event);
                break;
            case FileTransferEvent.FILE_TRANSFER_STOPPED:
                l.fileTransferStopped(event);
                break;
            case FileTransferEvent.FILE_TRANSFER_DECLINED:
                l.fileTransferDeclined(event);
                break;
            case FileTransferEvent.BYTES_TRANSFERRED_UPDATE:
                l.bytesTransferredUpdate(event);
                break;
            }
        }
    }

    private byte[] decompress(byte[] buf) throws Exception {
        byte[] decompressedData = null;

        switch (m_compressionMethod) {

            case COMPRESSION_NONE:
                decompressedData = buf;
                break;

            case COMPRESSION_ZLIB:
                NdrOutputStream nos = new NdrOutputStream();
                int len = -1;
                // Bytes still expected from the sender; for example, a 10000-byte file with 9000
                // bytes written leaves 1000.
                long remaining = m_fileSize - m_bytesTransfered;
                long inflatedTotal = 0;
                m_inflater.setInput(buf);
                // Inflates until the stream ends or inflate returns 0, which means it needs more
                // input than this chunk holds.
                while (!m_inflater.finished() && len != 0) {
                    len = m_inflater.inflate(m_tempBuffer);
                    inflatedTotal += len;
                    // Output beyond the announced size resets the inflater and throws;
                    // handleFileChunkReceived then aborts the channel.
                    if (inflatedTotal > remaining) {
                        m_inflater.reset();
                        throw new IOException("File chunk exceeds the announced file size");
                    }
                    nos.write(m_tempBuffer, 0, len);
                }

                decompressedData = nos.toByteArray();
                // Reset after every chunk because the sender finishes and resets its deflater per
                // chunk, which makes each message a self-contained raw deflate stream.
                m_inflater.reset();
                break;

            // An unknown method returns null.
            default:
                Debug.println(3,"Unknown compression method " + this);
                break;
        }
        return decompressedData;
    }

    /**
     * Description: Add a file transfer event listener to this file transfer
     * Remarks:
     *
     * @param l com.pelrara.sametime.filetransfer.FileTransferListener
     */
    public synchronized void addFileTransferListener(FileTransferListener l)
    {
        Vector tmpListeners = (Vector)m_listeners.clone();
        tmpListeners.addElement(l);
        m_listeners = tmpListeners;
    }
    /**
     * Description: Accepts the file transfer using the specified output
     *              stream, only receiver can accept the file.
     * Remarks:
     * @param out output stream to receive the file to.
     */
    public void accept(OutputStream out) {
        if (!m_isReceiving)  {
            throw new InvalidOperation("Invalid operation: accept");
        }

        try {
            // The stream is stored before the channel is accepted, so chunks that arrive once the
            // channel opens have somewhere to go.
            m_outStream = out;
            NdrOutputStream ndrData = new NdrOutputStream();
            ndrData.startMark();
            // The accept data carries the negotiated method back to the sender, which reads it in
            // channelOpened.
            ndrData.writeShort(m_compressionMethod);
            ndrData.dumpMarks();

            if (m_compressionMethod == COMPRESSION_ZLIB) {
                // nowrap is true, meaning raw deflate without a zlib header, to match the sender's
                // Deflater created with nowrap true.
                m_inflater = new Inflater(true);
                m_tempBuffer = new byte[m_fileChunkSize*m_initalChunksBlock];
            }
            m_channel.accept(EncLevel.ENC_LEVEL_ALL, ndrData.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            m_channel.close(Integer.MIN_VALUE, null);
        }

    }

    private void handleFileChunkAck() {
        // Each acknowledgement pulls exactly one more chunk from the sender.
        sendChunk();
    }

    private void sendBytesTransferredUpdate() {
        // Example: with a 1000-byte file at 0.05, the threshold is 50. After 120 bytes one event
        // fires and the threshold steps 50, 100, 150, so skipped steps never cause extra events.
        // The loop stops at m_fileSize.
        if (m_bytesTransfered > m_nextBytesTransferredEvent) {
        /* Fire the event */
            FileTransferEvent fte = new FileTransferEvent(this,
                                        FileTransferEvent.BYTES_TRANSFERRED_UPDATE);
            dispatchEvent(fte);
            // Catch up past the bytes already transferred.
            while ((m_nextBytesTransferredEvent < m_bytesTransfered)
                    && m_nextBytesTransferredEvent < m_fileSize)
                m_nextBytesTransferredEvent += (m_updateInterval * m_fileSize);
        }
    }

    void channelOpened(ChannelEvent ce) {
        FileTransferEvent fte = new FileTransferEvent(this, FileTransferEvent.FILE_TRANSFER_STARTED);
        dispatchEvent(fte);
        // An empty file exchanges no chunks, so both sides fire started and completed here and
        // close the channel normally.
        if (m_fileSize == 0) {
            FileTransferEvent fteCompleted = new FileTransferEvent(this,
                                                FileTransferEvent.FILE_TRANSFER_COMPLETED);
            dispatchEvent(fteCompleted);

            m_channel.close(0, null);
        } else if (!m_isReceiving) {
            try {
                NdrInputStream ndrData = new NdrInputStream(ce.getData());
                ndrData.loadMark();
                m_compressionMethod = ndrData.readShort();
            } catch (IOException ioe) {
                // -1 matches neither known method, so a malformed reply falls into the abort
                // branch below.
                m_compressionMethod = -1;
                ioe.printStackTrace();
            }
            if (m_compressionMethod == COMPRESSION_NONE
                 || m_compressionMethod == COMPRESSION_ZLIB) {
                if (m_compressionMethod == COMPRESSION_ZLIB) {
                    m_deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
                    m_tempBuffer = new byte[m_fileChunkSize*m_initalChunksBlock];
                }
                // Sends the initial block; later chunks go out only on acks, and a file shorter
                // than the block stops early because sendChunk returns once nothing is left.
                for (int i =0 ; i<m_initalChunksBlock; i++) {
                    sendChunk();
                }
            } else {
                m_channel.close(Integer.MIN_VALUE, null);
            }
        }

        // The partner is taken from the channel's remote info once the channel is open.
        m_partner = m_channel.getRemoteInfo();
    }

    void channelClosed(ChannelEvent ce) {
        // The listener is detached and m_channel is cleared before streams are closed;
        // closeStreams closes the caller's streams as well.
        m_channel.removeChannelListener(m_channelListener);
        m_channel = null;
        closeStreams();


        FileTransferEvent fte;
        int reason;
        // A reason of 0 counts as completed only if every announced byte arrived; any other reason
        // counts as stopped.
        switch(ce.getReason()) {
            case 0:
                if (m_bytesTransfered == m_fileSize) {
                    reason = FileTransferEvent.FILE_TRANSFER_COMPLETED;
                } else {
                    reason = FileTransferEvent.FILE_TRANSFER_STOPPED;
                }
                break;
            default:
                reason = FileTransferEvent.FILE_TRANSFER_STOPPED;
        }

        // An empty file was already reported as completed in channelOpened.
        if (reason == FileTransferEvent.FILE_TRANSFER_COMPLETED && m_fileSize == 0)
            return;

        // The event carries the channel's own close reason for listeners to inspect.
        fte = new FileTransferEvent(this, reason, ce.getReason());
        dispatchEvent(fte);
    }

    void onMsgReceived(ChannelEvent ce) {
        switch (ce.getMessageType()) {
            case TRANSFER_FILE_CHUNK:
                handleFileChunkReceived(ce);
                break;
            case FILE_CHUNK_ACK:
                handleFileChunkAck();
                break;
            default:
                Debug.println(3,this + " Unknown message type ("+ce.getMessageType()
                        + ") received on channel: ");
                break;
        }
    }
    /**
     * Closes both the input and output streams that were handed in, and end() releases the zlib
     * state of any deflater or inflater created.
     */
    private void closeStreams() {
        try {
            if (m_outStream != null)
                m_outStream.close();
        } catch (IOException ioe2) { ioe2.printStackTrace(); }
        try {
           if (m_inStream != null)
                m_inStream.close();
        } catch (IOException ioe) { ioe.printStackTrace(); }
        if (m_deflater != null)
            m_deflater.end();
        if (m_inflater != null)
            m_inflater.end();
    }


    private byte[] compress(byte[] buf) {
        byte[] compressedData = null;

        switch (m_compressionMethod) {
        case COMPRESSION_NONE:
            compressedData = buf;
            break;

        case COMPRESSION_ZLIB:
            // finish() after each chunk makes every message a complete raw deflate stream, and the
            // receiver relies on this because it resets its inflater per chunk.
            m_deflater.setInput(buf, 0, buf.length);
            m_deflater.finish();

            // A single deflate call writes into m_tempBuffer, and the result is copied into an
            // array trimmed to the length produced.
            int compressedDataLen = m_deflater.deflate(m_tempBuffer);
            compressedData = new byte[compressedDataLen];
            System.arraycopy(m_tempBuffer, 0, compressedData, 0, compressedDataLen);

            m_deflater.reset();
            break;

        default:
            Debug.println(3,"Unknown compression method " + this);
        }
        return compressedData;
    }

    /**
     * Description: Starts sending the file, only sender can start the file transfer.
     * Remarks:
     */
    public synchronized void start() {
        // Allowed once and only on the sending side; because the method is synchronized, the
        // m_isStarted check and the set cannot interleave between threads.
        if (m_isReceiving || m_isStarted)
            throw new InvalidOperation("Invalid operation: start");
        m_isStarted = true;
        // The outcome of opening arrives later through channelOpened or channelOpenFailed.
        m_channel.open();
    }
    /**
     * Description: Get the partner of this file transfer.
     * Remarks:
     *
     * @return The partner to whom this file transfer relate to.
     */
    public STUser getPartner() {
        return m_partner;
    }

    /**
     * Description: Get the file description.
     * Remarks:
     *
     * @return Description of the file
     */
    public String getFileDesc() {
        return m_fileDesc;
    }

    private void createChannelListener() {
        m_channelListener = new ChannelListener() {
            public void channelOpened(ChannelEvent ce) {
                FileTransfer.this.channelOpened(ce);
            }
            public void channelClosed(ChannelEvent ce) {
                FileTransfer.this.channelClosed(ce);
            }
            public void channelOpenFailed(ChannelEvent ce){
                FileTransfer.this.channelOpenFailed(ce);
            }
            public void channelMsgReceived(ChannelEvent ce) {
                FileTransfer.this.onMsgReceived(ce);
            }
        };
    }

    /**
     * Getting get the number of bytes that were transfered until now.
     * @return bytes that were transfered so far.
     */
    public long getNumOfByteTransferred() { return m_bytesTransfered; }

    /**
     * Gives you control on how often you would like to get the
     * BYTES_TRANSFERRED_UPDATE event. Interval is given in percents
     * (meaning if file size is 2 k then a 10 percents interval
     *  would give you event every 200 bytes).
     * Default interval is 5 percents.
     * @param interval value in percents.
     */
    public void setUpdateInterval(int interval) {
        // Only 2 to 99 percent is accepted. For example, 10 on a 2000-byte file sets the interval
        // to 0.1, which raises the threshold to 200 if it was lower; the threshold is never
        // lowered.
        if (interval > 1 && interval < 100) {
            m_updateInterval = interval/100.0f;
            if (m_nextBytesTransferredEvent < (m_updateInterval * m_fileSize)) {
                m_nextBytesTransferredEvent = (m_updateInterval * m_fileSize);
            }
        } else {
            Debug.println("Ignoring invalid interval value: " + interval);
        }
    }
    
    /**
     * Does the same cleanup as channelClosed, then reports FILE_TRANSFER_DECLINED with the
     * channel's reason.
     */
    void channelOpenFailed(ChannelEvent ce) {
        m_channel.removeChannelListener(m_channelListener);
        m_channel = null;
        closeStreams();
        FileTransferEvent fte = new FileTransferEvent(this,
                                                    FileTransferEvent.FILE_TRANSFER_DECLINED,
                                                    ce.getReason());
        dispatchEvent(fte);
    }
    
    public String getFileName() { return m_fileName; }
}
