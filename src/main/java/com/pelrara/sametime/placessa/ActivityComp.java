/*
 * Session component that exchanges activity events. The constructor registers the component with
 * the session under its own name. acceptActivity and declineActivity send ActivityServiceEvents
 * through sendEvent. Incoming events reach processSTEvent: ActivityServiceEvents go to
 * processActivityEvent, and all other events go to the superclass. Listener add and remove swap in
 * a cloned Vector under the lock, so a notification loop walks a fixed list.
 */
package com.pelrara.sametime.placessa;

import com.pelrara.sametime.core.comparch.DuplicateObjectException;
import com.pelrara.sametime.core.comparch.STComp;
import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.comparch.STSession;
import com.pelrara.sametime.core.util.Debug;

import java.util.Enumeration;
import java.util.Vector;

public class ActivityComp extends STComp implements ActivityService{


	/**
	 * Copy-on-write list of ActivityServiceListeners, read without locking in
	 * handleActivityRequested.
	 */
	private Vector m_listeners = new Vector();
	private ActivityImpl m_impl = null;;

	public void addActivityServiceListener(
		ActivityServiceListener activityServiceListener) {

		synchronized (this) {
			Vector newListeners = (Vector) m_listeners.clone();
			newListeners.addElement(activityServiceListener);
			m_listeners = newListeners;
		}

	}

	protected void stop() {
		Debug.println(this + " Stopped");
	}

	public ActivityComp(STSession session)
 		throws DuplicateObjectException {

		super("com.pelrara.sametime.placessa.ActivityComp", session);
		// Registration runs before ActivityImpl is created, so if registration throws, no impl is
		// built.
		session.registerComponent(this.getName(), this);
		m_impl = new ActivityImpl(session);
	}

	protected void processActivityEvent(ActivityServiceEvent ev) {
		// Only ACTIVITY_REQUESTED is handled; any other id does nothing and the event is not
		// marked consumed.
		switch (ev.getId()) {
		case ActivityServiceEvent.ACTIVITY_REQUESTED :
			handleActivityRequested(ev);
			// Marked consumed only after every listener has been called.
			ev.setConsumed(true);
			return;


		}
	}

	public void acceptActivity(MyActivity activity, byte[] clientData) {
		sendEvent(
			new ActivityServiceEvent(
				this,
				ActivityServiceEvent.ACCEPT_ACTIVITY,
				 activity,
				clientData));
	}

	public void declineActivity(MyActivity activity, int reason) {

		sendEvent(
			new ActivityServiceEvent(
				this,
				ActivityServiceEvent.DECLINE_ACTIVITY,
				activity,reason));
	}

	protected void start() {

		Debug.println(this + " Started");
	}

	public synchronized void removeActivityServiceListener(
		ActivityServiceListener l) {

		Vector newListeners = (Vector) m_listeners.clone();
		newListeners.removeElement(l);
		m_listeners = newListeners;
	}

	protected void processSTEvent(STEvent event) {
		if (event instanceof ActivityServiceEvent) {
			processActivityEvent((ActivityServiceEvent) event);
		} else
			super.processSTEvent(event);
	}

	protected void handleActivityRequested(ActivityServiceEvent e) {

		// With no listeners the request gets no handling here, but processActivityEvent still
		// marks it consumed.
		for (Enumeration en = m_listeners.elements(); en.hasMoreElements();)

			((ActivityServiceListener) en.nextElement()).activityRequested(e);

	}


}
