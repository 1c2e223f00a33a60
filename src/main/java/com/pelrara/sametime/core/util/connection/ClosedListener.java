package com.pelrara.sametime.core.util.connection;

/**
 * Listens for the closing of a connection.
 */
public interface ClosedListener {

  /**
   * Called when the connection was closed.
   * @param reason  The reason the connection was closed
   * @param c       The connection that was closed
   */
  void onConnectionClosed(int reason, Connection c);
}
