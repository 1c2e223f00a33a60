/*
 * Carries internal resolve traffic in three shapes, each chosen by its constructor: a
 * RESOLVE_NAMES request with names and lookup flags, a NAMES_RESOLVED result with parsed
 * responses, or a RESOLVE_NAMES_FAILED result with a reason. Fields not set by the chosen
 * constructor keep their defaults of null, false or 0.
 */
package com.pelrara.sametime.lookup;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.util.Debug;

/**
 *  Internal resolver events.
 */


class ResolveImplEvent extends STEvent {
    /**
     * The request id is 1, while the two result ids reuse ResolveEvent's values, so internal
     * results share the public event numbering.
     */
    public static final int RESOLVE_NAMES = 1;
    public static final int NAMES_RESOLVED = ResolveEvent.NAMES_RESOLVED;
    public static final int RESOLVE_NAMES_FAILED = ResolveEvent.RESOLVE_NAMES_FAILED;

    /**
     * Present in all three shapes; LookupImpl matches replies to sent requests by its int value.
     */
    private Integer m_resolveId;
    private int m_reason;
    private String m_namesList[];
    private boolean m_onlyUnique;
    private boolean m_exhaustiveLookup;
    private boolean m_resolveUsers;
    private boolean m_resolveGroups;
    private ResolveResponse m_matches[];

boolean getExhaustiveLookup() {
    return m_exhaustiveLookup;
  }

boolean getOnlyUnique() {
    return m_onlyUnique;
}

ResolveImplEvent(Object source, int id, Integer resolveId, String namesList[], boolean onlyUnique, boolean exhaustiveLookup, boolean resolveUsers, boolean resolveGroups) {
    super(source, id);
    Debug.stAssert(id == RESOLVE_NAMES);
    m_resolveId = resolveId;
    m_namesList = namesList;
    m_onlyUnique = onlyUnique;
    m_exhaustiveLookup = exhaustiveLookup;
    m_resolveUsers = resolveUsers;
    m_resolveGroups = resolveGroups;
}

/**
 * Success shape: matches holds one ResolveResponse per entry of the reply.
 */
ResolveImplEvent(Object source, int id, Integer resolveId, ResolveResponse matches[]) {
    super(source, id);
    Debug.stAssert(id == NAMES_RESOLVED);
    m_resolveId = resolveId;
    m_matches = matches;
}

/**
 * Failure shape: reason is the reply's non-zero reason, the channel's close reason, or a fixed
 * code when neither users nor groups were requested.
 */
ResolveImplEvent(Object source, int id, Integer resolveId, int reason) {
    super(source, id);
    Debug.stAssert(id == RESOLVE_NAMES_FAILED);
    m_resolveId = resolveId;
    m_reason = reason;
}

boolean getResolveGroups() {
    return m_resolveGroups;
}

Integer getResolveId() {
    return m_resolveId;
}

ResolveResponse[] getMatches() {
    return m_matches;
}

public int getReason() {
    return m_reason;
}

String[] getNamesList() {
    return m_namesList;
}

boolean getResolveUsers() {
    return m_resolveUsers;
}

}
