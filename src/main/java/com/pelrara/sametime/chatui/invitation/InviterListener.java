package com.pelrara.sametime.chatui.invitation;

import com.pelrara.sametime.core.types.STUser;

/**
 * Information is delivered by the InviterListener about the current status of an invitation.
 */
public interface InviterListener {
	/**
	 * The invited user's client does not support the Post message delivery mechanism.
	 */
	public void invitationToOldClient(Inviter anInviter, STUser invited);
	/**
	 * A message for the inviter's benefit that his invitation has been declined.
	 */
	public void invitationDeclined(Inviter anInviter, STUser invited, int reason);
}
