package com.pelrara.sametime.placessa;

/**
 * A listener to an activity of a place: the member events of the activity.
 */
public interface ActivityListener extends PlaceMemberListener
{
}
