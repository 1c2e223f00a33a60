package com.pelrara.sametime.chatui;

/**
 * Told when a URL is clicked in a chat transcript.
 */
public interface UrlClickListener
{
	public void urlClicked(UrlClickEvent event);
}
