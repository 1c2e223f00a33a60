/*
 * Public API of the activity component: listener registration, and accepting a requested
 * MyActivity with client data or declining it with a reason.
 */
package com.pelrara.sametime.placessa;

import com.pelrara.sametime.core.comparch.STCompApi;

public interface ActivityService extends STCompApi{

   public final static String COMP_VERSION = "2.0.0";

   /**
    * Same string ActivityComp passes to its superclass as its component name.
    */
   public final static String COMP_NAME = "com.pelrara.sametime.placessa.ActivityComp";

	void addActivityServiceListener(ActivityServiceListener activityServiceListener);

	void acceptActivity(MyActivity myActivity, byte[] clientData);

	void declineActivity(MyActivity myActivity, int reason);

	void removeActivityServiceListener(ActivityServiceListener activityServiceListener);
}
