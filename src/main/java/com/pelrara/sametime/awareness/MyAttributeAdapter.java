package com.pelrara.sametime.awareness;

/**
 * The class implements empty methods and is meant to be overriden.
 */
public class MyAttributeAdapter implements MyAttributeListener
{
    /**
     * @param evt attribute event type
     */
    public void changeMyAttrFailed(AttributeEvent evt)
    {}

    /**
     * @param evt attribute event type
     */
    public void removeMyAttrFailed(AttributeEvent evt)
    {}

    /**
     * @param evt attribute event type
     */
    public void myAttrChanged(AttributeEvent evt)
    {}

    /**
     * @param evt attribute event type
     */
    public void myAttrRemoved(AttributeEvent evt)
    {}
}
