package com.pelrara.sametime.im;

import com.pelrara.sametime.core.comparch.STEvent;

/**
 * ImEvents are dispatched from an Im Instance
 * of data related to the channel.
 */
public class ImEvent extends STEvent {
    
    /** the IM has successfully opened */
    public static final int IM_OPENED         = 1;
    /** the IM has failed to open */
    public static final int IM_OPEN_FAILED    = 2;
    /** the IM has closed */
    public static final int IM_CLOSED         = 3;
    /** Text was received on this IM */
    public static final int IM_TEXT_RECEIVED  = 4;
    /** Data was received on this IM */
    public static final int IM_DATA_RECEIVED  = 5;
    /** An IM was received from someone else */
    public static final int IM_RECEIVED       = 6;
    
    /** close reason */
    private int      m_reason;

    /** data packet */
    private byte[] m_data;

    /** data was encrypted */
    private boolean m_encrypted;
    
    /** text that was sent over the IM */
    private String   m_text;
    
    /** data type */
    private int      m_dataType;

    /** data sub type */
    private int      m_dataSubType;

    /** the im that generated the event */
    private Im       m_im;
    
    /**
     * Equals the event source for every constructor except the one taking a separate Im.
     */
    public Im getIm() {
        return m_im;
    }
    
    /** whether the data was encrypted */
    public boolean isEncrypted () {
        return m_encrypted;
    }
    
    /**
     * Standard constructor
     */
    ImEvent(Object source, int id) {
        // The source must be an Im; any other object throws ClassCastException here.
        super(source, id);
        m_im = (Im) source;
    }

    /**
     * Lets the event's source differ from the Im it concerns.
     */
    ImEvent(Object source, int id, Im im) {
        super(source, id);
        m_im = im;
    }

    /**
     * Constructor for an event dealing with errors on channel.
     * 
     * @param im the source of the event
     * @param id the id of the event to fire
     * @param reason the reason for the close
     * @param data the data to send with the close
     */
    ImEvent(Im im, int id, int reason, byte[] data) {
        // Fields a constructor leaves unset keep Java defaults: reason and types 0, data and text
        // null, encrypted false. A close event, for example, returns null from getText.
        super(im, id);
        m_reason = reason;
        m_data = data;
        m_im = im;
    }

    /**
     * Constructor for a text received event.
     */
    ImEvent (Im im, int id, 
        boolean encrypted, String text) {
        super(im, id);
        m_encrypted = encrypted;
        m_text = text;
        m_im = im;
    }
    
    /**
     * Constructor for IM Data events
     */
    ImEvent (Im im, int id, boolean encrypted,
        int dataType, int dataSubType, byte[] data) {
        super(im, id);
        m_encrypted = encrypted;
        m_dataType    = dataType;
        m_dataSubType = dataSubType;
        m_data = data;
        m_im = im;
    }

    /**
     * Returns the sub type of the data packet
     */
    public int getDataSubType() {
        return m_dataSubType;
    }
    
    /**
     * Returns the reason (error code) for this close event.
     * @return close event's reason code.
     */
    public int getReason() {
        return m_reason;
    }
    
    /**
     * Returns the data packet of this event
     */
    public byte[] getData() {
        // For a data event this is the received payload, an empty array when none was sent.
        return m_data;    
    }
    
    /** the text inside an IM */
    public String getText() {
        return m_text;
    }
    
    /** the data type inside the IM */
    public int getDataType() {
        return m_dataType;
    }
}
