/*
 * Publishes the local user's attributes and attribute filter over the channel of the owning
 * AwarenessImpl, and turns incoming attribute messages into AttributeEvents sent through the
 * session dispatcher. Application requests arrive as AttributeEvents through processSTEvent, and
 * server messages arrive through handleMsg, whose message types match the AttributeEvent
 * constants. An attribute sent by setMyAttribute waits in m_pendingAttributeList until a 605 or
 * 603 reply comes back; a 605 moves it into m_attributeList, and that table is also what answers
 * other parties' content requests. setFilter() and resendAttributes replay the stored filter and
 * attributes, and they send only while isChannelOpen is true.
 */
package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STGroup;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STObjectImpl;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AttribProtocolImpl implements AttributeProtocol
{
    /**
     * Owning awareness object; supplies the channel, the watched-entity registry, the login info,
     * the object factory and the size limit passed to attribute dumps.
     */
    private AwarenessImpl m_wioImpl;
    /**
     * Last filter given to setFilter(int[]). It stays null until one is set, and while it is null
     * setFilter() sends nothing and removeFromFilter returns at once.
     */
    private int[] m_filter;
    /**
     * Attributes confirmed by a 605 reply, keyed by Integer attribute key. removeMyAttribute drops
     * entries, resendAttributes replays and then empties the table, and respondToGetContentRequest
     * reads from it.
     */
    private Hashtable m_attributeList;
    /**
     * Attributes sent but not yet answered, in send order. A 605 or 603 reply removes the first
     * entry whose key matches.
     */
    private Vector m_pendingAttributeList;
    
    public AttribProtocolImpl(AwarenessImpl a_wioImpl) 
    {
        m_attributeList = new Hashtable();
        m_pendingAttributeList = new Vector();
        m_wioImpl = a_wioImpl;
    }
    
    /**
     * Each element must be an STWatchedObject; each one is passed on to the per-object overload.
     */
    public void sendAttributesSnapshot( Vector attributesToSend )
    {
        Enumeration enumeration = attributesToSend.elements();
        while ( enumeration.hasMoreElements() )
        {
            sendAttributesSnapshot( (STWatchedObject)enumeration.nextElement() );
        }
    }
    /**
     * Picks the recipients. A watched user that carries a group goes to the sessions watching that
     * group; any other object goes to the sessions watching its own id. Only sessions whose
     * isVisible() is true get an event.
     */
    private void sendAttributesSnapshot( STWatchedObject objectToSend )
    {
        Enumeration enumeration = null;
        
        if (
            ( objectToSend instanceof STWatchedUser ) && 
            ( ((STWatchedUser)objectToSend).getGroup() != null ) 
           )
        {
            STObjectImpl group = (STObjectImpl)(
                (STWatchedUser)objectToSend ).getGroup();
            enumeration = m_wioImpl.m_watchedEntities.getGroupWatchingSessions( 
                group.getId() );
        }
        else
        {
            enumeration = m_wioImpl.m_watchedEntities.getObjWatchingSessions(
                objectToSend.getId() );
        }
        
        while ( enumeration.hasMoreElements()) 
        {
            // Watching sessions are enumerated as Integer ids and resolved to Session objects
            // through the registry.
            Session ses = m_wioImpl.m_watchedEntities.getSession( 
                (Integer)enumeration.nextElement() );
            if ( ses.isVisible() )
            {
                sendAttributesSnapshot( objectToSend, ses.getId() );
            }
        }            
    }

    /**
     * Copies the object's current attribute cache into an array and dispatches a single
     * ATTRIB_CHANGED event addressed to watchingSession. For example, a cache holding 3 attributes
     * yields an array of length 3; an empty cache still produces an event, with a zero-length
     * array.
     */
    public void sendAttributesSnapshot( STWatchedObject objectToSend,
        Integer watchingSession)
    {
        // The array is sized from the cache before enumerating it, so the cache must not change
        // between sizing and the copy loop.
        STExtendedAttribute[] temp = new 
            STExtendedAttribute[ objectToSend.getAttributes().size() ];
        
        int counter = 0;        
        Enumeration enumeration = objectToSend.getAttributes().elements();

        while ( enumeration.hasMoreElements() )
        {
            temp[counter++] = (STExtendedAttribute)enumeration.nextElement();
        }
        
        sendEvent( new AttributeEvent(
            this, AttributeEvent.ATTRIB_CHANGED, watchingSession, objectToSend, temp ));
    }    
 
    /**
     * Replays the stored filter through setFilter(int[]), which also clears every watched user's
     * attribute cache; it does nothing if no filter was ever set.
     */
    public void setFilter() 
    {
        if ( m_filter != null )
        {
            setFilter( m_filter );
        }
    }
    
    public void resendAttributes() 
    {
        // The pending list is cloned and emptied first because setMyAttribute appends each
        // attribute back onto it; enumerating the live vector would therefore walk entries as they
        // are added.
        Vector tempList = (Vector)m_pendingAttributeList.clone();
        m_pendingAttributeList.removeAllElements();
                
        // Confirmed attributes are re-sent and then the table is cleared, so each one is pending
        // again until a new 605 reply confirms it.
        Enumeration elements = m_attributeList.elements();            
        while ( elements.hasMoreElements() )
        {
            setMyAttribute( 
                (STExtendedAttribute)elements.nextElement() );
        }
        m_attributeList.clear();
        
        // Attributes that were still unconfirmed go out after the confirmed ones.
        elements = tempList.elements();            
        while ( elements.hasMoreElements() )
        {
            setMyAttribute( 
                (STExtendedAttribute)elements.nextElement() );
        }
    }
    
    public void handleMsg(short msgType, byte[] msgBody, boolean p_forwarded) 
    {
        // Message types map to AttributeEvent constants: 601 ATTRIB_CHANGED, 602 ATTRIB_REMOVED,
        // 603/607 CHANGE_FAILED/REMOVE_FAILED, 605/606 CHANGE_SUCCESS/REMOVE_SUCCESS, 608/609
        // QUERY_CONTENT_FAILED/SUCCESS. Type 204 (GET_CONTENT) is handled here as another party
        // asking for one of our attributes. Any other type is ignored.
        switch ( msgType )
        {
            case 601:
                attributeChanged( msgBody );
                break;
            case 602:
                attributeDeleted( msgBody );
                break;
            case 603:
            case 607:
                attributeFailResponse( msgType, msgBody);
                break;
            case 605:
            case 606:
                attributeSuccessResponse( msgType, msgBody );
                break;
            case 609:
                getContentSuccess( msgBody );
                break;
            case 608:
                getContentFailed( msgBody );
                break;                  
            case 204:
                respondToGetContentRequest( msgBody );
                break;                
        }
    }


    //Process application attribute requests
    public void processSTEvent(STEvent event) 
    {
        // Events that are not AttributeEvents are ignored.
        if ( event instanceof AttributeEvent )
        {
            AttributeEvent attribEvent = (AttributeEvent)event;
            switch ( attribEvent.getId() ) {
            case AttributeEvent.SET_ATTRIB :
                setMyAttribute( attribEvent.getAttribute() );            
                attribEvent.setConsumed( true ); 
                break;
            case AttributeEvent.REMOVE_ATTRIB :
                removeMyAttribute( attribEvent.getAttributeKey() );            
                attribEvent.setConsumed( true );
                break;
            case AttributeEvent.SET_FILTER :
                setFilter( attribEvent.getFilter() );            
                attribEvent.setConsumed( true );
                break;
            case AttributeEvent.ADD_TO_FILTER :
                addToFilter( attribEvent.getFilter() );            
                attribEvent.setConsumed( true );
                break;
            case AttributeEvent.REMOVE_FROM_FILTER :
                removeFromFilter( attribEvent.getFilter() );            
                attribEvent.setConsumed( true );
                break;
            // Unlike the other cases, this event is not marked consumed. The answer arrives later
            // as a 609 or 608 message carrying the same request id.
            case AttributeEvent.GET_CONTENT :
                getAttributeContent( attribEvent.getObjectId(), 
                    attribEvent.getAttributeKey(), 
                    attribEvent.getRequestId() );            
                break;
            }        
        }
    }
    
    private void setMyAttribute(STExtendedAttribute attribute) 
    {
        // The attribute is queued as pending even when the channel is closed, so that
        // resendAttributes can send it later.
        m_pendingAttributeList.addElement( attribute );
        if ( m_wioImpl.isChannelOpen() )
        {
            NdrOutputStream nos = new NdrOutputStream();
            try {
                // m_maxAttributeSize is passed to dump. If dump throws, the stack trace is printed
                // and whatever bytes were written are still sent.
                attribute.dump( nos, m_wioImpl.m_maxAttributeSize );        
            }
            catch( IOException e ) {
                e.printStackTrace();
            }
            // 201 is AttributeEvent.SET_ATTRIB.
            m_wioImpl.m_channel.sendMsg( (short)201, 
                nos.toByteArray(), false );            
        }
    }

    private void setFilter(int[] a_ids) 
    {
        // The filter is stored before the channel is checked, so that setFilter() can replay it
        // once the channel is open.
        m_filter = a_ids;

        if ( m_wioImpl.isChannelOpen() )
        {
            NdrOutputStream nos = new NdrOutputStream();
            try {
                // Wire layout inside a mark: the id count, then each id. For example, {5, 9}
                // writes 2, 5, 9. The message is sent as type 203 (SET_FILTER).
                nos.startMark();
                nos.writeInt( a_ids.length );
                for (int i=0; i<a_ids.length; i++)
                {                    
                    nos.writeInt( a_ids[i] );
                }
                nos.dumpMarks();        
            }
            catch( IOException e ) {
                e.printStackTrace();
            }
            m_wioImpl.m_channel.sendMsg( 
                (short)203, nos.toByteArray(), 
                false );
        }
        //Clear the cached attributes of all watched users
        Enumeration enumeration = 
            m_wioImpl.m_watchedEntities.getUsers();
        // getUsers may return null, in which case there is no cache to clear.
        if ( enumeration != null )
        {
            while ( enumeration.hasMoreElements() )
            {
                ( (WioObject)enumeration.nextElement() )
                    .getWatchedObject().getAttributes().clear();
            }            
        }
    }
    
    private void removeMyAttribute(int key) 
    {
        // The key leaves the confirmed table in both branches, but message 202 (REMOVE_ATTRIB) is
        // sent only while the channel is open. Pending entries with the same key are not touched.
        if ( !m_wioImpl.isChannelOpen() )
        {
            m_attributeList.remove( new Integer( key ) );
        }
        else
        {
            m_attributeList.remove( new Integer( key ) );
            NdrOutputStream nos = new NdrOutputStream();
            try {
                nos.startMark();
                nos.writeInt( key );            
                nos.dumpMarks();
            }
            catch( IOException e ) {
                e.printStackTrace();
            }
            m_wioImpl.m_channel.sendMsg( (short)202, 
                nos.toByteArray(), false );            
        }
    }

    /**
     * Builds the filter without any id found in a_ids, keeping the original order, and sends it
     * through setFilter. For example, filter {1,2,3} minus {2,4} gives {1,3}. If nothing matched,
     * nothing is sent. Removing every id sends a filter of length 0.
     */
    private void removeFromFilter(int[] a_ids) 
    {
        if ( m_filter == null )
        {
            return;  
        }
        
        // temp is sized for the case where nothing is removed; index counts the entries kept.
        int[] temp = new int[m_filter.length];    
        boolean toAdd = true;
        boolean filterChanged = false;  
        int index = 0;
        
        for ( int i = 0; i < m_filter.length; i++ ) 
        {
            for ( int j = 0; j < a_ids.length; j++ ) 
            {
                if ( a_ids[j] == m_filter[i] ) 
                {
                    toAdd = false;
                    filterChanged = true;                
                    break;                
                }
            }            
            if ( toAdd )
            {
                temp[index] = m_filter[i];
                index++;
            }
            // Reset for the next filter entry.
            toAdd = true;
        }
        
        if ( filterChanged )
        {
            int[] newFilter = new int[index];
            System.arraycopy( temp, 0, newFilter, 0, index );
            setFilter( newFilter );
        }
    }

    /**
     * With no filter yet, a_ids becomes the filter exactly as given. Otherwise, ids not already in
     * the filter are appended after the existing ones; for example, {1,2} plus {2,3} gives
     * {1,2,3}. If every id was already present, nothing is sent.
     */
    private void addToFilter(int[] a_ids) 
    {
        if ( m_filter == null )
        {
            setFilter( a_ids );
            return;  
        }

        // temp is sized for the case where every id is new; index starts right after the copied
        // existing entries.
        int[] temp = new int[a_ids.length+m_filter.length];    
        boolean toAdd = false;
        boolean filterChanged = false;   
        int index = m_filter.length;
        System.arraycopy( m_filter, 0, temp, 0, m_filter.length );
        
        for ( int i = 0; i < a_ids.length; i++ ) {
            for ( int j = 0; j < m_filter.length; j++ ) {
                if ( a_ids[i] == m_filter[j] )  {
                    // toAdd is set when the id is already in the filter, so only ids that leave it
                    // false are appended.
                    toAdd = true;
                    break;                                
                }
            }    
            if ( !toAdd ) {
                temp[index] = a_ids[i];
                index++;
                filterChanged = true;
            }
            toAdd = false;
       }
       
       
       if ( filterChanged ) {
            int[] newFilter = new int[index];
            System.arraycopy( temp, 0, newFilter, 0, index );
            setFilter( newFilter );
       }
    }

    /**
     * Message 601 layout: a mark, the object type (read only to move past it), the STId, then the
     * attribute. The watched object's cache entry for that key is replaced, and listeners receive
     * a one-element array.
     */
    private void attributeChanged( byte[] msgBody ) 
    {
        NdrInputStream nis = new NdrInputStream( msgBody );
               
        try
        {
            nis.loadMark();            
            short objectType = nis.readShort();
            STId  id = new STId( nis );
            STExtendedAttribute attribute = new STExtendedAttribute( nis );
            WioObject wioObject = m_wioImpl.m_watchedEntities.getObj( id );
            wioObject.getWatchedObject().getAttributes().put( 
                new Integer( attribute.getKey() ), attribute );
            
            notifyAtrributeChange(AttributeEvent.ATTRIB_CHANGED, wioObject, 
                new STExtendedAttribute[]{ attribute } );
                
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }    
     
    /**
     * Message 602 layout: a mark, the object type, the STId, then the int key. The key is removed
     * from the cache and passed boxed to the ATTRIB_REMOVED notification.
     */
    private void attributeDeleted(byte[] msgBody) 
    {
        NdrInputStream nis = new NdrInputStream( msgBody );
               
        try
        {
            nis.loadMark();            
            short objectType = nis.readShort();
            STId  id = new STId( nis );
            int attributeId = nis.readInt();
            WioObject wioObject = m_wioImpl.m_watchedEntities.getObj( id );
            wioObject.getWatchedObject().getAttributes().remove(
                new Integer( attributeId ) );
            
            notifyAtrributeChange(AttributeEvent.ATTRIB_REMOVED, wioObject, 
                new Integer( attributeId) );  
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    private void sendEvent( STEvent event )
    {
        // Every event produced here goes through the dispatcher of the owning session.
        m_wioImpl.getSession().getDispatcher().sendEvent( event );
    }

    /**
     * object must be an STExtendedAttribute[] for ATTRIB_CHANGED or an Integer for ATTRIB_REMOVED,
     * matching the casts in generateEvent. Direct watchers of the object are notified first, then
     * the watchers of each group the object belongs to; in both cases only visible sessions
     * receive an event.
     */
    private void notifyAtrributeChange(short type, WioObject wioObject, 
        Object object) 
    {
        Enumeration enumeration = wioObject.getWatchingSessions();
        STWatchedObject wObject = wioObject.getWatchedObject();
        // Listeners receive a clone, not the instance held in the registry.
        wObject = (STWatchedObject)wObject.clone();
        
        //notify  WatchingSession listeners
        while ( enumeration.hasMoreElements() )
        {
            Integer session = (Integer)enumeration.nextElement();
            if ( m_wioImpl.m_watchedEntities.getSession(session).isVisible() )
            {
                sendEvent( 
                    generateEvent( type, session, wObject, object) );        
            }
        }
        
        //Now notify Group Listeners if necessary
        enumeration = wioObject.getWatchingGroups();
        while ( enumeration.hasMoreElements() )
        {
            // Elements of a watching group are cast to STWatchedUser when cloned, so the watched
            // object must be a user.
            STGroup group = (STGroup)enumeration.nextElement();
            Enumeration groupEnum = m_wioImpl.m_watchedEntities.getGroup(
                group.getId()).getWatchingSessions();

            //Group listeners get a copy that carries the group
            STWatchedUser wu = (STWatchedUser)wObject.clone();
            // One clone per group is shared by all sessions watching that group.
            wu.setGroup( group );
            
            while ( groupEnum.hasMoreElements() )
            {
                Integer session = (Integer)groupEnum.nextElement();
                if ( 
                    m_wioImpl.m_watchedEntities.getSession(
                        session).isVisible() )

                {            
                    sendEvent( generateEvent( type, session, wu, object) );
                }
            }
        }
    }
    
    /**
     * Any type other than ATTRIB_CHANGED or ATTRIB_REMOVED only prints a debug line and returns
     * null.
     */
    private AttributeEvent generateEvent( 
        short type, Integer session, STWatchedObject wObject, Object object) 
    {
        AttributeEvent event = null;
        
        switch ( type ) {
        case AttributeEvent.ATTRIB_CHANGED:
            event = new AttributeEvent( 
                this, type, session, wObject, (STExtendedAttribute[])object );
            break;        
        case AttributeEvent.ATTRIB_REMOVED:
            event = new AttributeEvent( 
                this, type, session, wObject, ((Integer)object).intValue() );
            break;    
        default:
            Debug.println("AttributeImpl: " + 
                        "Failed to construct a AttributeEvent object");
        }
        return event;
    }
    
    /**
     * The body holds the attribute key. For 605 (CHANGE_SUCCESS), the first pending attribute with
     * that key moves into m_attributeList and the event carries the attribute. For 606
     * (REMOVE_SUCCESS), the event carries only the key.
     */
    private void attributeSuccessResponse(short msgType, byte[] msgBody) 
    {
        NdrInputStream nis = new NdrInputStream( msgBody );
               
        try    
        {
            nis.loadMark();            
            
            int attributeId = nis.readInt();
            
            AttributeEvent event;
            
            if ( msgType == 605 )
            {
                Integer key = new Integer( attributeId );
                STExtendedAttribute att = null;
                for ( int i = 0; i < m_pendingAttributeList.size(); i++ )
                {
                    STExtendedAttribute a = 
                        (STExtendedAttribute)m_pendingAttributeList.elementAt(i);
                    if ( a.getKey() == attributeId )
                    {
                        att = a;
                        m_pendingAttributeList.removeElementAt(i);
                        break;
                    }
                }
                m_attributeList.put( key, att );
                event = new AttributeEvent(
                    this, msgType, att );
            }
            else
            {
                event = new AttributeEvent( 
                    this, msgType, attributeId );                                
            }
            sendEvent( event );
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * The body holds the key, then an error code. For 603 (CHANGE_FAILED), the matching pending
     * attribute is dropped without being stored, and the event carries it with the code. For 607
     * (REMOVE_FAILED), the event carries the key and the code.
     */
    private void attributeFailResponse(short msgType, byte[] msgBody) 
    {
        NdrInputStream nis = new NdrInputStream( msgBody );
               
        try
        {
            nis.loadMark();            
            
            int attributeId = nis.readInt();
            int errorCode = nis.readInt();
            
            AttributeEvent event;
            
            if ( msgType == 603 )
            {
                STExtendedAttribute att = null;
                for ( int i = 0; i < m_pendingAttributeList.size(); i++ )
                {
                    STExtendedAttribute a = 
                        (STExtendedAttribute)m_pendingAttributeList.elementAt(i);
                    if ( a.getKey() == attributeId )
                    {
                        att = a;
                        m_pendingAttributeList.removeElementAt(i);
                        break;
                    }
                }
                event = new AttributeEvent(
                    this, msgType, att, errorCode );
            }
            else
            {
                event = new AttributeEvent( 
                    this, msgType, attributeId, errorCode );                                
            }
            sendEvent( event );
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
        
    /**
     * Asks the server for an attribute of a watched object. While the channel is closed it returns
     * without sending anything and without producing any event. The object must be in the
     * registry, because its type comes from the object factory.
     */
    private void getAttributeContent(STObject objectId, int attributeId, 
        int requestId) 
    {
        if ( !m_wioImpl.isChannelOpen()) return;

        NdrOutputStream nos = new NdrOutputStream();
        WioObject wObject = m_wioImpl.m_watchedEntities.getObj( objectId.getId() );
        STWatchedObject wo = wObject.getWatchedObject();
        short objectType = m_wioImpl.m_objectFactory.getType( wo );
        try {
            nos.startMark();
            // Layout inside a mark: object type, object id, attribute key, request id. It is sent
            // as 204 (GET_CONTENT).
            nos.writeShort( objectType );
            objectId.getId().dump( nos );
            nos.writeInt( attributeId );
            nos.writeInt( requestId );            
            nos.dumpMarks();
        }
        catch( IOException e ) {
            e.printStackTrace();
        }
        m_wioImpl.m_channel.sendMsg( (short)204, 
            nos.toByteArray(), false );      
    }
  
    /**
     * Message 609 layout: status (asserted to be 0), request id, object type, object id, attribute
     * key, then the attribute. The request id travels in the event so the reply can be matched to
     * the getAttributeContent call that asked for it.
     */
    private void getContentSuccess(byte[] a_msgBody) 
    {
        NdrInputStream nis;
               
        try {
            nis = new NdrInputStream( a_msgBody );
            nis.loadMark();                    
            int statusCode = nis.readInt();   
            Debug.stAssert( statusCode == 0 );
            int requestId = nis.readInt();
            short objectType = nis.readShort();
            STId objectId = new STId( nis );
            int attributeId = nis.readInt();
            STExtendedAttribute attribute = new STExtendedAttribute( nis );
            
            WioObject wObject = m_wioImpl.m_watchedEntities.getObj( objectId ); 
            STWatchedObject wo = wObject.getWatchedObject();
            
            STEvent event = new AttributeEvent( 
                this, AttributeEvent.QUERY_CONTENT_SUCCESS, requestId, wo, attribute );
                
            sendEvent( event );
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Message 608 has the same header as 609, but the status is nonzero and no attribute follows.
     * The status is passed on as the event's reason.
     */
    private void getContentFailed(byte[] a_msgBody) 
    {
        NdrInputStream nis;        
        
        try {
            nis = new NdrInputStream( a_msgBody );
            nis.loadMark();                    
            int statusCode = nis.readInt();   
            Debug.stAssert( statusCode != 0 );
            int requestId = nis.readInt();
            short objectType = nis.readShort();
            STId objectId = new STId( nis );
            int attributeId = nis.readInt();

            WioObject wObject = m_wioImpl.m_watchedEntities.getObj(
                objectId ); 
                
            STWatchedObject wo = wObject.getWatchedObject();
            
            STEvent event = new AttributeEvent( this, AttributeEvent.QUERY_CONTENT_FAILED, 
                requestId, wo, attributeId, statusCode);
            
            sendEvent( event );
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }
    }    
    
    
    /**
     * Answers another party's 204 request from the confirmed table only, so an attribute that is
     * still pending counts as absent. On a hit it replies 609 with status 0 and the attribute; on
     * a miss it replies 608 with status Integer.MIN_VALUE.
     */
    private void respondToGetContentRequest(byte[] a_msgBody) 
    {
        NdrInputStream nis;
        NdrOutputStream nos = new NdrOutputStream();        
        int status = Integer.MIN_VALUE;
        int msgType;
        try {
            nis = new NdrInputStream( a_msgBody );
            nis.loadMark();                    
            
            short objectType = nis.readShort();                
            STId objectId = new STId( nis );
            Integer attributeId = new Integer( nis.readInt() );
            int requestId = nis.readInt();
            
            STExtendedAttribute attribute = 
                (STExtendedAttribute)m_attributeList.get( attributeId );
            
            if ( attribute != null )
            {
                status = 0;
            }
            msgType = status == 0 ? 
                609 : 
                608;
                
            nos.startMark();
            nos.writeInt( status );
            nos.writeInt( requestId );            
            // The reply carries this client's own login id rather than echoing the object id from
            // the request, and it follows the field order that getContentSuccess and
            // getContentFailed read.
            nos.writeShort( 2 );
            m_wioImpl.m_loginInfo.getId().dump( nos );
            nos.writeInt( attributeId.intValue() );
            if ( status == 0 ) 
            {
                // 0 is passed as the size argument here, not m_maxAttributeSize.
                attribute.dump( nos, 0 );
            }
            nos.dumpMarks();
            
            m_wioImpl.m_channel.sendMsg( (short)msgType, nos.toByteArray(), 
                                         false );
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }
    }
}
