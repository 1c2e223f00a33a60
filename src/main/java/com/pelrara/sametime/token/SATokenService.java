/*
 * Interface through which clients ask for a token for a given user and subscribe to the results.
 * COMP_NAME is the name that SATokenComp and SATokenImpl both register under.
 */
package com.pelrara.sametime.token;

import com.pelrara.sametime.core.comparch.STCompApi;
import com.pelrara.sametime.core.types.STUser;

public abstract interface SATokenService
        extends STCompApi {

    public static final String COMP_VERSION = "1.1.1";
    public static final String COMP_NAME = "com.pelrara.sametime.token.SATokenComp";

    public abstract void generateToken(STUser stuser);

    public abstract void removeTokenServiceListener(TokenServiceListener tokenservicelistener);

    public abstract void addTokenServiceListener(TokenServiceListener tokenservicelistener);
}
