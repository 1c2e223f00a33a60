/*
 * Holds a text or data message between a sender and a receiver, either received or sent. The
 * constructor that takes a String accepts only the text ids; the one that takes a type and bytes
 * accepts only the data ids. A text event leaves the data null and the data type 0, and a data
 * event leaves the text null.
 */
package com.pelrara.sametime.placessa;

import com.pelrara.sametime.core.util.Debug;

public class MessageEvent extends PlacesServerEvent{
    /**
     * Ids start at Integer.MIN_VALUE + 1; the text constructor takes only TEXT_RECEIVED and
     * TEXT_SENT, and the data constructor takes only DATA_RECEIVED and DATA_SENT.
     */
    public static final int TEXT_RECEIVED = Integer.MIN_VALUE + 1;
    public static final int DATA_RECEIVED = Integer.MIN_VALUE + 2;
    public static final int TEXT_SENT = Integer.MIN_VALUE + 3;
    public static final int DATA_SENT = Integer.MIN_VALUE + 4;

	private byte[] m_data;
	private String m_text;
	private int m_type;
	private PlaceMember m_sender;
	private PlaceMember m_receiver;

	
	MessageEvent (Object source, int id, PlaceMember sender,
                  PlaceMember receiver, String text) {
		super(source, id);
		Debug.stAssert(id == TEXT_RECEIVED || id == TEXT_SENT);		
        m_sender = sender;
        m_receiver = receiver;      
        m_text = text;
	}

	MessageEvent (Object source, int id, PlaceMember sender,
                  PlaceMember receiver, int type, byte[] data) {
		super(source, id);
		Debug.stAssert(id == DATA_RECEIVED || id == DATA_SENT);		
		m_sender = sender;
        m_receiver = receiver;
		m_type = type;
		m_data = data;
	}
                 
	public PlaceMember getReceiver(){	
		return m_receiver;
	}
	
	public byte[] getData() {	
		return m_data;
	}

	public PlaceMember getSender(){	
		return m_sender;
	}

	/**
	 * Returns the source only when it is a PlaceMember, otherwise null, unlike getSender and
	 * getReceiver, which return stored fields.
	 */
	public PlaceMember getPlaceMember(){	
		Object nn = getSource();
		if (nn instanceof PlaceMember) {
			return (PlaceMember) nn;
		}
		return null;
	}

	public String getText(){	
		
		return m_text;
	}

	/**
	 * Returns 0 for text events, because only the data constructor sets m_type.
	 */
	public int getDataType(){
		
		return m_type;
	}

}
