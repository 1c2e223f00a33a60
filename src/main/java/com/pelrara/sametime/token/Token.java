/*
 * Immutable pair: the login name a token was issued for and the token string taken from the server
 * response.
 */
package com.pelrara.sametime.token;

public class Token {

    private String m_loginName;
    private String m_tokenString;

    public Token(String loginName, String tokenString) {
        m_loginName = loginName;
        m_tokenString = tokenString;
    }

    public String getTokenString() {
        return m_tokenString;
    }

    public String getLoginName() {
        return m_loginName;
    }
}
