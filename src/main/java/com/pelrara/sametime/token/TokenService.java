/*
 * Interface for requesting a token for the current login and managing result listeners. COMP_NAME
 * is the registration name shared by TokenComp and TokenImpl.
 */
package com.pelrara.sametime.token;

import com.pelrara.sametime.core.comparch.STCompApi;

public abstract interface TokenService
        extends STCompApi {

    public static final String COMP_VERSION = "1.1.1";
    public static final String COMP_NAME = "com.pelrara.sametime.token.TokenComp";

    public abstract void generateToken();

    public abstract void removeTokenServiceListener(TokenServiceListener tokenservicelistener);

    public abstract void addTokenServiceListener(TokenServiceListener tokenservicelistener);
}
