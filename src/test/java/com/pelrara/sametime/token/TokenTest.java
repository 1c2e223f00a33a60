/*
 * A logged-in session generates a token, and a second client that is not yet logged in tries it.
 * An altered token string, or the right string under another login name, both end in loggedOut
 * with ST_TOKEN_INVALID. Only the exact name and token log the client in as alice. A second
 * generation then yields a different token string.
 */
package com.pelrara.sametime.token;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.community.StandInTest;
import com.pelrara.sametime.core.constants.STError;

import org.junit.jupiter.api.Test;

/** Tokens from the token service, and logins by token against the stand-in server. */
class TokenTest extends StandInTest
{
    @Test
    void generatedTokenLogsAnotherSessionIn() throws Exception
    {
        CommunityClient alice = client(TokenService.COMP_NAME), other = client();
        alice.login("alice", "alice-pw");
        TokenService tokens = (TokenService)alice.session.getCompApi(TokenService.COMP_NAME);
        tokens.addTokenServiceListener((TokenServiceListener)alice.listener(TokenServiceListener.class));
        tokens.generateToken();
        Token token = ((TokenEvent)alice.take("tokenGenerated")).getToken();
        assertEquals("alice", token.getLoginName());

        // Appending x changes the string, and the server compares it whole against the token kept
        // for alice.
        other.base.loginByToken("localhost", token.getLoginName(), token.getTokenString() + "x");
        assertEquals(STError.ST_TOKEN_INVALID, ((LoginEvent)other.take("loggedOut")).getReason());
        // The string is compared with the token kept for bob, not the one made for alice, so it
        // does not match.
        other.base.loginByToken("localhost", "bob", token.getTokenString());
        assertEquals(STError.ST_TOKEN_INVALID, ((LoginEvent)other.take("loggedOut")).getReason());
        other.base.loginByToken("localhost", token.getLoginName(), token.getTokenString());
        assertEquals("alice", ((LoginEvent)other.take("loggedIn")).getLogin().getMyUserInstance().getId().getId());

        tokens.generateToken(); // a new channel gives a new token
        assertNotEquals(token.getTokenString(), ((TokenEvent)alice.take("tokenGenerated")).getToken().getTokenString());
    }
}
