/*
 * Adds connection lifecycle callbacks to a channel message listener. ConnectionHandler calls them
 * on every registered master listener, passing itself.
 */
package com.pelrara.sametime.community.kernel.connhandler;

public interface MasterCnlListener extends CnlMsgListener {

  public void onConnectFailed(ConnectionHandler connectionHandler);
  public void onNetworkErrorOccured(ConnectionHandler connectionHandler);
  public void onConnectionClosed(int reason, ConnectionHandler connectionHandler);
  public void onConnected(ConnectionHandler connectionHandler);

}
