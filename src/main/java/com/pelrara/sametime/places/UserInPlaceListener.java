package com.pelrara.sametime.places;

/**
 * Listens to a user in a place: the member callbacks of PlaceMemberListener.
 */
public interface UserInPlaceListener extends PlaceMemberListener {
}
