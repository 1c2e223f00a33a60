package com.pelrara.sametime.generalawareness;

/** Listen to events from the the GeneralAwareness Service*/

public interface GeneralAwarenessListener
{

  /** The general awareness attribute was changed */
  void attrChanged(AttributeEvent e);

  /** The general awareness attribute change failed*/
  void changeAttrFailed(AttributeEvent e);

  /** The general awareness attribute was removed */
  void attrRemoved(AttributeEvent e);

  /** The general awareness attribute could not be removed*/
  void removeAttrFailed(AttributeEvent e);

  /** The general awareness service is available*/
  void serviceAvailable(GeneralAwarenessServiceEvent e);

  /** The general awareness service is not available*/
  void serviceUnavailable(GeneralAwarenessServiceEvent e);
}
