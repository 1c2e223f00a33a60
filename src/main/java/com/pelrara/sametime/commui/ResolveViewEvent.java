package com.pelrara.sametime.commui;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STUser;

/**
 * A <code>ResolveViewEvent</code> is sent to any <code>ResolveViewListener</code> that have been
 * registered with the <code>ResolvePanel</code>.
 * <p>
 * <code>RESOLVED</code> events contain the <code>STUser</code> object matching the name passed to
 * the <code>ResolvePanel</code>, as selected from the displayed matches.
 * <p>
 * <code>RESOLVE_FAILED</code> events are sent when the name cannot be resolved. The reason is
 * obtained by calling the <code>getReason</code> method.
 * <p>
 * Controlled by: ResolvePanel
 * @see ResolveViewListener
 * @see ResolvePanel
 */
public class ResolveViewEvent extends STEvent {

	/**
	 * The name you passed to the <code>ResolvePanel</code> was resolved to the included
	 * <code>STUser</code> object. Use <code>getResolvedName</code> and <code>getUser</code> to
	 * obtain the original name and resolved <code>STUser</code> object respectively.
	 */
	public static final int RESOLVED = 1;

	/**
	 * The name you passed to the <code>ResolvePanel</code> <i>cannot</i> be resolved to a set of
	 * <code>STUser</code> objects.
	 */
	public static final int RESOLVE_FAILED = 2;

	private String	m_originalName;
	private STUser	m_user;
	private int		m_reason;

	/**
	 * Builds a RESOLVED event. The reason stays 0.
	 */
	ResolveViewEvent(Object source, String originalName, STUser user) {
		super(source, RESOLVED);
		m_originalName = originalName;
		m_user    = user;
	}

	/**
	 * Builds a RESOLVE_FAILED event. The user stays null.
	 */
	ResolveViewEvent(Object source, String originalName, int reason) {
		super(source, RESOLVE_FAILED);
		m_originalName = originalName;
		m_reason = reason;
	}

	/**
	 * Obtains the <code>STUser</code> object that you selected.
	 */
	public STUser getUser() {
		// Returns null for RESOLVE_FAILED events.
		return m_user;
	}

	/**
	 * Obtains the reason code stating why the event's ID is <code>RESOLVE_FAILED</code>.
	 */
	public int getReason() {
		// Meaningful only for RESOLVE_FAILED events; 0 for RESOLVED events.
		return m_reason;
	}

	/**
	 * Obtains the name you passed to the <code>ResolvePanel</code> that corresponds with the
	 * included user object.
	 */
	public String getResolvedName() {
		// Holds the name for both event kinds.
		return m_originalName;
	}
}
