package com.pelrara.sametime.placessa;

/**
 * A listener to a user in a place: its member events and its moves between sections.
 */
public interface UserInPlaceListener extends PlaceMemberListener
{
    void movedToSection(UserInPlaceEvent event);

    void moveToSectionFailed(UserInPlaceEvent event);
}
