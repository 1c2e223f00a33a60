package com.pelrara.sametime.lookup;

import com.pelrara.sametime.core.util.NdrOutputStream;

import java.io.IOException;

/**
 * A resolve request as sent on the resolve channel (message type 2): one mark holding the
 * request id, the four options in constructor order, the name count and the names.
 */
class CommResolveRequest {
    Integer m_resolveId;
    String m_names[];
    boolean m_onlyUnique;
    boolean m_exhaustiveLookup;
    boolean m_resolveUsers;
    boolean m_resolveGroups;

CommResolveRequest(Integer resolveId, String names[], boolean onlyUnique, boolean exhaustiveLookup, boolean resolveUsers, boolean resolveGroups) {
    m_resolveId = resolveId;
    m_names = names;
    m_onlyUnique = onlyUnique;
    m_exhaustiveLookup = exhaustiveLookup;
    m_resolveUsers = resolveUsers;
    m_resolveGroups = resolveGroups;
}

void dump(NdrOutputStream outs) throws IOException {
    outs.startMark();
    outs.writeInt(m_resolveId.intValue());
    outs.writeBoolean(m_onlyUnique);
    outs.writeBoolean(m_exhaustiveLookup);
    outs.writeBoolean(m_resolveUsers);
    outs.writeBoolean(m_resolveGroups);
    outs.writeInt(m_names.length);
    for (int i = 0; i < m_names.length; i++)
        outs.writeUTF(m_names[i]);
    outs.dumpMarks();
}
}
