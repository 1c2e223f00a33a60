/*
 * Carries one received announcement: its sender, message text and whether a reply is allowed.
 * AnnouncementComp creates it with id MSG_RECEIVED and passes it to every listener.
 */
package com.pelrara.sametime.announcement;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;

/**
 * Announcement
 */
public class AnnouncementEvent extends STEvent
{    
	private STUser m_sender;
	private String m_msg;
	/**
	 * Package-visible, and exposed publicly through isResponseAllowed.
	 */
	boolean m_isResponseAllowed;
    
    /** this event has an int ID which is set to MSG_RECEIVED */
    public static final int MSG_RECEIVED = 0x80000001;
      
    /**
     * Package-private, so only the announcement package creates these events; the assertion checks
     * that the id is MSG_RECEIVED.
     */
    AnnouncementEvent(Object source, int id, 
                      STUser sender, String msg,
                      boolean respAllowed) {
        super(source, id);
        Debug.stAssert(id == MSG_RECEIVED);

        m_sender = sender;
        m_msg = msg;
        m_isResponseAllowed = respAllowed;
    }

	public boolean isResponseAllowed() {
		return m_isResponseAllowed;
    }

    public STUser getSender() {
        return m_sender;
    }

    public String getMsgText() {
        return m_msg;
    }
}
