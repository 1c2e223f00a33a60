/*
 * A ChatSendFieldListener whose five methods do nothing, so subclasses override only the
 * notifications they need.
 */
package com.pelrara.sametime.guiutils.chat;

public class ChatSendFieldAdapter
implements ChatSendFieldListener {

	public void startedResponse(ChatSendFieldEvent e) {
	}

	public void stoppedResponse(ChatSendFieldEvent e) {
	}

	public void textSubmitted(ChatSendFieldEvent e) {
	}

	public void contentChanged(ChatSendFieldEvent e) {
	}

	public void selectionChanged(ChatSendFieldEvent e) {
	}

}
