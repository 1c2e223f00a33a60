/*
 * Event object that reports which chat edit actions (cut, copy, paste, clear all) are enabled.
 */
package com.pelrara.sametime.chatui;

import java.util.EventObject;

/**
 * Carries the enabled state of the chat edit actions.
 */
public class ChatEditEvent extends EventObject
{   
    private boolean m_cutEnabled = false;
    private boolean m_copyEnabled = false;
    private boolean m_pasteEnabled = false;
	private boolean m_clearAllEnabled = false;
    
    /**
     * Each flag is set once when the event is built and has no setter, so a change in state needs
     * a new event.
     */
    public ChatEditEvent(Object source, 
						boolean cutEnabled,
						boolean copyEnabled,
						boolean pasteEnabled,
						boolean clearAllEnabled)
	{
        super(source);
		
        m_cutEnabled = cutEnabled;
        m_copyEnabled = copyEnabled;
        m_pasteEnabled = pasteEnabled;
		m_clearAllEnabled = clearAllEnabled;
    }
	
	public boolean getClearAllEnabled() {
	    return m_clearAllEnabled;
	}
	
	public boolean getCutEnabled() {
	    return m_cutEnabled;
	}
	
	public boolean getCopyEnabled() {
	    return m_copyEnabled;
	}
	
	public boolean getPasteEnabled() {
	    return m_pasteEnabled;
	}
}
