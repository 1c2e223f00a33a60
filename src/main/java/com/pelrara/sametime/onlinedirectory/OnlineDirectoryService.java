package com.pelrara.sametime.onlinedirectory;

import com.pelrara.sametime.core.comparch.STCompApi;

/**
 * The online directory service of a server application: locates users and groups (the server each
 * user is on) and alerts when a user comes online.
 */
public interface OnlineDirectoryService extends STCompApi
{
    public final static String COMP_VERSION = "1.0.0";
    public final static String COMP_NAME = "com.pelrara.sametime.onlinedirectory.OnlineDirectoryComp";

    public Locator createLocator();

    public Alerter createAlerter();

    public void addOnlineDirectoryServiceListener(OnlineDirectoryServiceListener listener);

    public void removeOnlineDirectoryServiceListener(OnlineDirectoryServiceListener listener);

    public boolean isServiceAvailable();
}
