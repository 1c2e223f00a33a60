package com.pelrara.sametime.onlinedirectory;

import com.pelrara.sametime.core.types.STUser;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The alerters waiting for one user to come online. The answer is handed to each of them with the
 * watched user set in the event.
 */
class UserWatchers
{
    private STUser m_user;
    private Vector m_alerters = new Vector();

    UserWatchers(STUser user)
    {
        m_user = user;
    }

    void addAlerter(Alerter alerter)
    {
        if(!m_alerters.contains(alerter))
            m_alerters.addElement(alerter);
    }

    void userOnline(AlertEvent alertEvent)
    {
        alertEvent.setUser(m_user);
        Enumeration alerters = m_alerters.elements();
        while(alerters.hasMoreElements())
            ((Alerter)alerters.nextElement()).userOnline(alertEvent);
    }

    void alertFailed(AlertEvent alertEvent)
    {
        alertEvent.setUser(m_user);
        Enumeration alerters = m_alerters.elements();
        while(alerters.hasMoreElements())
            ((Alerter)alerters.nextElement()).alertFailed(alertEvent);
    }
}
