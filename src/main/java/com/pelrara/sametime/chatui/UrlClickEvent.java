package com.pelrara.sametime.chatui;

import java.util.EventObject;

/**
 * A URL clicked in a chat transcript.
 */
public class UrlClickEvent extends EventObject
{
	private String m_url;

	public UrlClickEvent(Object source, String url)
	{
		super(source);
		m_url = url;
	}

	public String getURL()
	{
		return m_url;
	}
}
