package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.types.STUser;

/**
 * What DefaultChatFactory keeps for each open JoinDialog: the meeting, its inviter and who hears
 * the answer.
 */
class JoinDialogInfo
{
	MeetingInfo m_meetingInfo;
	STUser m_inviter;
	JoinMeetingListener m_listener;

	JoinDialogInfo(MeetingInfo meetingInfo, STUser inviter, JoinMeetingListener listener)
	{
		m_meetingInfo = meetingInfo;
		m_inviter = inviter;
		m_listener = listener;
	}
}
