package com.pelrara.sametime.placessa;

import com.pelrara.sametime.core.types.STAttribute;

import java.util.Enumeration;

/**
 * This interface is implemented by all classes that can be part of a place, such
 * as sections, activities, and users.
 * 
 * @see PlacesService
 */
public interface PlaceMember {
    /**
     * Returns a member's ID. It uniquely identifies the member within its
     * place.
     * 
     * @return the member's ID.
     */
    public Integer getMemberId();

    /**
     * Returns the place to which the member belongs.
     * 
     * @return the place to which the member belongs.
     */
    public Place getPlace();

    /**
     * Changes or adds an attribute.
     * @param attrib the attribute
     */
    public void putAttribute(STAttribute attrib);

    /**
     * Removes the attribute of the specified type.
     * @param attrType
     *            the type of the attribute
     */
    public void removeAttribute(int attrType);

    /**
     * Asks the server for an attribute of a specified type.
     * 
     * @param attrType
     *            the type of the attribute.
     */
    void queryAttribute(int attrType);

    /**
     * Returns a list of the member's attributes.
     * 
     * @return a list of the member's attributes.
     */
    public Enumeration getAttributes();

    /**
     * Sends data to the entity from this member.
     * 
     * @param dataType
     *            the type associated with the data being sent
     * @param data
     *            the data
     */
    public void sendData(int dataType, byte[] data);

    /**
     * Sends a string to the entity from this member.
     * 
     * @param text
     *            the text to send
     */
    public void sendText(String text);

    /**
     * Adds a listener to the text and data this member receives.
     */
    public void addIncomingMessageListener(IncomingMessageListener listener);

    /**
     * Removes a listener added with addIncomingMessageListener.
     */
    public void removeIncomingMessageListener(IncomingMessageListener listener);
}
