package com.pelrara.sametime.lookup;

import com.pelrara.sametime.core.types.STObject;

import java.util.Enumeration;
import java.util.Vector;

  /**
   * Component used for resolving names to STObjects.  The results generated
   * depend on the arguments provided to createResolver().
   *
   * @see LookupService
   * @see ResolveEvent
   */
public class Resolver {

  /**
   * The options are fixed when the Resolver is built and are sent with every resolve call.
   */
  private LookupComp m_lookup;
  private boolean m_onlyUnique;
  private boolean m_exhaustiveLookup;
  private boolean m_resolveUsers;
  private boolean m_resolveGroups;

        /**
         *  Keep a list of listeners.
         */
        private Vector m_listenerList = new Vector();


/**
  * Resolve a string.  The results are passed to the registered
  * ResolveListeners.
  *
  * @param name A string to be resolved.
  * @see ResolveListener
  */
public void resolve(String name) {
	// A single name goes through the same path as a list of one.
	String[] namesList = new String[1];
	namesList[0] = name;
	resolve(namesList);
}

        /**
         *  Remove a reference to the specified ResolveListener.
         *  @param rl The ResolveListener to remove.
         */
         public synchronized void removeResolveListener(ResolveListener rl) {
                // Copy on write: the vector is replaced, never changed in place. A dispatch loop
                // still enumerating the old vector is not disturbed when a listener is removed
                // during a callback. The dispatch methods are not synchronized.
                Vector v = (Vector) m_listenerList.clone();
                v.removeElement(rl);
                m_listenerList = v;
        }


protected Resolver(LookupComp lookup, boolean onlyUnique, boolean exhaustiveLookup, boolean resolveUsers, boolean resolveGroups) {
	m_lookup = lookup;
	m_onlyUnique = onlyUnique;
	m_exhaustiveLookup = exhaustiveLookup;
	m_resolveUsers = resolveUsers;
	m_resolveGroups = resolveGroups;
}

protected void resolved(String name, STObject resolved) {
        ResolveEvent evt = new ResolveEvent(this, ResolveEvent.NAMES_RESOLVED, name, resolved);
        // One event object is shared by every listener.
        for (Enumeration e = m_listenerList.elements(); e.hasMoreElements(); )
                ((ResolveListener) e.nextElement()).resolved(evt);
}

protected void resolveFailed(String[] namesList, int error) {
        ResolveEvent evt = new ResolveEvent(this, ResolveEvent.RESOLVE_NAMES_FAILED, namesList, error);
        for (Enumeration e = m_listenerList.elements(); e.hasMoreElements(); )
                ((ResolveListener) e.nextElement()).resolveFailed(evt);
}

        /**
         *  Adds a specified ResolveListener.
         *  @param l ResolveListener to add.
         */
         public synchronized void addResolveListener(ResolveListener l) {
                // Same copy-on-write rule as removeResolveListener: a listener added during a
                // dispatch is not called for that event.
                Vector v = (Vector) m_listenerList.clone();
                v.addElement(l);
                m_listenerList = v;
        }

protected void resolveConflict(String name, STObject matches[]) {
        ResolveEvent evt = new ResolveEvent(this, ResolveEvent.NAMES_RESOLVED_CONFLICT, name, matches);
        for (Enumeration e = m_listenerList.elements(); e.hasMoreElements(); )
                ((ResolveListener) e.nextElement()).resolveConflict(evt);
}

/**
  * Returns if it is doing an exhaustive lookup.
  */
public boolean isExhaustiveLookup() {
	return m_exhaustiveLookup;
}

/**
  * Returns if it is only looking for unique names.
  */
public boolean isOnlyUnique() {
	return m_onlyUnique;
}

/**
  * Returns if it is looking for groups.
  */
public boolean isResolveGroups() {
	return m_resolveGroups;
}

/**
  * Returns if it is looking for users.
  */
public boolean isResolveUsers() {
	return m_resolveUsers;
}

/**
  * Resolve an array of strings.  The results are passed to the registered
  * ResolveListeners.
  *
  * @param namesList An array of names to be resolved.
  * @see ResolveListener
  */
public void resolve(String[] namesList) {
	// This Resolver is passed along with the request.
	m_lookup.resolveNames(namesList, m_onlyUnique, m_exhaustiveLookup, m_resolveUsers, m_resolveGroups, this);
}
}
