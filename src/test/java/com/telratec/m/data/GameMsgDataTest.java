/*
 * Signs in, then fetches a chat token from the auth server through GameMsgData. It checks that
 * tokenKeepAlive accepts that token and turns down a made-up one with the server's message.
 */
package com.telratec.m.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telratec.m.model.AuthSeverModel;

import org.junit.Test;

/** The chat auth server (XsjJsonRequest: ret must be "ok"). */
public class GameMsgDataTest extends StandInTest {

    @Test
    public void theAuthServerHandsOutAChatTokenAndRefusesAStaleOne() {
        login("player01", "pass1234");
        AuthSeverModel auth = ok(call(a -> GameMsgData.loginAuthServer(1, a)));
        assertEquals(1, auth.code);
        assertTrue(auth.keep_time > 0);
        // The keep-alive is sent with the token just issued, and a second one with a token the
        // server never handed out.
        ok(call(a -> GameMsgData.tokenKeepAlive(2, auth.token, a)));
        assertEquals("token无效，请重新登录", error(call(a -> GameMsgData.tokenKeepAlive(3, "stale", a))).getMessage());
    }
}
