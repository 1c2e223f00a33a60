package com.pelrara.sametime.commui;

/**
 * Listener for a user or group picked from a resolve list.
 * @see ResolveListController
 */
interface ResolveListListener {

  /**
   * Called when an object was picked.
   * @param name the name it was picked for, or null when picked from the list alone.
   * @param object the STUser or STGroup picked.
   */
  public void stObjectSelected(String name, com.pelrara.sametime.core.types.STObject object);
}
