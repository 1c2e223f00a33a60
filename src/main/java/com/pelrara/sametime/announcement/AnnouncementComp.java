/*
 * Sends and receives announcements over a multicast service. Outgoing calls encode a boolean reply
 * flag and a UTF message into a payload tagged with ANNOUNCEMENT_MSG. Incoming multicast events
 * with that tag are decoded in the same order and delivered as one AnnouncementEvent to each
 * registered listener. The multicast service is found by name in the constructor or, if absent
 * then, taken in componentLoaded, and the listener is attached at that point. Listener add and
 * remove are synchronized copy-on-write swaps, so delivery enumerates a snapshot without locking.
 */
package com.pelrara.sametime.announcement;

import com.pelrara.sametime.community.MultiCastEvent;
import com.pelrara.sametime.community.MultiCastListener;
import com.pelrara.sametime.community.MultiCastService;
import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.util.Debug;
import com.pelrara.sametime.core.util.NdrInputStream;
import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Sametime Announcement Service implementation.
 */
public class AnnouncementComp extends STComp implements AnnouncementService
{
    /**
     * Replaced on each add or remove and never altered in place, so an enumeration already in
     * progress keeps seeing the old contents.
     */
    private Vector m_listeners = new Vector();    
    /**
     * Stays null until a MultiCastService component is found; while null, sends are dropped and
     * nothing is received.
     */
    private MultiCastService m_mcService;    
    /**
     * One adapter instance is kept so that stop() removes exactly the object that was added.
     */
    private MultiCastListener m_mcListener;
    /**
     * Written as the type of every outgoing multicast and matched against incoming event types;
     * events with any other type are ignored.
     */
    private static final short ANNOUNCEMENT_MSG = 0;

    /**
     * Clones, appends, then swaps the reference; Vector does not filter duplicates, so a listener
     * added twice is notified twice per announcement.
     */
    public synchronized void addAnnouncementListener(AnnouncementListener l) {
        Vector coll = (Vector)m_listeners.clone();
        coll.addElement(l);
        m_listeners = coll;
    }

    /**
     * Detaches from the multicast service so no further announcements are dispatched; the listener
     * list is left as it is.
     */
    protected void stop() {
        Debug.println(this + " Stopped");

        if(null != m_mcService)
            m_mcService.removeMultiCastListener(m_mcListener);
    }

    /**
    * Sends an announcement message to the specified recipients
    * through the multicast service.
    */
    public void sendAnnouncement(STObject[] recipients,
                                 boolean isRespAllowed,
                                 String msgInfo) {

        // create STUser[] instread of STUserInstance[]
        for(int i=0; i<recipients.length; i++)
            if(recipients[i] instanceof STUserInstance)
                recipients[i] = new STUser(recipients[i].getId(),
                                           recipients[i].getName(),
                                           recipients[i].getDesc());
        try {
            // Payload layout is one boolean followed by a modified-UTF string; multiCastReceived
            // reads the same two fields in the same order, so both sides must change together.
            NdrOutputStream os = new NdrOutputStream();
            os.writeBoolean(isRespAllowed);
            os.writeUTF(msgInfo);
            // Sent only once m_mcService is set, either in the constructor or later by
            // componentLoaded. By this point any STUserInstance entries in the caller's array have
            // been replaced in place.
            if(null != m_mcService)
                m_mcService.sendMultiCast(recipients, ANNOUNCEMENT_MSG, os.toByteArray());
            else
                Debug.println(this + " multicast service not loaded, announcement not sent");
        } catch(java.io.IOException e) {
            // A failure while encoding abandons the send; the caller gets no exception, only the
            // printed stack trace.
            e.printStackTrace();
        }
    }    

    /**
     * Registers under COMP_NAME before looking up the multicast service, which may not be loaded
     * yet.
     */
    public AnnouncementComp(STSession session) throws DuplicateObjectException {
        super(COMP_NAME, session);
        session.registerComponent(getName(), this);

        // Forwards events to the package-private multiCastReceived, so this class need not
        // implement MultiCastListener itself.
        m_mcListener = new MultiCastListener() {
            public void multiCastReceived(MultiCastEvent e) {
                AnnouncementComp.this.multiCastReceived(e);
            }
        };

        // get the multicast service implementation
        m_mcService = (MultiCastService) session.getCompApi("com.pelrara.sametime.community.STBase");
        // On a null lookup no listener is attached here; componentLoaded attaches it later.
        if(null != m_mcService)
            m_mcService.addMultiCastListener(m_mcListener);
    }

    protected void start() {
        Debug.println(this + " Started");

    }

    public synchronized void removeAnnouncementListener(AnnouncementListener l) {
        Vector coll = (Vector)m_listeners.clone();
        coll.removeElement(l);
        m_listeners = coll;
    }

    /**
     * Takes only the first MultiCastService seen and only if the constructor found none, so the
     * listener is never registered twice.
     */
    protected void componentLoaded(STCompApi c) {
        if(null == m_mcService && c instanceof MultiCastService) {
            m_mcService = (MultiCastService) c;
            m_mcService.addMultiCastListener(m_mcListener);
        }
    }

    /**
     * Skips decoding entirely when no listeners are registered.
     */
    void multiCastReceived(MultiCastEvent e) {
        if (e.getType() == ANNOUNCEMENT_MSG &&
            m_listeners.size() > 0) {
            try 
            {
                // Reads back in write order: boolean first, then the UTF string.
                DataInputStream is = new NdrInputStream(e.getData());
                boolean isRespAllowed = is.readBoolean();
                String msgInfo = is.readUTF();
                // A single event object is shared by all listeners; the sender comes from the
                // multicast event.
                AnnouncementEvent ae = new AnnouncementEvent(this, AnnouncementEvent.MSG_RECEIVED, e.getSender(),
                                                             msgInfo, isRespAllowed);                
                
                // Enumerates the vector read at this point; listeners added or removed during
                // dispatch replace m_listeners and do not affect this loop.
                for(Enumeration listenerEnum = m_listeners.elements(); listenerEnum.hasMoreElements(); ) {
                    AnnouncementListener l = (AnnouncementListener) listenerEnum.nextElement();
                    l.announcementReceived(ae);
                }
            } catch (IOException exc) {
                // A short or malformed payload fails while reading, before any listener is called.
                exc.printStackTrace();
            }                  
        }
    }
}
