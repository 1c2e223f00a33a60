package com.pelrara.sametime.chatui;

/**
 * Told when a chat model turns into a conference or into a meeting.
 */
public interface ChatModelListener
{
	public void switchToConference();
	public void switchToMeeting(MeetingInfo meetingInfo);
}
