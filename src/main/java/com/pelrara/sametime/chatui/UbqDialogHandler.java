package com.pelrara.sametime.chatui;

import com.pelrara.sametime.guiutils.misc.UbqDialog;
import com.pelrara.sametime.guiutils.misc.UbqDialogListener;

/**
 * Passes the close of a chat info UbqDialog on to a DialogListener: its only button (index 0) is
 * OK (1); a close by the window gives 0.
 */
class UbqDialogHandler implements UbqDialogListener
{
	private DialogListener m_listener;

	UbqDialogHandler(DialogListener listener)
	{
		m_listener = listener;
	}

	public void ubqDialogClosed(UbqDialog dialog, int pressedButton, boolean checkBoxState)
	{
		m_listener.dialogClosed(pressedButton == 0 ? 1 : 0);
	}
}
