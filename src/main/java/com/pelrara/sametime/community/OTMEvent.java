package com.pelrara.sametime.community;

import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.util.Debug;

/**
 * OTMEvent objects are delivered to OTMServiceListener objects. <br>
 * OTMEvent object comes in these flavors:
 * <ul>
 * <li>OTM_SEND request to send a one-time message.
 * <li>OTM_DENY request to deny a received one-time message.
 * <li>OTM_RECIEVED received one-time message
 * <li>OTM_DENIED delivery of a sent one-time message was denied.
 * </ul>
 */
public class OTMEvent extends STBaseEvent {

	/**
     * sendOTM
     */
	public final static int OTM_SEND = 1;

    /**
     * denyOTM
     */
	public final static int OTM_DENY = 2;

    /**
     * One-time message recieved
     */
	public static final int OTM_RECIEVED = (-2147483647);

    /**
     * One-time delivery failed.
     */
	public static final int OTM_DENIED = (-2147483646);
    
    private Integer m_reqId;

	private STId m_partyId;

	private int m_serviceType;

	private int m_prType;

	private int m_prVersion;

	private short m_msgType;

	private byte[] m_data;
	
	private int m_reason;

	/**
	 * Returns STID object identifies the sender of One-time message or the
	 * receiver of One-time message
	 * 
	 * @return returns STID object
	 */
	public STId getPartyId() {
		return m_partyId;
	}

	OTMEvent(Object o, int i, Integer reqId, STId partyId, int serviceType, int prType, int prVersion, short msgType, byte data[]) {
		super(o, i);
        // Used for outgoing sends and incoming messages, and m_reason stays 0. The data array is
        // stored as given, so later changes by the caller show through.
        Debug.stAssert(i == OTM_SEND || i == OTM_RECIEVED);
		m_data = data;
        m_reqId = reqId;
        m_serviceType = serviceType;
        m_prType = prType;
		m_partyId = partyId;
		m_prVersion = prVersion;
		m_msgType = msgType;
	}

	OTMEvent(Object o, int i, Integer reqId, STId partyId, int reson) {
		// There is no id check here; denyOTM uses this constructor with OTM_DENY. Service type,
		// protocol fields and message type stay 0, and m_data stays null.
		super(o, i);
		m_reason = reson;
		m_reqId = reqId;
		m_partyId = partyId;
	}
    
    /**
     * Gets the service type of Sametime service.
     * 
     * @see CommunityService
     * @return the service type
     */
    public int getServiceType() {
        return m_serviceType;
    }
    
    /**
     * Gets the reason for a denied OTM
     * 
     * @return the reason
     * 
     */
    public int getReason() {
        // Zero for events built by the other constructor.
        return m_reason;
    }
    

    /**
     * Get the data associated with this event.
     * 
     * @return byte[]
     */
    public byte[] getData() {
        // Null for events built by the reason constructor.
        return m_data;
    }

	/**
	 * The protocol version (Not used by an application)
     * For internal use only  
	 */
	public int getPrVersion() {
		return m_prVersion;
	}


	/**
	 * The request identifier of one-time message delivery.
	 * 
	 * @return request id
	 */
	public Integer getReqId() {
		// Boxed from the int passed to sendOTM or denyOTM.
		return m_reqId;
	}

    /**
     * Get the msgType of this OTM event.
     * 
     * @return short
     */
    public short getMsgType() {
        return m_msgType;
    }
    
	/**
	 * The protocol type of one time message (Not used by an application)
	 * 
	 */
	public int getPrType() {
		return m_prType;
	}


}
