package com.pelrara.sametime.community;

import com.pelrara.sametime.core.comparch.STCompPart;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Applications use a Channel object to send and receive messages
 * to and from a remote service.
 * An incoming channel starts <i>pending</i> until it is accepted or closed.
 * <p>
 * Controlled by: Client.
 * @see ChannelListener
 * @see ChannelEvent
 */
public class Channel {
    
    
    // META instance members --------------------------------------------------
    
    // the vpbase used by the module that created this channel
    private STBase           m_vpBase;
    
    // listener list
    private Vector          m_listenerList  = new Vector();
    
    // values created at construction time
    private int             m_serviceType   = -1;
    private int             m_prType        = -1;
    private int             m_prVersion     = -1;
    private EncLevel        m_encLevel;
    private byte[]      m_createData;
    
    // values created at channel establishment time
    private STUserInstance    m_remoteInfo;
    private STId              m_toId;
    /**
     * Null means the channel is not established. open requires null, while close, accept and
     * sendMsg require a value. channelDestroyed resets it to null so the object can be opened
     * again.
     */
    private Integer         m_channelId;
    /**
     * Set true only by channelCreated and false by channelDestroyed. Its value at destruction
     * decides between channelClosed and channelOpenFailed.
     */
    private boolean         m_isOpen        = false;
    /**
     * True only for an incoming channel until accept or close.
     */
    private boolean         m_isPending     = false;
    /**
     * Becomes true once accept, close or pend has run at this end.
     */
    private boolean         m_isReceived    = false;
        
    // channel priority
    private byte            m_priority = 7;
    
    
    // META instance methods --------------------------------------------------
    
    /**
     * Gets the object ID automatically assigned to the channel
     * @return An Integer that identifies the channel.
     */
    protected Integer getChannelId() {
        return m_channelId;
    }
    
    /**
     * Adds a ChannelListener to the Channel object.
     * @param listener The listener to listen for standard channel events.
     */
    public synchronized void addChannelListener(ChannelListener listener) {
        // The vector is copied on change because event dispatch enumerates the old vector
        // unsynchronized. Listeners added during dispatch are called from the next event.
        Vector v = (Vector) m_listenerList.clone();
        v.addElement(listener);
        m_listenerList = v;
    }
    
    /**
     * Closes the channel at your end.
     * @param reason The reason code for closing the channel.
     * @param data Any binary data you wish to pass along with the close.
     */
    public synchronized void close(int reason, byte[] data) {
        Debug.stAssert(m_channelId != null);
        
        // The flags are updated before the base is asked to destroy the channel.
        m_isPending = false;
        m_isReceived = true;
        m_vpBase.destroyChannel(this, reason, data);
    }
      
    /**
     * Opens the channel by requesting its creation toward the remote side.
     */
   public synchronized void open() {
        Debug.stAssert(m_channelId == null);
        // The id is assigned before createChannel, so the base receives a channel that already has
        // one.
        m_channelId = STCompPart.getUniqueId();
        
        m_vpBase.createChannel(this, m_toId, m_serviceType, m_prType, 
            m_prVersion, m_encLevel, m_createData, 0, m_priority);
    }
    
    /**
     * Event handler for channel created events.
     * @param event A channel created event.
     */
    protected void channelCreated(ChannelEvent event) {
        // Values from the created event overwrite those requested at construction.
        m_serviceType   = event.getServiceType();
        m_prType        = event.getProtocolType();
        m_prVersion     = event.getProtocolVersion();
        m_encLevel      = event.getEncLevel();
        m_createData    = event.getData();
        m_remoteInfo    = event.getRemoteInfo();
        m_priority = event.getPriority();
        
        // Set before the listeners run, so they see isOpen as true.
        m_isOpen        = true;
        
        event.setSource(this);
        event.setChannel(this);

        Enumeration e = m_listenerList.elements();
        while (e.hasMoreElements()) {
            ((ChannelListener)e.nextElement()).channelOpened(event);
        }
    }
    
    /**
     * Determines whether the channel has been accepted, pended or closed at this end.
     * @return true if so, false otherwise.
     * @see #isPending
     */
    protected boolean isReceived() {
        return m_isReceived;
    }
    
    /**
     * Gets the encryption level of the channel.
     * @return The encryption level.
     */
    public EncLevel getEncLevel() {
        return m_encLevel;
    }
    
	/**
	 * Determines whether the channel is pending.
	 * @return true if the channel is pending.
	 * @see #isReceived
	 */
    public boolean  isPending() {
        return m_isPending;
    }
    
	/**
	 * Constructor for an outgoing channel.
	 */
    protected Channel(STBase               vpBase, 
            int                 serviceType, 
            int                 prType,
            int                 prVersion,
            EncLevel       encLevel,
            byte[]               createData, 
            STId                toId,
            byte                priority) {

        m_vpBase        = vpBase;
        
        m_serviceType   = serviceType;
        m_prType        = prType;
        m_prVersion     = prVersion;
        m_encLevel      = encLevel;
        m_createData    = createData;
        m_toId          = toId;
        m_priority      = priority;
    }

	/**
	 * Constructor for an incoming channel. The channel starts pending.
	 */
    protected Channel(STBase vpBase, ChannelEvent event) {
        // only incoming channel creation events are expected here
        Debug.stAssert(event.getId() == 0x80000002);
        m_vpBase        = vpBase;
        m_channelId     = event.getChannelId();
        m_serviceType   = event.getServiceType();
        m_prType        = event.getProtocolType();
        m_prVersion     = event.getProtocolVersion();
        m_encLevel      = event.getEncLevel();
        m_createData    = event.getData();
        m_remoteInfo    = event.getRemoteInfo();
        // The target id comes from the remote info, which must be present in the event.
        m_toId          = m_remoteInfo.getId();
        m_priority      = event.getPriority();
        // An incoming channel starts pending and not received until accept, close or pend.
        m_isPending     = true;
        m_isReceived    = false;
    }
      
    /**
     * Accepts a pending channel at your end.
     * @param encLevel The encryption level.
     * @param data Any binary data you wish to pass along with the accept.
     */
    public void accept(EncLevel encLevel, byte[] data) {
        // Priority 7 equals the default, so this overload raises nothing unless the current
        // priority is below 7.
        accept(encLevel, data, (byte) 7);
    }
     
    /**
     * Accepts a pending channel at your end with priority.
     * @param encLevel The encryption level.
     * @param data Any binary data you wish to pass along with the accept.
	 * @param priority The requested priority. It is used only if it is higher than
	 * the current priority and not above 15.
     */
    public synchronized void accept(EncLevel encLevel, byte[] data, byte priority) {
        Debug.stAssert(m_channelId != null);
		// Priority only rises, capped at 15. For example, with current 7, a request of 10 gives
		// 10, while 5 or 20 leave 7. A negative byte never raises it.
		if ((priority > m_priority) &&
		    (priority <= 15))
			m_priority = priority;

        m_isPending = false;
        m_isReceived = true;
			// m_encLevel is not updated from the encLevel passed to accept.
			m_vpBase.acceptChannel(this, 
                m_serviceType, 
                m_prType, 
                m_prVersion, 
                encLevel, 
                data, 
                m_remoteInfo, 
                m_priority);
    }

    /**
     * Gets the type of service that is associated with the channel.
     * @return The service type.
     */
    public int      getServiceType() {
        return m_serviceType;
    }
    
    /**
     * Gets the protocol version of the service that is associated with the channel.
     * @return The protocol version.
     */
    public int      getProtocolVersion() {
        return m_prVersion;
    }
     
    /**
     * Sends a message to the other side.
     * @param messageCode Message code.
     * @param messageData Byte-encoded array containing any data you wish to send.
     * @param enqueueIfGone Passed on with the message to the base.
     */
    public synchronized void sendMsg(short messageCode, byte[] messageData, boolean enqueueIfGone) {
        Debug.stAssert(m_channelId != null);
        m_vpBase.sendOnChannel(this, messageCode, messageData, enqueueIfGone);
    }

	/**
	* Gets the priority of the channel.
	*/
	public byte getPriority() {
		return m_priority;
	}
    /**
     * Event handler for a channel message event.
     * @param event A channel message event.
     */
    protected void channelSent(ChannelEvent event) {
        event.setSource(this);
        event.setChannel(this);

        // The listener snapshot is enumerated without locking, so listener changes during dispatch
        // apply from the next message.
        Enumeration e = m_listenerList.elements();
        while (e.hasMoreElements()) {
            ((ChannelListener)e.nextElement()).channelMsgReceived(event);
        }
    }
     
    /**
     * Determines whether the channel is open.
     * @return true if the channel is open.
     */
    public  boolean isOpen() {
        return m_isOpen;
    }
    
    /**
     * Gets information about the remote side of the channel.
     * @return The remote user instance.
     */
    public STUserInstance getRemoteInfo() {
        return m_remoteInfo;
    }

    /**
     * Gets the data sent when the channel was created.
     * @return The creation data.
     */
    public byte[] getCreateData() {
        return m_createData;
    }
	
    /**
     * Gets the protocol type of the service that uses this channel.
     * @return The protocol type.
     */
	public int getProtocolType() {
		return m_prType;
	}
     
    /**
     * Removes a given ChannelListener from the Channel object.
     * @param listener The listener to remove.
     */
    public synchronized void removeChannelListener( ChannelListener listener) {
        Vector v = (Vector) m_listenerList.clone();
        v.removeElement(listener);
        m_listenerList = v;
    }

    // channel destroyed event handler.
    protected void channelDestroyed(ChannelEvent event) {
        
        // if this channel had been opened then we 
        // inform the listeners that the channel has closed.
        // otherwise inform that the channel has never been opened.

        boolean wasOpen = m_isOpen;
        // Cleared before listeners run; wasOpen keeps the earlier state for choosing the callback.
        m_isOpen = false;
        
        // post the event
        event.setSource(this);
        event.setChannel(this);

        Enumeration e = m_listenerList.elements();
        while (e.hasMoreElements()) {
            ChannelListener l = (ChannelListener)e.nextElement();
            // A channel that was opened reports channelClosed. One that never opened reports
            // channelOpenFailed.
            if (wasOpen) {
                l.channelClosed(event);
            }
            else {
                l.channelOpenFailed(event);
            }
        }
        
        // clear out channelId to allow re-use of this channel object
        synchronized(this) {
            // Locked because open, close, accept and sendMsg read m_channelId while holding this
            // lock.
            m_channelId = null;
        }
    }
    
    /**
     * Marks an incoming channel as handled at your end, without accepting it yet.
     */
    public void pend() {
        // Note that this method does not call into the base.
        m_isReceived = true;
    }
}
