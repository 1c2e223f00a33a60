package com.pelrara.sametime.chatui;

/**
 * Told when a chat info dialog closes: 1 for its OK button, 0 when it was closed otherwise.
 */
public interface DialogListener
{
	public void dialogClosed(int cmd);
}
