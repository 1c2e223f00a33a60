/*
 * Callbacks called once per result event, with the token or the failure reason carried in the
 * event.
 */
package com.pelrara.sametime.token;

import java.util.EventListener;

public abstract interface TokenServiceListener
        extends EventListener {

    public abstract void generateTokenFailed(TokenEvent tokenevent);

    public abstract void tokenGenerated(TokenEvent tokenevent);
}
