/*
 * Checks how XSJRequest turns a response body into a result or an error and what its listener is
 * given. Each test calls parseNetworkResponse itself with a built 200 response, so Volley's
 * request queue never runs. Where the error path must reach the listener, the test also calls
 * deliverError itself. The listener writes each callback's argument into a shared map, and the
 * assertions read it back by the keys "success", "error" and "cache".
 */
package com.telratec.m.net.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.model.AccountInfo;
import com.telratec.m.model.ModeSNSUser;
import com.telratec.m.net.api.AccountAPI;
import com.telratec.m.net.api.SNSAPI;
import com.telratec.m.utils.GlobalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The rules every request rests on: an API's parseBase as XSJRequest runs it, and what reaches the listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XSJRequestTest {

    /**
     * JUnit makes a new test instance for each test method, so this map starts empty every time
     * and entries cannot carry over from an earlier test.
     */
    private final Map<String, Object> seen = new HashMap<String, Object>();

    /**
     * The requestId is ignored and each key keeps only its latest value, so two requests on this
     * listener in one test simply overwrite each other.
     */
    private final NetResponseListener<Object> listener = new NetResponseListener<Object>() {
        @Override
        public void onSuccess(int requestId, Object response) {
            seen.put("success", response);
        }

        @Override
        public void onError(int requestId, XSJNetError error) {
            seen.put("error", error);
        }

        @Override
        public void onCache(int requestId, String json) {
            seen.put("cache", json);
        }
    };

    @Before
    public void setUp() {
        // Robolectric gives each test a new application, so the static GlobalData.application is
        // pointed at the current one before every test.
        GlobalData.application = RuntimeEnvironment.getApplication();
    }

    /**
     * This is the model class handed to the request, and its data field is filled from the body's
     * "data" value, as the first test checks.
     */
    public static class Reply extends BaseModel {
        public String data;
    }

    private Response<Object> parse(XSJRequest<Object> request, String body) {
        Map<String, String> headers = new HashMap<String, String>();
        // The header names UTF-8 to match how the body is encoded below, so any charset read from
        // it decodes the Chinese messages correctly.
        headers.put("Content-Type", "application/json; charset=utf-8");
        return request.parseNetworkResponse(new NetworkResponse(200, body.getBytes(StandardCharsets.UTF_8), headers, false));
    }

    private XSJRequest<Object> sns() {
        // Request id 1 goes to SNSAPI's CREATE_FEED endpoint as a POST with null parameters, and
        // every test that needs an SNS request builds a new one here.
        return new XSJRequest<Object>(1, Request.Method.POST, new SNSAPI(), Reply.class, SNSAPI.CREATE_FEED, null, listener);
    }

    @Test
    public void successParsesTheModelAndHandsOnTheJson() {
        String body = "{\"code\":1,\"msg\":\"ok\",\"data\":\"feed 7\"}";
        Response<Object> response = parse(sns(), body);

        assertTrue(response.isSuccess());
        assertEquals("feed 7", ((Reply) response.result).data);
        // The raw body reaches onCache while it is being parsed, because the test never delivers
        // the response and the cache entry is still there.
        assertEquals(body, seen.get("cache"));
    }

    @Test
    public void aCodeOfZeroOrLessIsAnErrorWithTheServersMessage() {
        XSJRequest<Object> request = sns();
        // The server code -3 is at or below zero, so parsing fails even though the HTTP status is
        // 200.
        Response<Object> response = parse(request, "{\"code\":-3,\"msg\":\"评论内容不能为空\"}");

        assertFalse(response.isSuccess());
        // Parsing only builds the error, and the listener sees it only after deliverError, which
        // the test calls as the queue would.
        request.deliverError(response.error);
        XSJNetError error = (XSJNetError) seen.get("error");
        assertEquals(-3, error.getCode());
        assertEquals("评论内容不能为空", error.getMessage());
        assertNull(seen.get("cache"));
    }

    @Test
    public void anExpiredTokenLogsOut() {
        ModeSNSUser user = new ModeSNSUser();
        user.login = "player1";
        user.uid = "7";
        AccountInfo info = new AccountInfo();
        info.setUser(user);
        // A saved account is needed so the test can see the logout happen.
        AccountHelper.saveAccountInfo(info);
        assertTrue(AccountHelper.isLogin());

        XSJRequest<Object> request = sns();
        // For code -90001, deliverError clears the account and swaps the server's "token invalid"
        // for the app's own expiry message.
        request.deliverError(parse(request, "{\"code\":-90001,\"msg\":\"token invalid\"}").error);

        assertFalse(AccountHelper.isLogin());
        assertEquals("您的登入状态已过期，请重新登录！", ((XSJNetError) seen.get("error")).getMessage());
    }

    @Test
    public void theAccountApiAcceptsOnlyCodeOne() {
        XSJRequest<Object> request = new XSJRequest<Object>(2, Request.Method.POST, new AccountAPI(), Reply.class, "bind", null, listener);

        // With the SNS rule above, a positive code would pass, but through AccountAPI code 2 fails
        // and only code 1 succeeds.
        assertFalse(parse(request, "{\"code\":2,\"msg\":\"密码错误\"}").isSuccess());
        assertTrue(parse(request, "{\"code\":1,\"msg\":\"ok\"}").isSuccess());
    }

    @Test
    public void anUnparsableBodyIsAParseError() {
        XSJRequest<Object> request = sns();
        // A body that is not JSON becomes an error with code 0 and a fixed parse-failure message,
        // not an exception.
        request.deliverError(parse(request, "<html>502</html>").error);

        XSJNetError error = (XSJNetError) seen.get("error");
        assertEquals(0, error.getCode());
        assertEquals("数据解析出错", error.getMessage());
    }
}
