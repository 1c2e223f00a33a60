/*
 * A server application asks the token service for a token on behalf of a user and receives it with
 * that user's login name. A fresh client then logs in as that user with the token string. For an
 * unknown user, generation fails with ST_UNAUTHORIZED and the event names the very STUser that was
 * asked about.
 */
package com.pelrara.sametime.token;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.communityevents.ServerApps;
import com.pelrara.sametime.core.constants.STError;
import com.pelrara.sametime.core.types.STId;
import com.pelrara.sametime.core.types.STUser;

import org.junit.jupiter.api.Test;

class SATokenTest extends ServerApps
{
    @Test
    void tokenForAUserLetsThatUserLogIn() throws Exception
    {
        CommunityClient app = app("tokens", SATokenService.COMP_NAME);
        SATokenService tokens = (SATokenService)app.session.getCompApi(SATokenService.COMP_NAME);
        tokens.addTokenServiceListener((TokenServiceListener)app.listener(TokenServiceListener.class));
        STUser carol = new STUser(new STId("carol", "pelrara"), "Carol Cooper", "");
        tokens.generateToken(carol);
        TokenEvent generated = (TokenEvent)app.take("tokenGenerated");
        assertSame(carol, generated.getUser());
        assertEquals("carol", generated.getToken().getLoginName());

        CommunityClient user = client();
        user.base.loginByToken("localhost", "carol", generated.getToken().getTokenString());
        LoginEvent in = (LoginEvent)user.take("loggedIn");
        assertEquals("carol", in.getLogin().getMyUserInstance().getId().getId());

        STUser nobody = new STUser(new STId("nobody", "pelrara"), "Nobody", "");
        tokens.generateToken(nobody);
        TokenEvent failed = (TokenEvent)app.take("generateTokenFailed");
        assertSame(nobody, failed.getUser());
        assertEquals(STError.ST_UNAUTHORIZED, failed.getReason());
    }
}
