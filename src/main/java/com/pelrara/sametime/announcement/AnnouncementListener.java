package com.pelrara.sametime.announcement;

/**
 * Listener of the announcement component.
 */
public interface AnnouncementListener {

    /**
     * Called when an announcement was received.
     */
    void announcementReceived(AnnouncementEvent event);
}
