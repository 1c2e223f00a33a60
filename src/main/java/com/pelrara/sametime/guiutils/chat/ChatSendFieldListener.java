/*
 * The five notifications a ChatSendField sends: typing started or stopped, text submitted, content
 * changed, and selection changed.
 */
package com.pelrara.sametime.guiutils.chat;

import java.util.EventListener;

public interface ChatSendFieldListener
extends EventListener {

	public void startedResponse(ChatSendFieldEvent e);
	public void stoppedResponse(ChatSendFieldEvent e);
	public void textSubmitted(ChatSendFieldEvent e);
	public void contentChanged(ChatSendFieldEvent e);
	public void selectionChanged(ChatSendFieldEvent e);
}
