package com.pelrara.sametime.awareness;

/**
 * Base Listener interface
 * 
 *    
 */

public interface AttributeListener
{
    /** 
     * Callback upon attribute changed
     * 
     */
    public void attrChanged(AttributeEvent evt);
    
    /** 
     * Callback upon attribute(s) removed
     * 
     */
    public void attrRemoved(AttributeEvent evt);
    
    /**
     * A QUERY_CONTENT_FAILED event carries the nonzero status from the 608 message in getReason.
     */
    public void queryAttrContentFailed(AttributeEvent evt);
    
    public void attrContentQueried(AttributeEvent evt);  
      
}
