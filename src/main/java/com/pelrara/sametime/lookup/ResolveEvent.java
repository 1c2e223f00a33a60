package com.pelrara.sametime.lookup;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STObject;
import com.pelrara.sametime.core.util.Debug;

/**  
  * Event object that is fired by the Resolver component when names 
  * have been resolved.
  */

public class ResolveEvent extends STEvent {
/**
  *
  * Event Type ID for {@link Resolver} Name Resolution - all matches had
  * unique matches for a single name. 
  */
	public static final int NAMES_RESOLVED = -2147483647;
/**
  * Event Type ID. Resolve failed. The names could not be resolved.
  */
	public static final int RESOLVE_NAMES_FAILED = -2147483646;
/**
  * Event Type ID. There were multiple matches for a single name.
  */
	public static final int NAMES_RESOLVED_CONFLICT = -2147483645;
	
/**
 * Each constructor fills only the fields of its own event type; the other getters return null, or
 * 0 for the reason.
 */
private int m_reason;

private String m_name;

private STObject m_resolved;

private STObject m_resolvedList[];

private String[] m_failedNames;

public STObject getResolved() {
	return m_resolved;
}

/**
 * Each constructor asserts its id, so the id tells which getters carry data: getResolved for
 * NAMES_RESOLVED, getResolvedList for conflicts, getFailedNames and getReason for failures.
 */
ResolveEvent(Object source, int id, String name, STObject resolved) {
	super(source, id);
	Debug.stAssert(id == NAMES_RESOLVED);

	m_name = name;
	m_resolved = resolved;
}

ResolveEvent(Object source, int id, String name, STObject resolvedList[]) {
	super(source, id);
	Debug.stAssert(id == NAMES_RESOLVED_CONFLICT);

	m_name = name;
	m_resolvedList = resolvedList;
}

ResolveEvent(Object source, int id, String[] failedNames, int reason) {
	super(source, id);
	Debug.stAssert(id == RESOLVE_NAMES_FAILED);

	m_failedNames = failedNames;
	m_reason = reason;
}

public int getReason() {
	return m_reason;
}

public STObject[] getResolvedList() {
	return m_resolvedList;
}

public String[] getFailedNames() {
	return m_failedNames;
}

public String getName() {
	return m_name;
}
}
