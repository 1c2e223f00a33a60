package com.pelrara.sametime.chatui.invitation;

/**
 * Told when an invitation to a meeting arrives, and whether the inviter asked for an automatic
 * join.
 */
public interface InvitationListener
{
	public void invitedToMeeting(Invitation invitation, boolean autoJoin);
}
