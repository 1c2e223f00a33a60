package com.pelrara.sametime.guiutils.chat;

/**
 * Empty implementations of every ChatAreaListener method, so subclasses override only the events
 * they need.
 */
public class ChatAreaAdapter
implements ChatAreaListener {

	public void chatAreaStatusChanged(ChatAreaEvent e) {
	}

	public void chatAreaContentChanged(ChatAreaEvent e) {
	}

	public void chatURLClicked(ChatAreaEvent e) {
	}

}
