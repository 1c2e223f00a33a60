package com.pelrara.sametime.core.util.connection;

/**
 * Listens for data received on a connection.
 */
public interface DataListener {

  /**
   * Called when data was received on the connection.
   * @param data  The received bytes
   * @param c     The connection the data was received on
   */
  void onReceive(byte[] data, Connection c);
}
