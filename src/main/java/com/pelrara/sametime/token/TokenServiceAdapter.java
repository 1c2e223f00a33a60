/*
 * Empty TokenServiceListener callbacks, so subclasses override only the ones they need.
 */
package com.pelrara.sametime.token;

public class TokenServiceAdapter
        implements TokenServiceListener {

    public void generateTokenFailed(TokenEvent tokenevent) {
    }

    public void tokenGenerated(TokenEvent tokenevent) {
    }
}
