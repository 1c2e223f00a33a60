package com.pelrara.sametime.awareness;

/**
 * Receives changes to the current user's own attributes. MyAttributeAdapter supplies empty bodies
 * for all four methods.
 */
public interface MyAttributeListener
{
    /**
     * Called when changing an attribute associated with the
     * current user failed.
     * 
     * @param evt attribute event type
     */
    public void changeMyAttrFailed(AttributeEvent evt);

    /**
     * Called when removing an attribute associated with the
     * current user failed.
     * 
     * @param evt attribute event type
     */
    public void removeMyAttrFailed(AttributeEvent evt);


    /**
     * An attribute of the current user has been changed
     * 
     * @param evt attribute event type
     */
    public void myAttrChanged(AttributeEvent evt);

    /**
     * A attribute has been removed by the user
     * 
     * @param evt attribute event type
     */
    public void myAttrRemoved(AttributeEvent evt);
}
