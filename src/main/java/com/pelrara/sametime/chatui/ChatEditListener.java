package com.pelrara.sametime.chatui;

/**
 * Told when the enabled state of the chat edit actions (cut, copy, paste, clear all) changes.
 */
public interface ChatEditListener
{
	public void editStatusChanged(ChatEditEvent event);
}
