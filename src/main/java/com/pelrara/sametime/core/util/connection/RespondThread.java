package com.pelrara.sametime.core.util.connection;

/**
 * Runs the native respond loop of the agent links.
 */
class RespondThread extends Thread {

  public void run() {
    AgentLink.respondThread();
  }
}
