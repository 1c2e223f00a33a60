/*
 * Carries token requests and results between the token components and their listeners. Request ids
 * are small package-private values, and result ids have the top bit set. Each constructor asserts
 * the id that fits its arguments. Fields that a constructor does not set stay null or 0.
 */
package com.pelrara.sametime.token;

import com.pelrara.sametime.core.comparch.STEvent;
import com.pelrara.sametime.core.types.STUser;
import com.pelrara.sametime.core.util.Debug;

public class TokenEvent extends STEvent {

    static final int GENERATE_TOKEN = 1;
    static final int GENERATE_TOKEN_FOR_USER = 2;
    /**
     * Result ids that listeners test against getId.
     */
    public static final int TOKEN_GENERATED = 0x80000001;
    public static final int TOKEN_GENERATED_FOR_USER = 0x80000002;
    public static final int GENERATE_TOKEN_FAILED = 0x80000003;
    public static final int GENERATE_TOKEN_FAILED_FOR_USER = 0x80000003;
    private int m_reason;
    private STUser m_user;
    Token m_token;

    public Token getToken() {
        return m_token;
    }

    TokenEvent(Object source, int id) {
        super(source, id);
        Debug.stAssert(id == GENERATE_TOKEN);
    }

    TokenEvent(Object source, int id, STUser stuser) {
        super(source, id);
        Debug.stAssert(id == GENERATE_TOKEN_FOR_USER);
        m_user = stuser;
    }

    TokenEvent(Object source, int id, int reason) {
        super(source, id);
        Debug.stAssert(id == GENERATE_TOKEN_FAILED);
        m_reason = reason;
    }

    TokenEvent(Object source, int id, Token token) {
        super(source, id);
        Debug.stAssert(id == TOKEN_GENERATED);
        m_token = token;
    }

    TokenEvent(Object source, int id, STUser stuser, Token token) {
        super(source, id);
        Debug.stAssert(id == TOKEN_GENERATED_FOR_USER);
        m_user = stuser;
        m_token = token;
    }

    TokenEvent(Object source, int id, STUser stuser, int reason) {
        super(source, id);
        Debug.stAssert(id == GENERATE_TOKEN_FAILED_FOR_USER);
        m_user = stuser;
        m_reason = reason;
    }

    public STUser getUser() {
        return m_user;
    }

    /**
     * Zero unless the event was built with a reason.
     */
    public int getReason() {
        return m_reason;
    }

    /**
     * Lets a component re-label the event as its own before passing it to listeners.
     */
    void setSource(Object obj) {
        source = obj;
    }
}
