/*
 * Declares the application-facing general awareness API, registered under COMP_NAME: listener
 * registration, an availability check, and change and removal requests that each return a request
 * id.
 */
package com.pelrara.sametime.generalawareness;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STAttribute;
import com.pelrara.sametime.core.types.STObject;

public interface GeneralAwarenessService extends STCompApi
{
  public final static String COMP_NAME         = "com.pelrara.sametime.generalawareness.GeneralAwarenessComp";
  public final static String COMP_VERSION      = "1.0.0";

  public void addGeneralAwarenessListener(GeneralAwarenessListener l);
  public void removeGeneralAwarenessListener(GeneralAwarenessListener l);
  boolean isServiceAvailable();
  /**
   * The returned id reappears as getRequestId on the later result event.
   */
  public Integer changeAttr(STObject object, STAttribute attr);
  public Integer removeAttr(STObject object, int key);
}
