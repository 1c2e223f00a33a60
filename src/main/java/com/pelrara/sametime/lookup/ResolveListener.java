package com.pelrara.sametime.lookup;

import java.util.EventListener;

  /**
   * Event callback for the Resolver component.  
   * Register a listener with the Resolver to get name resolution callbacks.
   * @see Resolver
   */
public interface ResolveListener extends EventListener {
  
  /**
     * Event callback called when conflicts are encountered during matching.
     * @param e Event that contains information about the conflict.
     */
  public void resolveConflict(ResolveEvent e);
  /**
     * Event callback called when an error occurs during resolve.
     * @param e Event contains information about the error.
     */
  public void resolveFailed(ResolveEvent e);
  /**
     * Event callback called after a unique match has been found for a name.
     * @param e Event contains information about what was resolved.
     */
  public void resolved(ResolveEvent e);
}
