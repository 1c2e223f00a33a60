package com.pelrara.sametime.awarenessui;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;

/**
 * The reason is set only by constructors that take one. All others leave it at 0.
 */
public class AwarenessViewEvent extends STEvent {

   private STUser[ ] m_users;
   private int         m_reason;

    /**
	* Reason that indicates that users were added successfully.
	*/
  public final static int USERS_ADDED = 1;

    /**
	* Reason that indicates that adding users failed.
	*/
  public final static int ADD_USER_FAILED = 2;

    /**
	* Reason that indicates that user's status changed (e.g.: online <BR>
	* offline, busy e.t.c.)
	*/
  public final static int STATUS_CHANGED = 7;
  
    /**
	* Reason that indicates selection changed.
	*/
  public final static int SELECTION_CHANGED = 8;

    /**
	* Reason that indicates users were removed.
	*/
  public final static int USERS_REMOVED = 12;

    /**
	* Reason that indicates the awareness service is available.
	*/
  public final static int AWARENESS_SERVICE_AVAILABLE = 9;

    /**
	* Reason that indicates the awareness service is unavailable.
	*/
  public final static int AWARENESS_SERVICE_UNAVAILABLE = 10;

	/**
	* Returns the users that are associated with the event.
	* @return The users that are associated with the event, or <CODE>null</CODE> <BR>
	* if the event was created without users.
	*/
	public  STUser[ ] getUsers() {
		return m_users;
	}
	
    /**
	* @param id The event id represents the reason that an event was fired.
	* @param source The object on which the event occurred.
	* @param reason The reason that the AwarenessViewEvent was generated.
	*/
  public AwarenessViewEvent(int id, Object source, int reason) {
    // STEvent takes the source before the id, the reverse order of this constructor.
    super(source, id);
    m_reason = reason;
  }
  
	/**
	* This constructor is used for the <CODE>ADD_USER_FAILED</CODE> event <BR>
	* in order to point on user/s that caused failure.
	*/
  public AwarenessViewEvent(int id, Object source, STUser[] users, int reason) {
    super(source, id);
    // Only ADD_USER_FAILED may carry both users and a reason.
    Debug.stAssert(id == ADD_USER_FAILED);
    m_users  = users;
    m_reason = reason;
  }

  public AwarenessViewEvent(int id, Object source, STUser[] users) {
    super(source, id);
    // For these ids the reason stays 0.
    Debug.stAssert(id == USERS_ADDED || id == USERS_REMOVED || id == STATUS_CHANGED || id==SELECTION_CHANGED);
    m_users = users;
  }

  public AwarenessViewEvent(int id) {
    // The event has no source and no users, so getUsers returns null.
    super(null, id);
    Debug.stAssert(id == AWARENESS_SERVICE_AVAILABLE || id == AWARENESS_SERVICE_UNAVAILABLE);
  }

	/**
	* @see #USERS_ADDED
	* @see #ADD_USER_FAILED
	* @see #STATUS_CHANGED
	*/
  public int getReason() {
	return m_reason;
  }
}
