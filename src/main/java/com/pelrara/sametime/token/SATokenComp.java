/*
 * Public face of the per-user token service. generateToken posts a GENERATE_TOKEN_FOR_USER event,
 * and the SATokenImpl built in the constructor acts on that id. Result events that reach
 * processSTEvent are forwarded to every registered TokenServiceListener. Listener registration is
 * copy-on-write, so dispatch walks a snapshot of the list without taking the lock.
 */
package com.pelrara.sametime.token;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Vector;

public class SATokenComp extends STComp
        implements SATokenService {

    private Vector m_listenerList = new Vector();
    private SATokenImpl m_impl = null;

    protected void stop() {
        Debug.println(this + " Stopped");
    }

    /**
     * Every listener gets the same event object, with its source reset to this component and
     * marked consumed after the call. Ids other than the two result ids are skipped.
     */
    protected void processTokenEvent(TokenEvent tokenevent) {
        for (Enumeration enumeration = m_listenerList.elements(); enumeration.hasMoreElements(); ) {
            TokenServiceListener tokenservicelistener = (TokenServiceListener) enumeration.nextElement();
            switch (tokenevent.getId()) {
                case TokenEvent.TOKEN_GENERATED_FOR_USER:
                    tokenevent.setSource(this);
                    tokenservicelistener.tokenGenerated(tokenevent);
                    tokenevent.setConsumed(true);
                    break;
                case TokenEvent.GENERATE_TOKEN_FAILED_FOR_USER:
                    tokenevent.setSource(this);
                    tokenservicelistener.generateTokenFailed(tokenevent);
                    tokenevent.setConsumed(true);
                    break;
            }
        }
    }

    public void generateToken(STUser stuser) {
        sendEvent(new TokenEvent(this, TokenEvent.GENERATE_TOKEN_FOR_USER, stuser));
    }

    /**
     * Builds the implementation, then registers this component with the session under
     * SATokenService.COMP_NAME.
     */
    public SATokenComp(STSession stsession)
            throws DuplicateObjectException {
        super(SATokenService.COMP_NAME, stsession);
        m_impl = new SATokenImpl(stsession);
        stsession.registerComponent(getName(), this);
    }

    protected void start() {
        Debug.println(this + " Started");
    }

    /**
     * Clones, edits and swaps the list under the lock, so an enumeration already running in
     * processTokenEvent keeps the old snapshot. Removing a listener that is not present leaves the
     * list unchanged.
     */
    public synchronized void removeTokenServiceListener(TokenServiceListener tokenservicelistener) {
        Vector vector = (Vector) m_listenerList.clone();
        vector.removeElement(tokenservicelistener);
        m_listenerList = vector;
    }

    /**
     * Adding the same listener twice stores it twice, so it is called twice for each event.
     */
    public synchronized void addTokenServiceListener(TokenServiceListener tokenservicelistener) {
        Vector vector = (Vector) m_listenerList.clone();
        vector.addElement(tokenservicelistener);
        m_listenerList = vector;
    }

    /**
     * Token events go to the listeners; all other events keep the base component handling.
     */
    protected void processSTEvent(STEvent stevent) {
        if (stevent instanceof TokenEvent) {
            processTokenEvent((TokenEvent) stevent);
            return;
        } else {
            super.processSTEvent(stevent);
            return;
        }
    }
}
