package com.pelrara.sametime.guiutils.chat;

import java.util.EventListener;

/**
 * Listens to a ChatArea: selection status, empty/non-empty content and clicked URLs.
 */
public interface ChatAreaListener
extends EventListener {

	public void chatAreaStatusChanged(ChatAreaEvent e);
	public void chatAreaContentChanged(ChatAreaEvent e);
	public void chatURLClicked(ChatAreaEvent e);
}
