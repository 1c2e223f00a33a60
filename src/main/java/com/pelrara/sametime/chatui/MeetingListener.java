package com.pelrara.sametime.chatui;

import java.net.URL;

/**
 * Supplied by the application: launches a non-chat meeting at the given URL, or hears why it
 * could not be created.
 */
public interface MeetingListener
{
	public void launchMeeting(MeetingInfo meetingInfo, URL url);
	public void meetingCreationFailed(MeetingInfo meetingInfo, int reason);
}
