package com.pelrara.sametime.lookup;

import com.pelrara.sametime.core.types.STObject;

/**
 * The server's answer for one name of a resolve request: a status code, the name as sent and
 * the objects it matched.
 */
class ResolveResponse {
    int m_statusCode;
    String m_resolveString;
    STObject m_matches[];
}
