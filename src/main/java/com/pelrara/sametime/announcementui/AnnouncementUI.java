package com.pelrara.sametime.announcementui;

// The announcement UI component's API: opens the dialog that sends an announcement.

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STObject;

public interface AnnouncementUI extends STCompApi {

    // The name of the announcement UI component
    public static final String COMP_NAME = "com.pelrara.sametime.announcementui.AnnouncementUIComp";

    /**
     * Opens the send announcement dialog for the given users and groups.
     *
     * @param recipients The STUser and STGroup recipients.
     */
    public void sendAnnouncement(STObject[] recipients);
}
