package com.pelrara.sametime.chatui.invitation;

import com.pelrara.sametime.core.constants.EncLevel;
import com.pelrara.sametime.core.types.STUser;

import java.awt.Dialog;
import java.util.Vector;

/**
 * Told when an InviteDialog is sent (with the meeting title, the invitation text, the invitees,
 * the encryption level and the Integer activity ids) or canceled.
 */
public interface InviteDialogListener
{
	public void inviteDialogCanceled(Dialog dialog);
	public void inviteDlgSendClicked(Dialog dialog, String meetingTitle, String inviteText,
		STUser[] invitees, EncLevel encLevel, Vector activities);
}
