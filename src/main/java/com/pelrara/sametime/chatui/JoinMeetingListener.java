package com.pelrara.sametime.chatui;

/**
 * Told whether the user joins or declines a meeting he was invited to.
 */
public interface JoinMeetingListener
{
	public void acceptMeeting(MeetingInfo meetingInfo);
	public void declineMeeting(MeetingInfo meetingInfo);
}
