package com.pelrara.sametime.commui;

import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;

/**
 * Factory for Components needed by CommUI
 */
public interface CommUIFactory {

  /**
   * Show an administrative message in an application specific dialog.
   * @param session The reference to the STSession to use
   * @param message The message to display
   */
  public void showAdminMessage( STSession session, String message );

  /**
   * @param session The reference to the STSession to use
   * @param listener To be notified of resolve events
   * @param results The results of the parent Resolver
   * @param original The original name
   */
  public void openResolveDialog( STSession session, ResolveViewListener listener, STUser[] results, String original );

  /**
   * Show a login error messages
   *
   * @param session The reference to the STSession to use
   * @param reason The reason for the error
   * @param messages The strings to display in an application specific method
   */
  public void showErrorMessage( STSession session, int reason, String[] messages );
}
