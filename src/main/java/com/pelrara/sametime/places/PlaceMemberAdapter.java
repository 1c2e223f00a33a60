/*
 * Gives every PlaceMemberListener callback an empty body, so a subclass such as SectionAdapter
 * overrides only the notices it handles.
 */
package com.pelrara.sametime.places;

public class PlaceMemberAdapter implements PlaceMemberListener {
	public void attributeChanged(PlaceMemberEvent event) {}
	public void attributeRemoved(PlaceMemberEvent event) {}
	/**
	 * Unless a subclass overrides these, failed attribute and send requests are dropped without
	 * notice.
	 */
	public void removeAttributeFailed(PlaceMemberEvent event) {}
	public void changeAttributeFailed(PlaceMemberEvent event) {}
	public void queryAttrContentFailed(PlaceMemberEvent event) {}
	public void sendFailed(PlaceMemberEvent event) {}
}
