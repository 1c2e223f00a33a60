package com.pelrara.sametime.chatui.invitation;

/**
 * Told which button of a JoinDialog was pressed.
 */
public interface JoinDialogListener
{
	public void joinDlgJoinButtonPressed(JoinDialog dialog);
	public void joinDlgCloseButtonPressed(JoinDialog dialog);
	public void joinDlgRespondButtonPressed(JoinDialog dialog);
}
