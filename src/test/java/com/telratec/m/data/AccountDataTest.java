/*
 * Checks AccountData against the server that StandInTest starts. Each request goes through call,
 * then ok or error, which run the main looper until the listener gets onSuccess or onError. The
 * tests check three things: a wrong password arrives as an XSJNetError with the server's code and
 * message; binding gives a token only to an account with a bound phone; and a freeze set through
 * accountHandle shows in getAccountStatus until it is lifted. Unbind and accountHandle are called
 * only after login has saved a signed-in account in AccountHelper.
 */
package com.telratec.m.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.telratec.m.model.AccountStatusResp;
import com.telratec.m.model.BaseResponse;
import com.telratec.m.model.BindResp;
import com.telratec.m.model.InitUuidResp;
import com.telratec.m.net.listener.XSJNetError;

import org.junit.Test;

public class AccountDataTest extends StandInTest {

    /**
     * One instance serves every request of a test; JUnit 4 builds a new test object for each test
     * method.
     */
    private final AccountData data = new AccountData();

    @Test
    public void aWrongPasswordReachesOnErrorWithTheServersMessage() {
        // error fails the test unless onError was reached, so code 2 and the text must come from
        // the server's reply itself.
        XSJNetError e = error(call(a -> data.bind(1, "player01", "not-my-password", BindResp.class, a)));
        assertEquals(2, e.getCode());
        assertEquals("账号或密码错误", e.getMessage());
    }

    @Test
    public void initBindAndUnbind() {
        InitUuidResp uuid = ok(call(a -> data.initUuid(1, InitUuidResp.class, a)));
        assertFalse(TextUtils.isEmpty(uuid.getData().getUuid()));

        BindResp bound = ok(call(a -> data.bind(2, "player01", "pass1234", BindResp.class, a)));
        assertEquals(1, bound.getData().getPhoneStatus());
        assertFalse(TextUtils.isEmpty(bound.getToken()));
        // an account without a bound phone gets no token: the app goes on to the SMS check
        BindResp unprotected = ok(call(a -> data.bind(3, "player02", "pass5678", BindResp.class, a)));
        assertTrue(TextUtils.isEmpty(unprotected.getToken()));

        login("player01", "pass1234");
        ok(call(a -> data.unbind(4, "player01", BaseResponse.class, a)));
    }

    @Test
    public void theGameAccountServiceKeepsAFreeze() {
        login("player01", "pass1234");
        ok(call(a -> data.accountHandle(1, "player01", "1", "freeze", BaseResponse.class, a)));
        AccountStatusResp frozen = ok(call(a -> data.getAccountStatus(2, "player01", "1", AccountStatusResp.class, a)));
        // -1 is the frozen status and 0 the open one, as the two reads around the unfreeze show.
        assertEquals(-1, frozen.getData().getStatus());
        ok(call(a -> data.accountHandle(3, "player01", "1", "unfreeze", BaseResponse.class, a)));
        AccountStatusResp open = ok(call(a -> data.getAccountStatus(4, "player01", "1", AccountStatusResp.class, a)));
        assertEquals(0, open.getData().getStatus());
    }
}
