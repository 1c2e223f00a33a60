/*
 * Acts as the client side of place administration and of a places directory, built on channels to
 * the place service. It listens for logins and for service changes. When the place service is
 * sensed, it opens an admin channel and, if a directory was requested, a places-to-go channel.
 * Requests arrive as events through processSTEvent, are routed by event class and id to send
 * methods, and are written as NDR fields with a message type onto the admin channel. Replies come
 * back through channelMsgReceived, are parsed by the same type, and go out as success or failure
 * events through sendEvent. Directory messages keep a PlaceInfo cache that snapshots are built
 * from.
 */
package com.pelrara.sametime.placessa;

import com.pelrara.sametime.community.Channel;
import com.pelrara.sametime.community.ChannelEvent;
import com.pelrara.sametime.community.ChannelListener;
import com.pelrara.sametime.community.ChannelService;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.LoginListener;
import com.pelrara.sametime.community.ServiceEvent;
import com.pelrara.sametime.community.ServiceListener;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STCompImpl;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.constants.SvcTypes;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The same instance is the listener for both channels and tells them apart by comparing the
 * event's channel with the two stored fields.
 */
class PlacesAdminImpl extends STCompImpl implements ChannelListener, ServiceListener, LoginListener
{
    /**
     * Source of the admin and places-to-go channels; it is found in the constructor or filled in
     * later by componentLoaded.
     */
    private ChannelService   m_cnlService;
    /**
     * Used by every public send method; stays null until serviceAvailable runs for the place
     * service, so requests need the service to have been sensed first. Each availability event
     * replaces it with a new channel.
     */
    private Channel          m_adminChannel;
    /**
     * Null until startPTG or serviceAvailable creates it, and set back to null by
     * destroyPTGChannel.
     */
    private Channel          m_ptgChannel;
    private CommunityService m_commService;
    /**
     * True from the admin channel opening until it fails to open, closes with ST_SERVICE_NONAVAIL,
     * or the user logs out.
     */
    private boolean          m_serviceUp;

    /**
     * PlaceInfo objects from the places-to-go channel, keyed by place name and type; emptied when
     * the directory is stopped.
     */
    private Hashtable        m_placesToGo;
    /**
     * Set by startPTG and cleared by a STOP event; serviceAvailable reads it to decide whether to
     * reopen the places-to-go channel.
     */
    private boolean          m_ptgRequested;



    /**
     * Both service fields are cast from the same component lookup. If that component is not loaded
     * yet, both stay null and componentLoaded fills them in later.
     */
    public PlacesAdminImpl(STSession session) throws DuplicateObjectException
    {
        super("com.pelrara.sametime.placessa.PlacesAdminComp", session);
        m_placesToGo = new Hashtable();
        m_ptgRequested = false;
        m_serviceUp = false;
        m_cnlService = (ChannelService) session.getCompApi("com.pelrara.sametime.community.STBase");
        m_commService = (CommunityService) session.getCompApi("com.pelrara.sametime.community.STBase");

        // Listeners are registered here only when the lookup succeeded; otherwise componentLoaded
        // registers them.
        if ( m_commService != null ) {
            m_commService.addServiceListener( this );
            m_commService.addLoginListener( this );
            // Sensing the service now covers a component created after login, which would
            // otherwise wait for the next loggedIn. The sense leads to serviceAvailable and then
            // createAdminChannel.
            if ( m_commService.isLoggedIn() )
                m_commService.senseService(SvcTypes.ST_SVC_TYPE_PLACE);
        }
    }


    /** ChannelListener related methods
     */
    public void channelOpened( ChannelEvent e )
    {
        // Only the admin channel drives service state; an open event for the places-to-go channel
        // is ignored here.
        if ( !e.getChannel().equals(m_adminChannel) )
            return;

        m_serviceUp = true;
        // Listeners learn from this event that the admin channel is open and requests can be sent.
        sendEvent( new PlacesAdminEvent( this, PlacesAdminEvent.SERVICE_AVAILABLE ) );
    }


    public void channelOpenFailed( ChannelEvent e )
    {
        // The places-to-go channel failing to open does not change service state.
        if ( !e.getChannel().equals(m_adminChannel) )
            return;

        m_serviceUp = false;
        // Unlike channelClosed, this reports unavailability even if the service was never marked
        // up.
        sendEvent( new PlacesAdminEvent( this, PlacesAdminEvent.SERVICE_UNAVAILABLE ) );
    }


    public void channelClosed(ChannelEvent e)
    {
        // Closes of the places-to-go channel are not handled here.
        if(! e.getChannel().equals(m_adminChannel)) return;

        // Only a close with reason ST_SERVICE_NONAVAIL while the service is up gets reported.
        // Other reasons leave the flag alone, and the m_serviceUp check keeps a repeated close
        // from sending a second event.
        if(e.getReason() == STError.ST_SERVICE_NONAVAIL && m_serviceUp){
            m_serviceUp = false;
            sendEvent(new PlacesAdminEvent(this, PlacesAdminEvent.SERVICE_UNAVAILABLE));
            // Sensing again means serviceAvailable builds a new admin channel when the service
            // returns.
            m_commService.senseService(SvcTypes.ST_SVC_TYPE_PLACE);
        }

    }

    public void channelMsgReceived(ChannelEvent event)
    {
        // Messages from any channel other than the two stored ones are dropped.
        Channel c = event.getChannel();
        if(c.equals(m_adminChannel)){
            adminMsgReceived(event.getMessageType(), event.getData());
        }else if(c.equals(m_ptgChannel)){
            ptgMsgReceived(event.getMessageType(), event.getData());
        }
    }



    /**
     * STCompImpl interface implementation
     */

    public void stop()
    {
        // Only the listener registrations are removed; the channel fields and the cache are left
        // unchanged.
        Debug.println(""+this+": Stop Called.");
        if (m_commService != null) {
        	m_commService.removeServiceListener(this);
        	m_commService.removeLoginListener(this);
        }
    }


    public void start()
    {
        Debug.println(""+this+": Start Called.");
        // By now the channel service should have been found, either in the constructor or through
        // componentLoaded.
        Debug.stAssert(m_cnlService != null);
    }

    /**
     * Each service field is taken only while it is still null, so the listeners are not registered
     * twice when the constructor already found the component.
     */
    public void componentLoaded(STCompApi compApi){
        if(m_cnlService == null && compApi instanceof ChannelService)
            m_cnlService = (ChannelService)compApi;

        if(m_commService == null && compApi instanceof CommunityService){
            m_commService = (CommunityService)compApi;
            m_commService.addServiceListener(this);
            m_commService.addLoginListener(this);
            // Skips sensing when the admin channel is already open.
            if(! m_serviceUp && m_commService.isLoggedIn())
                m_commService.senseService(SvcTypes.ST_SVC_TYPE_PLACE);
        }
    }

    /**
     * ServiceListener interface implementation
     */

    public void serviceAvailable(ServiceEvent e)
    {
        // Availability of other service types is ignored.
        if( e.getServiceType() != SvcTypes.ST_SVC_TYPE_PLACE )
            return;
        // A new admin channel is created for every availability event. channelOpened then sends
        // SERVICE_AVAILABLE.
        createAdminChannel();
        // Reopens the places-to-go channel whenever startPTG was called and no stop request
        // followed it, unless it is still open (another component sensed the same service).
        if ( m_ptgRequested && (m_ptgChannel == null || !m_ptgChannel.isOpen()) )
            createPTGChannel();
    }

    /**
     * LoginListener interface implementation
     */

    public void loggedIn(LoginEvent e)
    {
        // Every login leads to a sense, then to serviceAvailable, and so to a new admin channel.
        m_commService.senseService(SvcTypes.ST_SVC_TYPE_PLACE);
    }


    public void loggedOut(LoginEvent e)
    {
        // Only the flag is reset here. The next login senses again and rebuilds the admin channel,
        // and also the places-to-go channel if it is still requested.
        m_serviceUp = false;
    }


    /**
     * Creates the admin channel after the places service is up
     */
    private void createAdminChannel()
    {
        m_adminChannel = m_cnlService.createChannel(SvcTypes.ST_SVC_TYPE_PLACE, SvcTypes.ST_PROT_TYPE_PLACE_ADMIN,
                                                    SvcTypes.ST_PROT_VERSION_PLC_ADMIN, EncLevel.ENC_LEVEL_DONT_CARE,
                                                    null, null);
        // The listener is attached before open, so the result of the open reaches channelOpened or
        // channelOpenFailed.
        m_adminChannel.addChannelListener(this);
        m_adminChannel.open();
    }



    /**
     * Creates the Places To Go channel
     */
    private void createPTGChannel(){

        m_ptgChannel = m_cnlService.createChannel(SvcTypes.ST_SVC_TYPE_PLACE, SvcTypes.ST_PROT_TYPE_PTG,
                                                  SvcTypes.ST_PROT_VERSION_PTG, EncLevel.ENC_LEVEL_DONT_CARE,
                                                  null, null);
        // Messages on this channel reach ptgMsgReceived through channelMsgReceived.
        m_ptgChannel.addChannelListener(this);
        m_ptgChannel.open();
    }



    /**
     * Reflects only the admin channel, not the places-to-go channel.
     */
    public boolean isServiceUp(){
        return m_serviceUp;
    }


    /**
     * Process an incoming Admin message
     */
    protected void adminMsgReceived(short type, byte[] data)
    {
        // Each reply's message type equals the type used by the matching send method. For example,
        // addSections sends type 5 and its reply goes to handleAddSections. Type 10 and any type
        // not listed are ignored.
        NdrInputStream s = new NdrInputStream(data);

        switch(type){
          case 1:
            handlePlaceAdded(s);
            break;
          case 2:
            handlePlaceRemoved(s);
            break;
          case 3:
            handleAddAllowedUsers(s);
            break;
          case 4:
            handleRemoveAllowedUsers(s);
            break;
          case 5:
            handleAddSections(s);
            break;
          case 6:
            handleSetCapacity(s);
            break;
          case 7:
            handleDefaultSections(s);
            break;
          case 8:
            handleAddActivity(s);
            break;
          case 9:
            handleRemoveActivity(s);
            break;
          case 11:
            handleDefaultActivity(s);
            break;
          default:
            break;
        }
    }


    /**
     * Sends a create persistent place message to the server
     * The server will return a confirmation/failure message
     */
    public void createPersistentPlace(String placeName, String org, String displayName, int type, String password,
                                      EncLevel encLevel)
    {
        // Wire order is place name, display name, password, type, the encryption level, a short of
        // 0, then organization. This differs from the parameter order.
        NdrOutputStream s = new NdrOutputStream();

        try{
            s.writeUTF(placeName);
            s.writeUTF(displayName);
            s.writeUTF(password);
            s.writeInt(type);
            encLevel.dump(s);
            s.writeShort(0);
            s.writeUTF(org);
        }catch(IOException e){
            // A serialization error only prints the trace. Nothing is sent and no failure event is
            // raised, so the caller hears nothing back.
            e.printStackTrace();
            return;
        }

        // The reply to message type 1 is dispatched to handlePlaceAdded.
        m_adminChannel.sendMsg((short) 1, s.toByteArray(), false);
    }

    /**
     * The reply holds name and status code, then optionally type and organization. When those are
     * absent they stay -1 and the empty string, so a reply with only a name and a code gives an
     * event with type -1 and org "".
     */
    private void handlePlaceAdded(NdrInputStream s)
    {
        String name;
        int errCode;
        int type = -1;
        String org = "";
        PlacesServerEvent retEvent;
        try{
            name = s.readUTF();
            errCode = s.readInt();
            // Bytes remaining decide whether each optional trailing field is present.
            if(s.available() != 0)
                type = s.readInt();
            if(s.available() != 0)
                org = s.readUTF();
        }catch(IOException e){
            e.printStackTrace();
            return;
        }

        // VpkFailed judges the code. On failure the code is carried in the event so listeners can
        // see it.
        if(STError.VpkFailed(errCode))
            retEvent = new PlacesAdminEvent(this, PlacesAdminEvent.CREATE_PLACE_FAILED, name, type, org, errCode);
        else
            retEvent = new PlacesAdminEvent(this, PlacesAdminEvent.PLACE_CREATED, name, type, org);

        sendEvent(retEvent);
    }


    /**
     * Sends a destroy persistent place message to the server
     * The server will return a confirmation/failure message
     */
    public void destroyPlace(String name, String org, int type)
    {
        // Wire order is name, type, organization, while the parameters come in the order name,
        // organization, type.
        NdrOutputStream s = new NdrOutputStream();

        try{
            s.writeUTF(name);
            s.writeInt(type);
            s.writeUTF(org);
        }catch(IOException e){
            e.printStackTrace();
            return;
        }

        // The reply to message type 2 is dispatched to handlePlaceRemoved.
        m_adminChannel.sendMsg((short) 2, s.toByteArray(), false);
    }


    /**
     * Reads the same layout as handlePlaceAdded, with the same defaults for the optional type and
     * organization.
     */
    private void handlePlaceRemoved(NdrInputStream s)
    {
        int errCode;
        PlacesAdminEvent retEvent;
        String name;
        int type = -1;
        String org = "";
        try{
            name = s.readUTF();
            errCode = s.readInt();
            if(s.available() != 0)
                type = s.readInt();
            if(s.available() != 0)
                org = s.readUTF();
        }catch(IOException e){
            e.printStackTrace();
            return;
        }

        if(STError.VpkFailed(errCode))
            retEvent = new PlacesAdminEvent(this, PlacesAdminEvent.DESTROY_PLACE_FAILED, name, type, org, errCode);
        else
            retEvent = new PlacesAdminEvent(this, PlacesAdminEvent.PLACE_DESTROYED, name, type, org);
        sendEvent(retEvent);
    }


    /**
     * Sends an add users to place message to the server
     * The server will return a confirmation/failure message
     */
    public void addAllowedUsers(String name, int type,String org, Integer sectionID, STUser[] users)
    {
        // Wire order is name, type, section id, user count, each user's id as dumped by the id
        // object, then organization. A section id of 0, as processPlaceEvent passes, addresses the
        // place itself. The users array and sectionID must be non-null because their length and
        // value are read.
        NdrOutputStream s = new NdrOutputStream();

        try{
            s.writeUTF(name);
            s.writeInt(type);
            s.writeInt(sectionID.intValue());
            // The count goes before the ids so the receiver knows how many follow; an empty array
            // sends a count of 0 and no ids.
            s.writeInt(users.length);
            for(int i=0; i<users.length; i++){
                users[i].getId().dump(s);
            }
            s.writeUTF(org);
        }catch(IOException e){
            e.printStackTrace();
            return;
        }

        m_adminChannel.sendMsg((short) 3, s.toByteArray(), false);
    }


    /**
     * This reply layout puts the section id between name and status code, and the optional type
     * and organization come after. The section id picks the event class, matching how the request
     * was addressed.
     */
    private void handleAddAllowedUsers(NdrInputStream s)
    {
        int errCode;
        PlacesServerEvent retEvent;
        String name;
        Integer sectionID;
        String org;
        int type;
        try{
            name = s.readUTF();
            sectionID = new Integer(s.readInt());
            errCode = s.readInt();
            type = -1;
            org = "";
            if(s.available() != 0)
                type = s.readInt();
            if(s.available() != 0)
                org = s.readUTF();
        }catch(IOException e){
            e.printStackTrace();
            return;
        }
        if(STError.VpkFailed(errCode)){
            // For example, a failed reply for section 0 gives PlaceEvent.ADD_ALLOWED_USERS_FAILED,
            // while one for section 2 gives a SectionEvent carrying id 2.
            if(sectionID.intValue() == 0)
                retEvent = new PlaceEvent(this, PlaceEvent.ADD_ALLOWED_USERS_FAILED, name, type, org, errCode);
            else
                retEvent =  new SectionEvent(this, SectionEvent.ADD_ALLOWED_USERS_FAILED, name, type, org, sectionID, errCode);
        }else
            if(sectionID.intValue() == 0)
                retEvent = new PlaceEvent(this, PlaceEvent.ALLOWED_USERS_ADDED, name, type, org);
            else
                retEvent = new SectionEvent(this, SectionEvent.ALLOWED_USERS_ADDED, name, type, org, sectionID);
        sendEvent(retEvent);
    }


    /**
     * Sends an remove users from place message to the server
     * The server will return a confirmation/failure message
     */
    public void removeAllowedUsers(String name, int type, String org, Integer sectionID, STUser[] users)
    {
        // Same layout as addAllowedUsers, sent as message type 4.
        NdrOutputStream s = new NdrOutputStream();

        try{
            s.writeUTF(name);
            s.writeInt(type);
            s.writeInt(sectionID.intValue());
            s.writeInt(users.length);
            for(int i=0; i<users.length; i++){
                users[i].getId().dump(s);
            }
            s.writeUTF(org);
        }catch(IOException e){
            e.printStackTrace();
            return;
        }

        m_adminChannel.sendMsg((short) 4, s.toByteArray(), false);
    }


    /**
     * Parses and routes like handleAddAllowedUsers: section 0 gives a PlaceEvent and any other id
     * a SectionEvent.
     */
    private void handleRemoveAllowedUsers(NdrInputStream s)
    {
        int errCode;
        PlacesServerEvent retEvent;
        String name;
        Integer sectionID;
        String org;
        int type;
        try{
            name = s.readUTF();
            sectionID = new Integer(s.readInt());
            errCode = s.readInt();
            type = -1;
            org = "";
            if(s.available() != 0)
                type = s.readInt();
            if(s.available() != 0)
                org = s.readUTF();
        }catch(IOException e){
            e.printStackTrace();
            return;
        }
        if(STError.VpkFailed(errCode)){
            if( sectionID.intValue() == 0 )
                retEvent = new PlaceEvent(this, PlaceEvent.REMOVE_ALLOWED_USERS_FAILED, name, type, org, errCode);
            else
                retEvent =  new SectionEvent(this, SectionEvent.REMOVE_ALLOWED_USERS_FAILED, name, type, org, sectionID, errCode);
        }else
            if(sectionID.intValue() == 0)
                retEvent = new PlaceEvent(this, PlaceEvent.ALLOWED_USERS_REMOVED, name, type, org);
            else
                retEvent = new SectionEvent(this, SectionEvent.ALLOWED_USERS_REMOVED, name, type, org, sectionID);
        sendEvent(retEvent);
    }



    /**
     * Sends an add sections message to the server
     * The server will return a confirmation/failure message
     */
    public void addSections(String name, int type, String org, int sectionNum, int sectionCap )
    {
        // Wire order is name, type, section count, capacity value, organization; handleAddSections
        // receives the reply.
        NdrOutputStream s = new NdrOutputStream();

        try{
            s.writeUTF(name);
            s.writeInt(type);
            s.writeInt(sectionNum);
            s.writeInt(sectionCap);
            s.writeUTF(org);
        }catch(IOException e){
            e.printStackTrace();
            return;
        }

        m_adminChannel.sendMsg((short) 5, s.toByteArray(), false);
    }


    /**
     * Only logs the reply. No event reaches listeners, whatever the status.
     */
    private void handleAddSections(NdrInputStream s)
    {
        String name;
        int type;
        try{
            name = s.readUTF();
            type  = s.readInt();
            // the status code and the optional trailing fields are read but only logged here
            s.readInt();
            // The optional trailing fields are read to consume them and then thrown away.
            if(s.available() != 0)
                s.readInt();
            if(s.available() != 0)
                s.readUTF();
        }catch(IOException e){
            e.printStackTrace();
            return;
        }

        Debug.println("Places Admin: Add Sections response: Place: " + name + "id = " + type);
    }


    /**
     * Change the capacity of a given section
     * The server will return a confirmation/failure message
     */
    public void setSectionCapacity(String name, int type, String org, Integer sectionID, int capacity)
    {
        // Wire order is name, type, section id, capacity, organization; sectionID must be
        // non-null.
        NdrOutputStream s = new NdrOutputStream();

        try{
            s.writeUTF(name);
            s.writeInt(type);
            s.writeInt(sectionID.intValue());
            s.writeInt(capacity);
            s.writeUTF(org);
        }catch(IOException e){
            e.printStackTrace();
            return;
        }

        m_adminChannel.sendMsg((short) 6, s.toByteArray(), false);
    }



    /**
     * Always produces a SectionEvent, even for section id 0, unlike the allowed-users handlers.
     */
    private void handleSetCapacity(NdrInputStream s)
    {
        int errCode;
        PlacesServerEvent retEvent;
        String name;
        Integer sectionID;
        String org;
        int type;
        try{
            name = s.readUTF();
            sectionID = new Integer(s.readInt());
            errCode = s.readInt();
            type = -1;
            org = "";
            if(s.available() != 0)
                type = s.readInt();
            if(s.available() != 0)
                org = s.readUTF();
        }catch(IOException e){
            e.printStackTrace();
            return;
        }
        if(STError.VpkFailed(errCode))
            retEvent = new SectionEvent(this, SectionEvent.SET_CAPACITY_FAILED, name, type, org, sectionID, errCode);
        else
            retEvent = new SectionEvent(this, SectionEvent.CAPACITY_SET, name, type, org, sectionID);
        sendEvent(retEvent);
    }


    /**
     * Sends set the default Sections to the server
     *  The server will return a confirmation/failure message
     */
    public void setDefaultSections(int type, int num, int cap)
    {
        // Works on a place type rather than a named place, so only type, count and capacity are
        // sent, with no name or organization.
        NdrOutputStream s = new NdrOutputStream();

        try{
            s.writeInt(type);
            s.writeInt(num);
            s.writeInt(cap);
        }catch(IOException e){
            e.printStackTrace();
            return;
        }
        m_adminChannel.sendMsg((short) 7, s.toByteArray(), false);
    }


    /**
     * The reply holds just type and status code, with no optional trailing fields.
     */
    private void handleDefaultSections(NdrInputStream s)
    {
        int errCode;
        PlacesAdminEvent retEvent;
        int type;
        try{
            type = s.readInt();
            errCode = s.readInt();
        }catch(IOException e){
            e.printStackTrace();
            return;
        }
        if(STError.VpkFailed(errCode))
            retEvent = new PlacesAdminEvent(this, PlacesAdminEvent.DEFAULT_SECTIONS_FAILED, type, errCode);
        else
            retEvent = new PlacesAdminEvent(this, PlacesAdminEvent.DEFAULT_SECTIONS_SET, type);
        sendEvent(retEvent);
    }


    /**
     * Sends add activity to type message to the server
     * The server will return a confirmation/failure message
     */
    public void addActivity(String name, int type, String org, int info, byte[] data)
    {
        // Wire order is name, type, activity info, the data through writeBytes, then organization.
        NdrOutputStream s = new NdrOutputStream();

        try{
            s.writeUTF(name);
            s.writeInt(type);
            s.writeInt(info);
            s.writeBytes(data);
            s.writeUTF(org);
        }catch(IOException e){
            e.printStackTrace();
            return;
        }

        m_adminChannel.sendMsg((short) 8, s.toByteArray(), false);
    }


    /**
     * Unlike the place handlers, every field here is read without an availability check: name,
     * type, status code, activity info, organization.
     */
    private void handleAddActivity(NdrInputStream s)
    {
        int errCode;
        PlacesAdminEvent retEvent;
        String name;
        String org;
        int type;
        int info;
        try{
            name = s.readUTF();
            type = s.readInt();
            errCode = s.readInt();
            info  = s.readInt();
            org = s.readUTF();
        }catch(IOException e){
            e.printStackTrace();
            return;
        }

        if(STError.VpkFailed(errCode))
            retEvent = new PlacesAdminEvent(this,  PlacesAdminEvent.ADD_ACTIVITY_FAILED, name, type, info, org, errCode);
        else
            retEvent = new PlacesAdminEvent(this,  PlacesAdminEvent.ACTIVITY_ADDED, name, type, info, org);
        sendEvent(retEvent);
    }


    /**
     * Sends remove activity from type message to the server
     * The server will return a confirmation/failure message
     */
    public void removeActivity(String name, int type, String org, int info)
    {
        // Same layout as addActivity but without the data bytes; sent as message type 9.
        NdrOutputStream s = new NdrOutputStream();

        try{
            s.writeUTF(name);
            s.writeInt(type);
            s.writeInt(info);
            s.writeUTF(org);
        }catch(IOException e){
            e.printStackTrace();
            return;
        }

        m_adminChannel.sendMsg((short) 9, s.toByteArray(), false);
    }

    /**
     * Reads the same fixed field order as handleAddActivity.
     */
    private void handleRemoveActivity(NdrInputStream s)
    {
        int errCode;
        PlacesAdminEvent retEvent;
        int type;
        int info;
        String name="";
        String org="";
        try{
            name = s.readUTF();
            type = s.readInt();
            errCode = s.readInt();
            info  = s.readInt();
            org = s.readUTF();
        }catch(IOException e){
            e.printStackTrace();
            return;
        }

        if(STError.VpkFailed(errCode))
            retEvent = new PlacesAdminEvent(this,  PlacesAdminEvent.REMOVE_ACTIVITY_FAILED, name, type, info, org, errCode);
        else
            retEvent = new PlacesAdminEvent(this,  PlacesAdminEvent.ACTIVITY_REMOVED, name, type, info, org);
        sendEvent(retEvent);
    }

    /**
     * Sends set the default activity  to the server
     *  The server will return a confirmation/failure message
     */
    public void setDefaultActivity(int type, int info, byte[] data)
    {
        // Works on a place type: it sends type, activity info and data bytes, with no name or
        // organization.
        NdrOutputStream s = new NdrOutputStream();

        try{
            s.writeInt(type);
            s.writeInt(info);
            s.writeBytes(data);
        }catch(IOException e){
            e.printStackTrace();
            return;
        }

        m_adminChannel.sendMsg((short) 11, s.toByteArray(), false);
    }

    /**
     * The reply holds only type and status code, as in handleDefaultSections.
     */
    private void handleDefaultActivity(NdrInputStream s)
    {
        int errCode;
        PlacesAdminEvent retEvent;
        int type;
        try{
            type = s.readInt();
            errCode = s.readInt();
        }catch(IOException e){
            e.printStackTrace();
            return;
        }
        if(STError.VpkFailed(errCode))
            retEvent = new PlacesAdminEvent(this, PlacesAdminEvent.DEFAULT_ACTIVITY_FAILED, type, errCode);
        else
            retEvent = new PlacesAdminEvent(this, PlacesAdminEvent.DEFAULT_ACTIVITY_SET, type);
        sendEvent(retEvent);
    }


    /**
     * Process an incoming Places To Go message
     */
    protected void ptgMsgReceived(short type, byte[] data)
    {
        // Types 1 to 3 mean places added, a place removed and places updated; any other type is
        // ignored.
        NdrInputStream s = new NdrInputStream(data);

        switch(type){
          case 1:
            handlePtgPlacesAdded(s);
            break;
          case 2:
            handlePtgPlaceRemoved(s);
            break;
          case 3:
            handlePtgPlacesUpdated(s);
            break;
          default:
            break;
        }
    }


 /**
  * Entry point for events sent to this component. Request events from other components come in
  * here and become wire messages, and events that are not a PlacesServerEvent go to the base
  * class.
  */
 public void processSTEvent(STEvent e)
   {
        if(e instanceof PlacesServerEvent)
            processEvent((PlacesServerEvent )e);
        else
            super.processSTEvent(e);
    }



    /**
     * Dispatches on the event class; an event of none of the four classes is dropped. The process
     * methods mark an event consumed only for the request ids they act on.
     */
    protected void processEvent(PlacesServerEvent evt)
    {
        if(evt instanceof PlacesAdminEvent)
            processAdminEvent((PlacesAdminEvent )evt);
        else if(evt instanceof PlacesDirectoryEvent)
            processPTGEvent((PlacesDirectoryEvent )evt);
        else if(evt instanceof PlaceEvent)
            processPlaceEvent((PlaceEvent )evt);
        else if(evt instanceof SectionEvent)
            processSectionEvent((SectionEvent )evt);
    }



    /**
     * Process an incoming PTG Added Places message
     */
    protected void handlePtgPlacesAdded(NdrInputStream s)
    {
        // The message holds a count followed by that many place records, and each record is read
        // between loadMark and skipMarks. If reading fails partway, the earlier records stay
        // cached but no PLACES_CREATED event is sent.
        PlaceInfo[] places;

        try{
            int count = s.readInt();
            places = new PlaceInfo[count];
            for(int i=0; i<count; i++){
                s.loadMark();
                String name = s.readUTF();
                int type = s.readInt();
                String org = s.readUTF();
                boolean isFull = s.readBoolean();
                boolean isStageFull = s.readBoolean();
                boolean isHidden = s.readBoolean();
                boolean isStageHidden = s.readBoolean();
                int userCount = s.readInt();
                int stageUserCount = s.readInt();
                s.skipMarks();

                // PlaceInfo takes organization before type, while the wire order is name, type,
                // organization.
                places[i] = new PlaceInfo(name, org, type, isFull, isStageFull, isHidden, isStageHidden, userCount, stageUserCount);
                // The cache key is the name, a colon and the type in decimal, so "Lobby" with type
                // 3 becomes "Lobby:3". The remove and update handlers build the key the same way,
                // and all three must stay in step.
                m_placesToGo.put(name+":"+type, places[i]);
            }
        }catch(IOException e){
            e.printStackTrace();
            return;
        }

        // One event carries the whole batch of places that was just read.
        PlacesDirectoryEvent retEvent = new PlacesDirectoryEvent(this, PlacesDirectoryEvent.PLACES_CREATED, places);
        sendEvent(retEvent);
    }



  /**
     * Process an incoming PTG Removed Place message
     */
    protected void handlePtgPlaceRemoved(NdrInputStream s)
    {
        // The PLACE_DESTROYED event is sent even if the key was not in the cache.
        String name;
        int type;

        try{
            name = s.readUTF();
            type = s.readInt();
        }catch(IOException e){
            e.printStackTrace();
            return;
        }

        String key = name + ":" + type;
        m_placesToGo.remove(key);
        sendEvent(new PlacesDirectoryEvent( this, PlacesDirectoryEvent.PLACE_DESTROYED, name, type));
    }



    /**
     * Process an incoming PTG Place Properties Changed message
     */
    protected void handlePtgPlacesUpdated(NdrInputStream s){
        // Update records carry only the fields that change: name, type, the two full flags and the
        // two user counts, so the hidden flags keep their cached values. The cached PlaceInfo is
        // changed in place, and one PLACE_UPDATED event goes out for each record.
        int count, userCount, stageUserCount;
        boolean isFull, isStageFull;
        String name;
        int type;

        try{
            count = s.readInt();
            for(int i=0; i<count; i++){
                s.loadMark();
                name = s.readUTF();
                type = s.readInt();
                isFull = s.readBoolean();
                isStageFull = s.readBoolean();
                userCount = s.readInt();
                stageUserCount = s.readInt();
                s.skipMarks();

                // The lookup relies on the place having arrived earlier through
                // handlePtgPlacesAdded under the same name:type key.
                PlaceInfo place = (PlaceInfo)m_placesToGo.get(name+":"+type);
                place.setFull(isFull);
                place.setStageFull(isStageFull);
                place.setUserCount(userCount);
                place.setStageUserCount(stageUserCount);

                sendEvent(new PlacesDirectoryEvent( this, PlacesDirectoryEvent.PLACE_UPDATED, place));

            }
        }catch(IOException e){
            e.printStackTrace();
            return;
        }
    }



    /*
     PTG related methods
     */

    void startPTG()
    {
        // When already logged in, the channel opens at once. The request is recorded either way,
        // so a later serviceAvailable reopens the channel after a new login.
        m_ptgRequested = true;
        // m_commService is dereferenced here, so a START event needs the community service to be
        // loaded.
        if(m_commService.isLoggedIn())
            createPTGChannel();
    }


    private void destroyPTGChannel()
    {
        // A stop request made before the channel was created only empties the cache.
        if(m_ptgChannel != null){
            // Detaching the listener and then nulling the field stops channelMsgReceived from
            // routing to ptgMsgReceived; a later startPTG creates a new channel.
            m_ptgChannel.removeChannelListener(this);
            m_ptgChannel.close(0, null);
            m_ptgChannel = null;
        }
        // Clearing the cache means a snapshot requested after STOP holds no places.
        m_placesToGo.clear();
    }


    /**
     * Copies the cached places into a new array in hashtable order and sends it with the
     * requesting listener in a FIRE_SNAPSHOT event. The array is new, but its PlaceInfo objects
     * are the cached ones, so later updates show in them.
     */
    private void sendPTGSnapshot(PlacesDirectoryListener listener)
    {
        Vector places = new Vector();
        Enumeration e = m_placesToGo.elements();
        while(e.hasMoreElements()) places.addElement(e.nextElement());

        PlaceInfo[] tempArray = new PlaceInfo[places.size()];
        places.copyInto(tempArray);

        sendEvent(new PlacesDirectoryEvent(this, PlacesDirectoryEvent.FIRE_SNAPSHOT, listener, tempArray));
    }


    /**
     * Process a place event
     */
    protected void processPlaceEvent(PlaceEvent evt)
    {
        // Place-level requests pass section id 0; a reply that carries 0 is reported back as a
        // PlaceEvent.
        switch(evt.getId()){
          case PlaceEvent.ADD_ALLOWED_USERS:
            addAllowedUsers(evt.getPlaceName(), evt.getType(), evt.getOrganizationName() , new Integer(0),evt.getAllowedUsers());
            evt.setConsumed(true);
            break;

          case PlaceEvent.REMOVE_ALLOWED_USERS:
            removeAllowedUsers(evt.getPlaceName(), evt.getType(), evt.getOrganizationName(), new Integer(0), evt.getAllowedUsers());
            evt.setConsumed(true);
            break;

          case PlaceEvent.ADD_SECTIONS:
            addSections(evt.getPlaceName(), evt.getType(), evt.getOrganizationName(), evt.getSectionsCount(), evt.getSectionsCapacity());
            evt.setConsumed(true);
            break;

          default:
            break;
        }
    }


    /**
     * The same requests aimed at one section pass the section id from the event, so their replies
     * come back as SectionEvents unless that id is 0.
     */
    protected void processSectionEvent(SectionEvent evt)
    {
        switch(evt.getId()){
          case SectionEvent.ADD_ALLOWED_USERS:
            addAllowedUsers(evt.getPlaceName(), evt.getPlaceType(), evt.getOrganizationName(), evt.getSectionId(),evt.getAllowedUsers());
            evt.setConsumed(true);
            break;
          case SectionEvent.REMOVE_ALLOWED_USERS:
            removeAllowedUsers(evt.getPlaceName(), evt.getPlaceType(), evt.getOrganizationName(), evt.getSectionId(),evt.getAllowedUsers());
            evt.setConsumed(true);
            break;
          case SectionEvent.SET_CAPACITY:
            setSectionCapacity(evt.getPlaceName(), evt.getPlaceType(), evt.getOrganizationName(), evt.getSectionId(),evt.getCapacity());
            evt.setConsumed(true);
            break;
          default:
            break;
        }
    }


    /**
     * Process an admin event
     */
    protected void processAdminEvent(PlacesAdminEvent evt)
    {
        // Each request id maps to one send method. Ids not listed here, including the success and
        // failure ids the handlers create, are left unconsumed.
        switch(evt.getId()){
          case PlacesAdminEvent.CREATE_PLACE:
            createPersistentPlace(evt.getPlaceName(), evt.getOrganizationName(),evt.getDisplayName(), evt.getPlaceType(), evt.getPassword(), evt.getEncLevel());
            evt.setConsumed(true);
            break;

          case PlacesAdminEvent.DESTROY_PLACE:
            destroyPlace(evt.getPlaceName(), evt.getOrganizationName(), evt.getPlaceType());
            evt.setConsumed(true);
            break;
          case PlacesAdminEvent.SET_DEFAULT_ACTIVITY:
            setDefaultActivity(evt.getPlaceType(),evt.getActivityType(),evt.getActivityData());
            evt.setConsumed(true);
            break;
          case PlacesAdminEvent.SET_DEFAULT_SECTIONS:
            setDefaultSections(evt.getPlaceType(),evt.getSectionsNum(),evt.getSectionsCapacity());
            evt.setConsumed(true);
            break;
          case PlacesAdminEvent.ADD_ACTIVITY:
            addActivity(evt.getPlaceName(),evt.getPlaceType(),evt.getOrganizationName(),evt.getActivityType(),evt.getActivityData());
            evt.setConsumed(true);
            break;
          case PlacesAdminEvent.REMOVE_ACTIVITY:
            removeActivity(evt.getPlaceName(), evt.getPlaceType(), evt.getOrganizationName(), evt.getActivityType());
            evt.setConsumed(true);
            break;
          default:
            break;
        }
    }



   /**
    * Process a Places Directory event
    */
    protected void processPTGEvent(PlacesDirectoryEvent evt)
    {
        switch(evt.getId()){
          case PlacesDirectoryEvent.START:
            startPTG();
            evt.setConsumed(true);
            break;

          case PlacesDirectoryEvent.STOP:
            // Clearing the request flag first means a later serviceAvailable does not reopen the
            // places-to-go channel.
            m_ptgRequested = false;
            destroyPTGChannel();
            evt.setConsumed(true);
            break;

          case PlacesDirectoryEvent.REQUEST_SNAPSHOT:
            // The snapshot shows the cache as it is now; before any places-added message, or after
            // STOP, it is empty.
            sendPTGSnapshot( evt.getSnapshotListener());
            evt.setConsumed(true);
            break;

          default:
            break;
        }
    }
}
