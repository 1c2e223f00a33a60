/*
 * Links the announcement service to the user interface. A listener is registered with the
 * announcement service, found at construction or later in componentLoaded, and opens an
 * AnnouncementDialog for each incoming announcement unless the user's own status is
 * do-not-disturb. sendAnnouncement opens a compose dialog owned by the session's main frame, and
 * stop removes the listener.
 */
package com.pelrara.sametime.announcementui;

import com.pelrara.sametime.announcement.AnnouncementEvent;
import com.pelrara.sametime.announcement.AnnouncementListener;
import com.pelrara.sametime.announcement.AnnouncementService;
import com.pelrara.sametime.community.CommunityService;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUserStatus;
import com.pelrara.sametime.core.util.Debug;

import java.awt.Frame;

 /**
  * Announcement UI
  */
public class AnnouncementUIComp extends STComp implements AnnouncementUI {
    STSession m_session;
    private AnnouncementService m_announcementSvc;
    CommunityService m_communitySvc;
    /**
     * One handler instance, so stop removes the same object that was added.
     */
    private AnnouncementEventHandler m_announcementEventHandler;

    protected void stop() {
        Debug.println(this + " Stopped");
        if (m_announcementSvc != null)
            m_announcementSvc.removeAnnouncementListener(m_announcementEventHandler);
    }

    /**
     * Opens the compose dialog; the recipients are passed through unchanged.
     */
    public void sendAnnouncement(STObject[] recipients) {
        new SendAnnouncementDialog(getMainFrame(), m_session, recipients);
    }

    public AnnouncementUIComp(STSession session) throws DuplicateObjectException {
        super("com.pelrara.sametime.announcementui.AnnouncementUIComp", session);
        m_session = session;
        m_session.registerComponent(getName(), this);
        m_announcementEventHandler = new AnnouncementEventHandler();
        // If the service is not loaded yet, componentLoaded attaches the handler later.
        m_announcementSvc = (AnnouncementService) m_session.getCompApi(AnnouncementService.COMP_NAME);
        if (m_announcementSvc != null)
            m_announcementSvc.addAnnouncementListener(m_announcementEventHandler);
        // Used only to read the user's own status when an announcement arrives.
        m_communitySvc = (CommunityService) m_session.getCompApi("com.pelrara.sametime.community.STBase");
    }
    
    /**
     * Falls back to a new, never-shown Frame when the session has no "mainFrame" property.
     */
    private Frame getMainFrame() {
        Frame frame = (Frame)m_session.getSessionProperty("mainFrame");
        if (frame == null)
            return( new Frame() );
        else
            return( frame );
    }    

    /**
     * Takes only the first AnnouncementService seen, and only if none was found at construction.
     */
    protected void componentLoaded(STCompApi c) {
        if (m_announcementSvc == null && c instanceof AnnouncementService) {
            m_announcementSvc = (AnnouncementService) c;
            m_announcementSvc.addAnnouncementListener(m_announcementEventHandler);
        }
    }

    private class AnnouncementEventHandler implements AnnouncementListener {
        /**
         * Each announcement opens its own new dialog; earlier dialogs are not reused.
         */
        public void announcementReceived(AnnouncementEvent e) {
            // No dialog is shown while the user's own status is do-not-disturb.
            if (!m_communitySvc.getLogin().getMyStatus().isStatus(STUserStatus.ST_USER_STATUS_DND))
                new AnnouncementDialog(m_session, e);
        }            
    }
}
