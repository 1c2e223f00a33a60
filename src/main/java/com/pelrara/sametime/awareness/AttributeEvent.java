/*
 * Carries both application requests to AttribProtocolImpl (the package-private codes 201–206) and
 * results sent to listeners (the public codes 601–609, which equal the server message types). Each
 * constructor accepts only certain ids, checked by Debug.stAssert, and fills only the fields that
 * kind of event uses; the others stay null or 0. Listeners read the result through the getters.
 */
package com.pelrara.sametime.awareness;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STExtendedAttribute;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.util.Debug;

public class AttributeEvent extends STEvent
{
    /**
     * Request ids 201–204 are also the outgoing message types AttribProtocolImpl sends; 205 and
     * 206 are handled locally by merging into the filter.
     */
    static final short SET_ATTRIB         = 201;
    static final short REMOVE_ATTRIB      = 202;
    static final short SET_FILTER         = 203;
    static final short GET_CONTENT        = 204;
    static final short ADD_TO_FILTER      = 205;
    static final short REMOVE_FROM_FILTER = 206;
    
    public static final short ATTRIB_CHANGED         = 601;
    public static final short ATTRIB_REMOVED         = 602;
    
    public static final short CHANGE_FAILED          = 603;
    public static final short CHANGE_SUCCESS         = 605;
    public static final short REMOVE_SUCCESS         = 606;
    public static final short REMOVE_FAILED          = 607;
    
    public static final short QUERY_CONTENT_FAILED   = 608;
    public static final short QUERY_CONTENT_SUCCESS  = 609;
    
    /**
     * The watched object for change, removal and query results, or the target object for a
     * GET_CONTENT request.
     */
    private STObject               m_stObject;
    private int                    m_attributeId;
    private int                    m_requestId;
    /**
     * Error code for 603, 607 and 608 events.
     */
    private int                    m_reason;
    private int[]                  m_filter;
    private STExtendedAttribute    m_attribute;
    private STExtendedAttribute[]  m_attributeList;
    /**
     * For 601 and 602 events, the id of the session being notified; for 608 and 609 events, the
     * request id, boxed.
     */
    private Integer                m_listId;    

    /**
     * Used for SET_ATTRIB requests and CHANGE_SUCCESS results; the key is copied from the
     * attribute so that getAttributeKey works for both.
     */
    AttributeEvent( Object a_source, int a_id, STExtendedAttribute a_attrib ) 
    {
        super( a_source, a_id );
        Debug.stAssert( a_id == SET_ATTRIB || a_id == CHANGE_SUCCESS );
        m_attribute = a_attrib;
        m_attributeId = a_attrib.getKey();
    }

    AttributeEvent( Object a_source, int a_id, int attributeId) 
    {
        super( a_source, a_id );
        Debug.stAssert( a_id == REMOVE_ATTRIB || a_id == REMOVE_SUCCESS );
        m_attributeId = attributeId;
    }
    
    /**
     * Used for filter requests; the array is stored as given, without copying.
     */
    AttributeEvent( Object a_source, int a_id, int[] attrList) 
    {
        super( a_source, a_id );
        Debug.stAssert( a_id == SET_FILTER || 
            a_id == ADD_TO_FILTER || a_id == REMOVE_FROM_FILTER );
        m_filter = attrList;
    }

    AttributeEvent( Object a_source, int a_id, Integer listId, 
        STWatchedObject object, int attributeId ) 
    {
        super( a_source, a_id );
        Debug.stAssert( a_id == ATTRIB_REMOVED );
        m_stObject = object;       
        m_listId = listId;
        m_attributeId = attributeId;
    }
    
    AttributeEvent( Object a_source, int a_id, Integer listId, 
        STWatchedObject object,
        STExtendedAttribute[]  attrList ) 
    {
        super( a_source, a_id );
        Debug.stAssert( a_id == ATTRIB_CHANGED );
        m_stObject = object;       
        m_listId = listId;
        m_attributeList = attrList;
    }
    


    /**
     * Used for REMOVE_FAILED only, carrying the key and the server's error code.
     */
    protected AttributeEvent( Object a_source, int a_id, int a_attributeId, 
        int a_reason ) 
    {
        super( a_source, a_id );
        Debug.stAssert( a_id == REMOVE_FAILED );
        m_attributeId = a_attributeId;
        m_reason = a_reason;
    }

    AttributeEvent( Object a_source, int a_id, STExtendedAttribute a_attrib, 
        int a_reason ) 
    {
        super( a_source, a_id );
        Debug.stAssert( a_id == CHANGE_FAILED );
        m_attribute = a_attrib;
        m_reason = a_reason;
        m_attributeId = a_attrib.getKey(); 
    }

    /**
     * The only constructor that fills m_requestId, which AttribProtocolImpl reads back when
     * sending the 204 message.
     */
    AttributeEvent( Object a_source, int a_id, STObject a_objectId, 
        int attributeId, int a_requestId ) 
    {
        super( a_source, a_id );
        Debug.stAssert( a_id == GET_CONTENT );
        m_stObject = a_objectId;
        m_attributeId= attributeId;
        m_requestId = a_requestId;		
    }    
    	
 	

    /**
     * The request id goes into m_listId, so for query results getListId returns it and
     * getRequestId returns 0.
     */
    AttributeEvent( Object a_source, int a_id, int a_listId, 
        STObject a_stObject, int a_attributeId, int a_reason ) 
    {
        super( a_source, a_id );
        Debug.stAssert( a_id == QUERY_CONTENT_FAILED );
        m_listId = new Integer( a_listId );
        m_stObject = a_stObject;
        m_attributeId= a_attributeId;
		m_reason = a_reason;
    }  	

    AttributeEvent( Object a_source, int a_id, int a_listId, 
        STObject a_stObject, STExtendedAttribute attribute) 
    {
        super( a_source, a_id );
        Debug.stAssert( a_id == QUERY_CONTENT_SUCCESS );
        m_listId = new Integer( a_listId );
        m_stObject = a_stObject;
        m_attribute = attribute;
        m_attributeId= attribute.getKey();
    }

    /**
     * The cast is valid only when m_stObject holds an STWatchedObject, as it does for 601, 602,
     * 608 and 609 events.
     */
    public STWatchedObject getWatchedObject()
    {
    	return (STWatchedObject)m_stObject;
    }

    protected STObject getObjectId()
    {
        return m_stObject;
    }

    protected int[] getFilter()
    { 
        return m_filter;   
    }

    public int getAttributeKey()
    {
    	return m_attributeId;
    }
    
    Integer getListId() 
    {
        return m_listId;
    }
    
    /**
     * Replaces the inherited source field of the event.
     */
    void setSource( Object object )
    {
        source = object;
    }
    
    int getRequestId()
    {
        return m_requestId;
    }
  
	public STExtendedAttribute[] getAttributeList()
	{
		return m_attributeList;
	}

	public int getReason()
	{
		return m_reason;
	}
	
	public STExtendedAttribute getAttribute()
	{
		return m_attribute;
	}
}
