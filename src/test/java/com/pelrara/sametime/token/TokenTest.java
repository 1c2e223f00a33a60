package com.pelrara.sametime.token;

import static org.junit.jupiter.api.Assertions.*;

import com.pelrara.sametime.community.CommunityClient;
import com.pelrara.sametime.community.LoginEvent;
import com.pelrara.sametime.core.constants.STError;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import stubs.community.CommunityServer;

/** Tokens from the token service, and logins by token against the stand-in server. */
class TokenTest
{
    CommunityServer server;
    CommunityClient alice, other;

    @AfterEach
    void stopAll() throws Exception
    {
        alice.close();
        other.close();
        server.stop();
    }

    @Test
    void generatedTokenLogsAnotherSessionIn() throws Exception
    {
        server = new CommunityServer(0, new File("stubs/community.txt"));
        server.start();
        alice = new CommunityClient(server.getPort(), TokenService.COMP_NAME);
        other = new CommunityClient(server.getPort());
        alice.login("alice", "alice-pw");
        TokenService tokens = (TokenService)alice.session.getCompApi(TokenService.COMP_NAME);
        tokens.addTokenServiceListener((TokenServiceListener)alice.listener(TokenServiceListener.class));
        tokens.generateToken();
        Token token = ((TokenEvent)alice.take("tokenGenerated")).getToken();
        assertEquals("alice", token.getLoginName());

        other.base.loginByToken("localhost", token.getLoginName(), token.getTokenString() + "x");
        assertEquals(STError.ST_TOKEN_INVALID, ((LoginEvent)other.take("loggedOut")).getReason());
        other.base.loginByToken("localhost", "bob", token.getTokenString());
        assertEquals(STError.ST_TOKEN_INVALID, ((LoginEvent)other.take("loggedOut")).getReason());
        other.base.loginByToken("localhost", token.getLoginName(), token.getTokenString());
        assertEquals("alice", ((LoginEvent)other.take("loggedIn")).getLogin().getMyUserInstance().getId().getId());

        tokens.generateToken(); // a new channel gives a new token
        assertNotEquals(token.getTokenString(), ((TokenEvent)alice.take("tokenGenerated")).getToken().getTokenString());
    }
}
