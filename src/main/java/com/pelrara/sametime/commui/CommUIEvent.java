package com.pelrara.sametime.commui;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;

/**
 * The object containing the information related to a resolve event.
 */
public class CommUIEvent extends STEvent {

  /**
   * Resolve succeeded operation
   */
  public static int RESOLVE_SUCCESS = 1;

  /**
   * Resolve failed operation
   */
  public static int RESOLVE_FAILURE = 2;

  private STUser m_user;
  /**
   * Holds the failure code, not the event type that is passed to super.
   */
  private int m_reason;
  private String m_originalName;

  /**
   * Success constructor. m_reason is left at 0.
   */
  CommUIEvent(Object source, int reason, String originalName, STUser user) {
    super(source, reason);
    Debug.stAssert(reason == RESOLVE_SUCCESS);
    this.m_originalName = originalName;
    this.m_user = user;
  }

  /**
   * Failure constructor. m_user is left null.
   */
  CommUIEvent(Object source, int reason, String originalName, int error) {
    super(source, reason);
    Debug.stAssert(reason == RESOLVE_FAILURE);
    this.m_originalName = originalName;
    this.m_reason = error;
  }

  /**
   * Return the user on a resolve success
   *
   * @return User found
   */
  public STUser getUser() {
    return m_user;
  }

  /**
   * Return the reason on a resolve failure
   * @return reason of the failure
   */
  public int getReason() {
    return m_reason;
  }

  /**
   * Return the name being searched for
   *
   * @return Name searched for
   */
  public String getName() {
    return m_originalName;
  }
}
