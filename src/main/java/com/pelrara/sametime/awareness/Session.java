package com.pelrara.sametime.awareness;

/**
 * This class is used in the implementation of the AwarenessService. 
 * This class is used to maintain state information about a session.  
 * A Session is the state related to a client connection to a service.
 */
public class Session {
	/**
	 * Both fields are final, so a session's id and visibility are fixed at construction.
	 */
	final Integer m_id;
	final boolean m_visible;
    public Integer getId(){
    	return m_id;
    }
    public Session(Integer id, boolean visible){
    	m_id = id;
    	m_visible = visible;
    }
	public boolean isVisible() {
		return m_visible;
	}
}
