package com.pelrara.sametime.lookup;

  /**
   * Abstract adapter for the name resolution callback.
   * Derive a class from this adapter and override the desired methods.
   * @see ResolveEvent
   */
public abstract class ResolveAdapter implements ResolveListener {
  
  /**
     * Called when conflicts are encountered during matching.
     * @param e Event that contains information about the conflict.
     */
  public void resolveConflict(ResolveEvent e) {};
  /**
     * Called when an error occurs during resolve.
     * @param e Event contains information about the error.
     */
  public void resolveFailed(ResolveEvent e) {};
  /**
     * Called after a unique match has been found for a name.
     * @param e Event contains information about what was resolved.
     */
  public void resolved(ResolveEvent e) {};
}
