package com.pelrara.sametime.core.util.connection;

/**
 * Holds the lock shared by the whole VM around connection attempts that change the system proxy
 * properties.
 */
class VMLock {

  private static final Object c_locker = new Object();

  static Object getLocker() {
    return c_locker;
  }
}
