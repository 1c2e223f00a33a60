package com.pelrara.sametime.im;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelListener;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The <tt>Im</tt> class represents an Instant Message session used to send
 * text and data between users in the Sametime Community over a channel.
 * Messages can be sent encrypted or unencrypted.
 */
public class Im {

    // the channel over which the IM occurs 
    private final Channel m_channel;

    // keeps track of who is interested in events generated from this class
    private Vector m_listeners = new Vector();

    // for internal purposes to hear channel events
    private ChannelListener m_channelListener;
  
    // type of IM that this represents
    private int m_imType;

    // are we the accepting side of an IM
    private boolean m_sendImReceived;
  
    // the component that created this instance
    private final ImComp m_imComp;
  
    // the status of the accepting side of the IM
    private STUserStatus m_acceptingSideStatus;

    // other side of the conversation
    private STUser m_partner;
  
    // for external messages from channel layer.
    private static final int OM_VPO_TEXT = 1;
    /**
     * These two ids are the first int of every type-100 message. sendText and sendData write them,
     * and onMsgReceived switches on them.
     */
    private static final int OM_VPO_DATA = 2;
  
    /**
     * Removes the specified listener from the component.
     * @param listener the listener to be removed
     */
    public synchronized void removeImListener (ImListener listener) {
  
        // Copy-on-write: the vector is replaced, never changed in place, so an enumeration already
        // held by dispatchEvent keeps the old list. Removing a listener that is absent leaves the
        // list as it was.
        Vector new_listeners = (Vector) m_listeners.clone();
        new_listeners.removeElement(listener);
        m_listeners = new_listeners;
    }

    /**
     * Close the IM.
     * @param reason the reason to close the IM.
     */
    public void close(int reason) {
        
        // Closing an IM that is already closed does nothing, so close may be called more than
        // once.
        if (m_channel.isOpen()) {
            m_channel.close(reason, null);
        }
    }

    /**
     * Opens the IM.
     */
    public void open() {
        
        // Opening an IM that is already open does nothing.
        if (! m_channel.isOpen())
            m_channel.open();
    }

    /**
     * Returns the encryption level of this Im instance.
     */
    public EncLevel getEncLevel() {
        return m_channel.getEncLevel();
    }

    /**
     * Constructor which creates a new Im object for
     * a new Im instance over the given channel.
     * 
     * @param channel The channel over which to open/receive IMs
     * @param imType The type of the Instant Message
     * @param sendChannelCreated whether to notify the component of a
     *                           received IM once the channel opens
     * @param imComp The component that created this instance, used
     *               for firing events back to the listeners.
     * @param partner the other side to send IMs to
     */
    Im (
        Channel channel, 
        int imType, 
        boolean sendChannelCreated,
        ImComp imComp, 
        STUser partner) {
                  
        m_channel = channel;
        m_imType  = imType;
        m_sendImReceived = sendChannelCreated;
        m_imComp = imComp;
        m_partner = partner;

        // Forwards every channel callback to this Im. It is hooked in the constructor, so channel
        // events reach this object from its creation on.
        m_channelListener = 
           new ChannelListener() {
              public void channelOpened(ChannelEvent event)     
              { 
                  Im.this.channelOpened(event); 
              }
              public void channelClosed(ChannelEvent event) 
              { 
                  Im.this.channelClosed(event); 
              }
              public void channelOpenFailed (ChannelEvent event)
              {
                  Im.this.channelOpenFailed(event);
              }
              public void channelMsgReceived (ChannelEvent event)
              {
                  Im.this.onMsgReceived(event);
              }
        };        
        
        // hook the listener
        m_channel.addChannelListener(m_channelListener);  
    } 

    /**
     * Determines if this IM is open.
     */
    public boolean isOpen() {
      return m_channel.isOpen();
    }

    /**
     * Fires an im event to the currently registered listeners
     * @param event the event to send 
     */
    private void dispatchEvent (ImEvent event)
    {    
        ImListener l;

        // Walks the listener vector as it stood when the loop began, so a listener added or
        // removed during dispatch takes effect from the next event. IM_RECEIVED and unknown ids
        // reach no listener here; IM_RECEIVED goes through ImComp.notifyImReceived.
        for (Enumeration e = m_listeners.elements(); e.hasMoreElements();) {
           
           l = (ImListener)e.nextElement(); 
           
           switch (event.getId())
           {
              case ImEvent.IM_OPENED:
                 l.imOpened(event);
                 break;
                 
              case ImEvent.IM_OPEN_FAILED:
                 l.openImFailed(event);
                 break;
              
              case ImEvent.IM_CLOSED:
                 l.imClosed(event);
                 break;
                 
              case ImEvent.IM_TEXT_RECEIVED:
                 l.textReceived(event);
                 break;
                 
              case ImEvent.IM_DATA_RECEIVED:
                 l.dataReceived(event);
                 break;
           }
        } 
    }
    
    /**
     * Adds the specified listener to the list.
     * @param listener the listener to be added.
     */
    public synchronized void addImListener (ImListener listener) {
        
        Vector new_listeners = (Vector) m_listeners.clone();
        new_listeners.addElement(listener);
        m_listeners = new_listeners;
    }

    /**
     * Sends an Instant Message data packet.
     * @param encrypted data should be encrypted
     * @param dataType type of data being sent
     * @param dataSubType sub type of data being sent
     * @param data the byte array to send
     */
    public void sendData (
       boolean encrypted, int dataType, int dataSubType, byte[] data) {

        // Returns without sending or reporting when the channel is not open, and nothing is queued
        // for later.
        if (! m_channel.isOpen()) {
            return; // error condition.
        }

        /*
         * pack the data into the output stream
         */
        NdrOutputStream outstm = new NdrOutputStream();
        try {
            
            // pack the vpo target 
            outstm.writeInt(OM_VPO_DATA);
            
            outstm.writeInt(dataType);
            outstm.writeInt(dataSubType);

            // write object packet
            if (data != null) {
                // A null payload is sent as length 0, so the receiver gets an empty array, not
                // null.
                outstm.writeInt(data.length);
                outstm.write(data);
            } else {
                outstm.writeInt(0);
            }

            // Type 100 is the only message type onMsgReceived handles; other types are dropped on
            // receipt.
            m_channel.sendMsg(
                (short) 100, 
                outstm.toByteArray(), 
                encrypted);
        }
        catch (IOException e) {
            // Write failures are only logged, and the caller is not told the message was lost.
            Debug.println (this + ": Failed on sendData" + e.getMessage());
            e.printStackTrace();
        }
    }
  
    /**
     *  Called from the channel listener interface when the channel
     *  backing this instance of an IM opens to someone else.
     * 
     * @param event the channel event used to config the IM
     */
    void channelOpened (ChannelEvent event) {
            
        /** 
         *  Get the channel that caused this event
         */
        Channel channel = event.getChannel();
            
        // get and structure the status data for the accepting side.      
        try {

            // Expects three ints, then a short, an int and a UTF string, the order
            // ImComp.channelReceived writes its accept data. A shorter buffer ends in IOException,
            // and no event fires.
            DataInputStream instm = new NdrInputStream(channel.getCreateData());        
            
            // packet type
            instm.readInt();
            // im type
            instm.readInt();
            // data type
            instm.readInt();  
            
            short statusType      = instm.readShort();
            int   statusServiceId = instm.readInt();
            String statusDescription = instm.readUTF();

            m_acceptingSideStatus = 
               new STUserStatus(
                  statusType, 
                  statusServiceId, 
                  statusDescription);     

            // Accepting side: the first open is reported to the component's service listeners as a
            // received IM, not to this Im's listeners. The flag is then cleared so any later open
            // fires IM_OPENED.
            if (m_sendImReceived) {

                m_imComp.notifyImReceived(this);

                m_sendImReceived = false;
            }
            
            else {
                dispatchEvent(new ImEvent(this, ImEvent.IM_OPENED));
            }
        }
        
        catch (IOException e) {

            Debug.println (this + " Failed on channelCreated"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Callback for channel closed events.
     * 
     * @param event the channel closed event as given by the ChannelListener
     */
    void channelClosed (ChannelEvent event) {
        // Reason and data come straight from the channel event, so listeners see the channel's own
        // close code.
        dispatchEvent(
            new ImEvent(this, ImEvent.IM_CLOSED, 
                event.getReason(), event.getData()));
    }
    
    /**
     * Gets the details of the partner in this Instant Message.
     */
    public STUserInstance getPartnerDetails() {
        return m_channel.getRemoteInfo();
    }
    
    /**
     * Callback for when we receive channel messages on this IM instance
     * @param event the channel message event
     */
    void onMsgReceived (ChannelEvent event) {

        // Only messages of type 100, as written by sendText and sendData, are handled.
        if (event.getMessageType() != 100) 
            return;
        
        DataInputStream instm = null;
        
        try {

            instm = new NdrInputStream(event.getData());   
                            
            // Unknown target ids fall through the switch and are dropped without an event.
            int targetId = instm.readInt();
            
            // dispatch it to the targetId'ed object
            switch (targetId) {
    
            // dispatch to text handler
            case OM_VPO_TEXT:
            {
                String text = instm.readUTF();
                ImEvent msg_event = 
                    new ImEvent(this, ImEvent.IM_TEXT_RECEIVED, 
                        event.isEncrypted(), text);
                dispatchEvent(msg_event);
                break;
            }
            
            case OM_VPO_DATA:
            {
                // extract
                int dataType = instm.readInt();
                int dataSubType = instm.readInt();
                
                // object info
                int len = instm.readInt();
                // Guards the allocation below. A negative length would throw
                // NegativeArraySizeException, and a length above the bytes left, e.g. 10 with 6
                // remaining, cannot be filled. Either case is logged, and no event fires.
                if (len < 0 || len > instm.available()) {
                    throw new IOException("Invalid data length: " + len);
                }
                
                // object data
                byte[] objData = new byte[len];
                
                // With len 0, read returns 0, not -1, so an empty payload arrives as an empty
                // array.
                if (instm.read(objData) == -1) {
                    objData = null;
                }
                
                // fire it off.
                ImEvent msg_event = 
                    new ImEvent(this, ImEvent.IM_DATA_RECEIVED, event.isEncrypted(),
                        dataType, dataSubType, objData);
                 
                dispatchEvent(msg_event);
            }
            } // switch
        } // try
      
        catch (IOException e) { 

            // Malformed messages are only logged, and listeners get no event for them.
            Debug.println (this + ": Failed on channelSent" + e.getMessage());
            e.printStackTrace();
        }        
    }

    /**
     * Returns the other side of this IM.
     * @return Returns the other end of an IM.
     */
    public STUser getPartner() {
        return m_partner;
    }

    /**
     * Returns the accepting-side status.
     * @return the accepting side's status.
     */
    public STUserStatus getAcceptingSideStatus() {
        return m_acceptingSideStatus;
    }

    /**
     * Returns the type of the instant message.
     * @return instant message type.
     */
    public int getType() {
        return m_imType;
    }

    /**
     * callback from the channel that we couldn't open this IM.
     * @param event the channel open failed event.
     */
    void channelOpenFailed(ChannelEvent event) {
        dispatchEvent(
            new ImEvent(this, ImEvent.IM_OPEN_FAILED, 
                event.getReason(), event.getData()));      
    }
    
    /**
     * Sends text to the partner of this Instant Message.
     *
     * @param encrypted whether the text should be encrypted.
     * @param text the text to send over the Instant Message
     */
    public void sendText (
        boolean encrypted, String text) {
                
        // Same as sendData: a closed channel means the text is silently not sent.
        if (! m_channel.isOpen()) {
            return; // error condition.
        }

        // send the text on the channel in the format of a write
        NdrOutputStream outstm = new NdrOutputStream();
        
        try {
            outstm.writeInt(OM_VPO_TEXT);
            // Text must not be null: writeUTF then throws NullPointerException, which this catch
            // does not handle.
            outstm.writeUTF(text);

            m_channel.sendMsg(
                (short) 100, 
                outstm.toByteArray(), 
                encrypted);
        } 
        catch (IOException e) {
            Debug.println (this + ": Failed on sendText" + e.getMessage());   
            e.printStackTrace();
        }
    }    
}
