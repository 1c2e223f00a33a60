package com.pelrara.sametime.places;

/**
 * Listens to the attributes of a place member and to failed requests on it.
 */
public interface PlaceMemberListener {
	void attributeChanged(PlaceMemberEvent event);
	void attributeRemoved(PlaceMemberEvent event);
	void removeAttributeFailed(PlaceMemberEvent event);
	void changeAttributeFailed(PlaceMemberEvent event);
	void queryAttrContentFailed(PlaceMemberEvent event);
	void sendFailed(PlaceMemberEvent event);
}
