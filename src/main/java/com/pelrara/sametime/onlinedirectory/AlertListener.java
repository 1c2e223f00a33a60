/*
 * Callbacks an Alerter fans each online reply or alert failure out to.
 */
package com.pelrara.sametime.onlinedirectory;

public interface AlertListener
{
    public void userOnline(AlertEvent alertEvent);
    public void alertFailed(AlertEvent alertEvent);

}
