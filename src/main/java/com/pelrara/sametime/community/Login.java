package com.pelrara.sametime.community;

import com.pelrara.sametime.core.types.STPrivacyList;
import com.pelrara.sametime.core.types.STServer;
import com.pelrara.sametime.core.types.STUserInstance;
import com.pelrara.sametime.core.types.STUserStatus;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The login of an STBase session: my user instance, status, privacy list and server. A new Login
 * is made on each login and handed out by the logged in event and by CommunityService.getLogin.
 * Changes of status, privacy and name take effect when the server confirms them; the listeners
 * are then told.
 */
public class Login {

    private STBase m_base;

    private Vector m_myStatusListeners = new Vector();

    private Vector m_myPrivacyListeners = new Vector();

    private Vector m_myNameListeners = new Vector();

    Login(STBase base) {
        m_base = base;
    }

    /**
     * Gets my user instance as the server gave it at login.
     */
    public STUserInstance getMyUserInstance() {
        return m_base.getUserInstance();
    }

    /**
     * Gets my current status.
     */
    public STUserStatus getMyStatus() {
        return m_base.getStatus();
    }

    /**
     * Asks the server to change my status.
     */
    public void changeMyStatus(STUserStatus status) {
        m_base.setStatus(status);
    }

    /**
     * Gets my current privacy list.
     */
    public STPrivacyList getMyPrivacy() {
        return m_base.getPrivacy();
    }

    /**
     * Asks the server to change my privacy list.
     */
    public void changeMyPrivacy(STPrivacyList privacyList) {
        m_base.setPrivacy(privacyList);
    }

    /**
     * Asks the server to change my user name. Only an anonymous user may do so.
     */
    public void changeMyUserName(String name) {
        m_base.changeUserName(name);
    }

    /**
     * Gets the server of my user instance.
     */
    public STServer getServer() {
        return getMyUserInstance().getServerId();
    }

    /**
     * Gets the server this session connected through.
     */
    public STServer getConnectingServer() {
        return m_base.getConnectingServer();
    }

    /**
     * Gets the version of the server, major version in the high 16 bits and minor in the low.
     */
    public int getServerVersion() {
        return m_base.getServerVersion();
    }

    public synchronized void addMyStatusListener(MyStatusListener l) {
        Vector v = (Vector) m_myStatusListeners.clone();
        v.addElement(l);
        m_myStatusListeners = v;
    }

    public synchronized void addMyPrivacyListener(MyPrivacyListener l) {
        Vector v = (Vector) m_myPrivacyListeners.clone();
        v.addElement(l);
        m_myPrivacyListeners = v;
    }

    public synchronized void addMyNameListener(MyNameListener l) {
        Vector v = (Vector) m_myNameListeners.clone();
        v.addElement(l);
        m_myNameListeners = v;
    }

    /**
     * Tells the status listeners of a changed status. Other ids are ignored.
     */
    void processMyStatusEvent(MyStatusEvent event) {
        if (event.getId() != -2147483647)
            return;
        event.setSource(this);
        for (Enumeration e = m_myStatusListeners.elements(); e.hasMoreElements();)
            ((MyStatusListener) e.nextElement()).myStatusChanged(event);
        event.setConsumed(true);
    }

    /**
     * Tells the privacy listeners of a changed or denied privacy list. Other ids are ignored.
     */
    void processMyPrivacyEvent(MyPrivacyEvent event) {
        int id = event.getId();
        if (id != MyPrivacyEvent.PRIVACY_LIST_CHANGED && id != MyPrivacyEvent.PRIVACY_DENIED)
            return;
        event.setSource(this);
        for (Enumeration e = m_myPrivacyListeners.elements(); e.hasMoreElements();) {
            MyPrivacyListener l = (MyPrivacyListener) e.nextElement();
            if (id == MyPrivacyEvent.PRIVACY_LIST_CHANGED)
                l.myPrivacyChanged(event);
            else
                l.changeMyPrivacyDenied(event);
        }
        event.setConsumed(true);
    }

    /**
     * Tells the name listeners of a changed or denied user name. Other ids are ignored.
     */
    void processMyNameEvent(MyNameEvent event) {
        int id = event.getId();
        if (id != -2147483647 && id != -2147483646)
            return;
        event.setSource(this);
        for (Enumeration e = m_myNameListeners.elements(); e.hasMoreElements();) {
            MyNameListener l = (MyNameListener) e.nextElement();
            if (id == -2147483647)
                l.myNameChanged(event);
            else
                l.changeMyNameDenied(event);
        }
        event.setConsumed(true);
    }
}
