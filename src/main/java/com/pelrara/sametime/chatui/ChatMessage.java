/*
 * Immutable record of a single chat message: who sent it, its text, and whether it came from the
 * local user.
 */
package com.pelrara.sametime.chatui;

import com.pelrara.sametime.core.types.STUser;

/**
 * Instances of this class represents instant messages.
 */
public class ChatMessage
{
    private final STUser m_user;
    private final String m_text;
	private final boolean m_isMyText;
    
    public ChatMessage(STUser user, String text, boolean isMyText)
    {
        m_user = user;
        m_text = text;                
		m_isMyText = isMyText;
    }
	
	public STUser getUser() {
		return m_user;
	}
	
	/**
	 * Uses the sender's display name, while toString uses getName from STUser.
	 */
	public String getName() {
		return m_user.getDisplayName();
	}
	
	public String getText() {
		return m_text;
	}
	
	public boolean isMyText() {
		return m_isMyText;
	}
	
	public String toString() {
		return m_user.getName() + " " + m_text;
	}
 }
