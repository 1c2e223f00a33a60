package com.pelrara.sametime.buddylist;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Public face of the buddy list service. Get and set are posted as events, and their results reach
 * the listeners as BLEvents.
 */
public class BLComp extends STComp implements BLService
{
    private BLServiceImpl m_impl = null;
    private Vector m_listeners = new Vector();

    public BLComp(STSession session)
        throws DuplicateObjectException
    {
        super(COMP_NAME, session);
        m_impl = new BLServiceImpl(session);
        session.registerComponent(getName(), this);
    }


    /**
     * Copy-on-write: the Vector is replaced, never changed, so a dispatch in progress keeps
     * enumerating the old one. Adding the same listener twice makes it called twice.
     */
    public synchronized void addBLServiceListener(BLServiceListener l)
    {
        Vector clone = (Vector) m_listeners.clone();

        clone.addElement(l);
        m_listeners = clone;
    }


    /**
     *  Removes the listener from this component.
     *
     *  @param l Object that implements the BLServiceListener interface.
     */

    public synchronized void removeBLServiceListener(BLServiceListener l)
    {
        // Only the first occurrence is removed.
        Vector clone = (Vector) m_listeners.clone();

        clone.removeElement(l);
        m_listeners = clone;
    }


    /**
     *  Invoked when the component is stopped.
     *
     *  @see #start
     */

    protected void stop()
    {
        Debug.println(this + " Stopped");
    }


    /**
     *  Invoked when the component is started.
     *
     *  @see #stop
     */

    protected void start()
    {
        Debug.println(this + " Started");
    }


    /**
     *  Requests the buddy list; the result is delivered to the listeners.
     */

    public void getBuddyList()
    {
        // Asynchronous. The answer arrives later as BL_RETRIEVED or BL_FAILED_RETRIEVED.
        BLEvent e;

        e = new BLEvent(this, BLEvent.BL_GET);
        sendEvent(e);
    }


    /**
     *  Requests storing the given buddy list.
     */

    public void setBuddyList(BL buddy)
    {
        BLEvent e;

        e = new BLEvent(this, BLEvent.BL_SET, buddy);
        sendEvent(e);
    }


    /**
     *  Converts a string to a buddy list.
     */

    public BL stringToBuddyList(String buddyList)
    {
        return m_impl.readBuddyList(buddyList);
    }


    /**
     *  Converts a buddy list to a string.
     */

    public String buddyListToString(BL buddyList)
    {
        return m_impl.convertBLToString(buddyList);
    }


    /**
     * processSTEvent is invoked to process a component-specific event.
     * Buddy list events are dispatched to the registered listeners.
     *
     * @param e STEvent
     */

    protected void processSTEvent(STEvent e)
    {
        if (e instanceof BLEvent)
        {
            processBLEvent( (BLEvent) e);
        }
        else
        {
            super.processSTEvent(e);
        }
    }

    private void processBLEvent(BLEvent e)
    {
        BLServiceListener l;
        // Takes the Vector current at this moment. Listeners added during dispatch only see later
        // events.
        Enumeration listeners = m_listeners.elements();

        while (listeners.hasMoreElements())
        {
            l = (BLServiceListener) listeners.nextElement();

            // Ids without a case, such as BL_GET and BL_SET, reach no listener.
            switch (e.getId())
            {
            case BLEvent.BL_SERVICE_UNAVAILABLE:
                l.serviceUnavailable(e);
                break;

            case BLEvent.BL_SERVICE_AVAILABLE:
                l.serviceAvailable(e);
                break;

            case BLEvent.BL_RETRIEVED:
                l.blRetrieveSucceeded(e);
                break;

            case BLEvent.BL_SET_SUCCEEDED:
                l.blSetSucceeded(e);
                break;

            case BLEvent.BL_FAILED_RETRIEVED:
                l.blRetrieveFailed(e);
                break;

            case BLEvent.BL_SET_FAILED:
                l.blSetFailed(e);
                break;

            case BLEvent.BL_UPDATED:
                l.blUpdated(e);
                break;

            case BLEvent.BL_OVERFLOWED:
                l.blOverflowed(e);
                break;
            }
        }
    }
}
