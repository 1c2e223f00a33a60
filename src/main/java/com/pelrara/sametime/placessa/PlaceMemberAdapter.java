/*
 * Implements every PlaceMemberListener callback with an empty body, so a subclass such as
 * PlaceAdapter overrides only the notices it needs and the rest do nothing.
 */
package com.pelrara.sametime.placessa;

public class PlaceMemberAdapter implements PlaceMemberListener {
 
    
    public void putAttributeFailed(PlaceMemberEvent event) {
    }

    public void removeAttributeFailed(PlaceMemberEvent event) {
    }

    public void queryAttributeFailed(PlaceMemberEvent event) {
    }

    public void sendFailed(PlaceMemberEvent event) {
    }

    public void attributeChanged(PlaceMemberEvent event) {
    }

    public void attributeRemoved(PlaceMemberEvent event) {
    }
}
