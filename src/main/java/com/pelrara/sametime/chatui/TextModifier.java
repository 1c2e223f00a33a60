package com.pelrara.sametime.chatui;

/**
 * Rewrites the text of a chat message before it is sent, and returns the text to send.
 */
public interface TextModifier
{
	public String TextSubmitted(String text);
}
