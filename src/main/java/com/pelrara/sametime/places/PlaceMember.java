package com.pelrara.sametime.places;

import com.pelrara.sametime.core.types.STExtendedAttribute;

import java.util.Enumeration;

/**
 * A member of a place: the place itself, a section, a user or an activity. Each has attributes
 * and can be sent text and data.
 */
public interface PlaceMember {
	Integer getMemberId();
	Place getPlace();
	void changeAttribute(STExtendedAttribute attribute);
	void removeAttribute(int key);
	void queryAttrContent(int key);
	Enumeration getAttributes();
	void sendText(String text);
	void sendData(int type, byte[] data);
	void processPlacesEvent(PlacesEvent event);
}
