package com.pelrara.sametime.im;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.community.ChannelServiceListener;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.Login;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.types.STId;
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
 * ImComp is a Component instance that allows a class to
 * communicate with other users in the Sametime Community using
 * an Instant Messaging Session.
 */
public class ImComp extends STComp implements InstantMessagingService {

    // Listeners on this Component
    private Vector m_listeners = new Vector();

    // Service for opening channels and channel listener
    private ChannelService m_channelService;
    private ChannelServiceListener     m_chServiceListener;

    // Used to get the state of the login
    private CommunityService m_comm;

    // Vector of special IM types that we can support.
    private Vector m_supportedImTypes = new Vector();

    /*
     * Data types packed into the channel create data
     */
    private static final int OM_DATA_TYPE_INFO   = 0x01;
    private static final int OM_DATA_TYPE_STATUS = 0x02;

    /**
     * Adds the specified listener to the list.
     * @param listener the new listener to be added.
     */
    public synchronized void addImServiceListener (ImServiceListener listener)
    {
        // Copy-on-write, as in Im: notifyImReceived enumerates a snapshot, so listener changes
        // never disturb a dispatch in progress.
        Vector new_listeners = (Vector) m_listeners.clone();
        new_listeners.addElement(listener);
        m_listeners = new_listeners;
    }

    /**
     * Stops the component.
     */
    protected void stop() {
     
        Debug.println (this +" Stopped");
    }

    /**
     * Constructor for this component requires a valid <tt>STSession</tt>
     * for association with the core framework.
     * @param session
     * @throws DuplicateObjectException
     */
    public ImComp(STSession session) throws DuplicateObjectException
    {
        // input the session to manage callbacks for requests for the service
        super(COMP_NAME, session);

        // Register the <tt>InstantMessagingService</tt> with the session.
        session.registerComponent(getName(), this);

        // Create a listener for new channels created on the session
        m_chServiceListener =
           new ChannelServiceListener() {
              public void channelReceived(ChannelEvent event)
              {
                  ImComp.this.channelReceived(event);
              }
           };

        // get and hook onto the channel service for listeners
        m_channelService = (ChannelService) 
                              session.getCompApi("com.pelrara.sametime.community.STBase");

        // The channel service may not be loaded yet. componentLoaded hooks it later, and its null
        // check keeps the listener from being added twice.
        if (m_channelService != null)
           m_channelService.addChannelServiceListener(m_chServiceListener);

        // get the community service, used for the login status
        m_comm = (CommunityService) 
                    session.getCompApi("com.pelrara.sametime.community.STBase");
    }

    /**
     *  Sees if the imType is set to be supported.
     *  @return true iff the imType is set to be supported, false otherwise.
     */
    private boolean isTypeSupported (int imType) {
        Integer imTypeInt = new Integer(imType);
        return m_supportedImTypes.contains(imTypeInt);
    }

    /**
     * Internal method to notify of a new IM arriving.
     */
    void notifyImReceived(Im im) {

        // create the event and notify listeners.
        Enumeration     eList = ((Vector)m_listeners.clone()).elements();

        ImServiceListener l;
        // The new Im is both source and getIm of the event, so service listeners reach the IM
        // through it.
        ImEvent           event = new ImEvent(im, ImEvent.IM_RECEIVED);

        while (eList.hasMoreElements()) {
            l = (ImServiceListener) eList.nextElement();

            l.imReceived(event);
        }
    }
    
    /**
     * Creates a regular IM
     * 
     * @param receiver the partner with whom you want to chat.
     * @param encLevel the encryption level of the communication.
     * @param imType the type of the IM
     * @return the instant messaging object.
     */
    public Im createIm(STUser receiver, EncLevel encLevel, int imType) {
        // Opens on the receiver's user id, never its login id.
        return createIm(receiver, encLevel, imType, false);
    } 
    
    /**
     * Creates an IM to the given user or user instance.
     *
     * @param receiver either a user or user instance
     * @param encLevel the encryption level of this IM
     * @param imType the type of the IM
     * @param openOnUserId opens up the <tt>Im</tt> using the login ID
     *                     of the receiver when it is a user instance
     *                     that has one.
     * @return an <tt>Im</tt> object given the parameters to this method,
     *         or null if the create data could not be written
     */
    public Im createIm(STUser receiver, EncLevel encLevel, int imType, 
                       boolean openOnUserId) {

        // The login id is used only when requested and present; otherwise the user id is used,
        // even for a user instance.
        STId communityId = receiver.getId(); // user id by default

        if (openOnUserId &&
            (receiver instanceof STUserInstance) &&
             ((STUserInstance)receiver).getLoginId() != null) {
      
            communityId = ((STUserInstance)receiver).getLoginId();
        }
        
        Im im = null;

        /*
         * The create data of the channel is:
         * 
         *    OM_DATA_TYPE_INFO 
         *    the IM type
         */        
        NdrOutputStream outstm = new NdrOutputStream();

        // If packing the create data fails, no channel is created and null is returned, so callers
        // must handle null.
        try 
        {
           outstm.writeInt(OM_DATA_TYPE_INFO);
           outstm.writeInt(imType);

           // service type, protocol type and protocol version of an IM channel
           Channel channel = m_channelService.createChannel(
              SvcTypes.ST_SVC_TYPE_OM, 
              SvcTypes.ST_PROT_TYPE_OM,
              SvcTypes.ST_PROT_VERSION_OM, 
              encLevel, 
              outstm.toByteArray(), 
              communityId);

           // make a management class for the new channel and return it,
           // passing in false as this side initiated the IM.
           im = new Im(channel, imType, false, this, receiver);
        }
        catch (IOException e)
        {
           Debug.println (
              this + ": Failed on createMessage" + e.getMessage());
           e.printStackTrace();
        }

        return im;
    }


    /**
     * Unregister an IM type so it is no longer received.
     * 
     * @param imType the type to remove from the ImComps list
     */
    public int unregisterImType(int imType) {
        
        // Locks the vector so removal never interleaves with registerImType's check-and-add.
        // Returns 0 on success; otherwise it returns the same code channelReceived uses when
        // closing an unregistered type.
        synchronized (m_supportedImTypes) {
            
            // remove from the list.
            if (m_supportedImTypes.removeElement(new Integer(imType))) {
                return 0;
            }
            
            else {
                return STError.ST_IM_TYPE_NOT_REGISTERED;
            }
        }
    }
    
    /**
     * Called when the component is started.
     */
    protected void start() {
        Debug.println (this +" Started");
    }
    
    /**
     * Register the IM type that you choose to receive.
     * 
     * @param imType the type to attempt to register to the ImComp
     */
    public int registerImType(int imType) {
        
        // Check and add run under one lock, so a type is never listed twice. A duplicate returns a
        // nonzero code and leaves the list unchanged.
        synchronized (m_supportedImTypes) {
            
            // see if this has already been registered (bad)
            if (m_supportedImTypes.contains(new Integer(imType))) {
                return STError.ST_IM_TYPE_ALREADY_REGISTERED;
            }
            
            // now add on to our list of supported types
            else {
               m_supportedImTypes.addElement(new Integer(imType));
               return 0;
            }
        }        
    }

    /**
     * Removes the specified listener from the component.
     * @param listener the listener to be removed.
     */
    public synchronized void removeImServiceListener (ImServiceListener listener) {

        Vector new_listeners = (Vector) m_listeners.clone();
        new_listeners.removeElement(listener);
        m_listeners = new_listeners;
    }

    /**
     * Callback used to get other components for use by this
     * <tt>ImComp</tt>
     *
     * @param api the loaded component
     */
    protected void componentLoaded(STCompApi api) {
        
        // The null checks keep the first service found, so a later component of the same kind is
        // ignored and the listener is hooked only once.
        if (m_channelService == null && api instanceof ChannelService) {
            m_channelService = (ChannelService) api;
            m_channelService.addChannelServiceListener(m_chServiceListener);
        }

        if (m_comm == null && api instanceof CommunityService) {
            m_comm = (CommunityService) api;
        }
    }

    /** 
     * Accepts an incoming IM channel if its type is supported
     * and our current status allows it.
     * 
     * @param event the channel received event.
     */
    void channelReceived(ChannelEvent event) {
    
        // Channels of another service or protocol type, or arriving while there is no login or
        // status, are returned from without accept or close.
        Channel channel = event.getChannel();

        // should be the IM service type
        if (channel.getServiceType() != SvcTypes.ST_SVC_TYPE_OM)
        {
            return;
        }

        // make sure the protocol type is right
        int protocolType = channel.getProtocolType();
        // Accepts the protocol type createIm passes as well as one other.
        if (protocolType != SvcTypes.ST_PROT_TYPE_OM &&
            protocolType != SvcTypes.ST_PROT_TYPE_ADHOC)
        {
            return;
        }

        Login login = m_comm.getLogin();

        if (login == null)
           return;

        // make sure we have a user status
        STUserStatus myStatus = null;

        if ((myStatus = login.getMyStatus()) == null)
        {
            return;
        }

        // get and unpack the definition of the channel being created
        short statusType    = -1;
        int imType          = -1;

        try
        {
            // Only the first two ints of the initiator's create data are read: the data type,
            // which is skipped, and the IM type.
            DataInputStream instm =
               new NdrInputStream(channel.getCreateData());

            // skip the data type
            instm.readInt();

            // get the im type
            imType = instm.readInt();
            statusType = myStatus.getStatusType();

            // Do we support this IM type.
            if (isTypeSupported(imType) == false)
            {
               // Unregistered types are refused with the same code unregisterImType returns for an
               // unknown type.
               channel.close(STError.ST_IM_TYPE_NOT_REGISTERED, null);
               return;
            }

            // a normal IM is refused in this status
            if (imType == 1 &&
                myStatus.isStatus(STUserStatus.ST_USER_STATUS_DND) == true)
            {
               // Only type 1 is refused while the status is DND; other registered types are
               // still accepted.
               channel.close(
                  STError.ST_USER_DO_NOT_DISTURB, null);
               return;
            }

            // accept the channel
            NdrOutputStream outstm = new NdrOutputStream();

            // pack the sub type and status info
            outstm.writeInt (OM_DATA_TYPE_INFO);
            outstm.writeInt (imType);

            // pack the status
            outstm.writeInt (OM_DATA_TYPE_STATUS);
            // Im.channelOpened reads this back with readShort, which matches the two bytes
            // writeChar writes. The 0 that follows fills the status service id.
            outstm.writeChar(statusType);
            outstm.writeInt (0);
            outstm.writeUTF(myStatus.getStatusDescription());

            // The channel is accepted at the encryption level it arrived with.
            channel.accept (channel.getEncLevel(), outstm.toByteArray());

            // the new Im notifies the listeners once its channel opens
            new Im(
                channel, imType, 
                true, this, channel.getRemoteInfo());
         
        }
        catch (IOException e)
        {
            Debug.println (
               this + "Failed on channelAccepted" + e.getMessage());
            e.printStackTrace();
        }
    }
    
}
