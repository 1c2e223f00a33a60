package com.pelrara.sametime.core.util.connection;

/**
 * General interface for handling a connection creation and listening for events from a connection.
 */
public interface ConnectionListener extends ClosedListener, DataListener {

  /**
   * Called when object successfully connected to a connection.
   * @param conn  The connection that was established
   */
  void onConnected(Connection conn);

  /**
   * Called when object could not succesfully connect to a connection.
   * The reason for failing to connect is not passed.
   */
  void onConnectFailed();




}
