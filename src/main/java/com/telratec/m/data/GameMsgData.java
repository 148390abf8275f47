/*
 * Talks to the real-time message service via GameMsgAPI with XsjJsonRequest, sending a JSON body
 * built by a new Gson on each call. Each method does nothing unless AccountHelper reports a login.
 * Login signs in with the account and its stored token and parses an AuthSeverModel. Logout and
 * keep-alive send a token the caller passes and skip empty ones.
 */
package com.telratec.m.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.model.AuthSeverModel;
import com.telratec.m.net.api.GameMsgAPI;
import com.telratec.m.net.listener.JsonBaseModel;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XsjJsonRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息服务相关接口
 */
public class GameMsgData {

    /**
     * 实时消息登录认证服务
     */
    public static void loginAuthServer(int reqCode, NetResponseListener listener){
        // Without a login no request is sent and the listener is never called.
        if(AccountHelper.isLogin()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("account", AccountHelper.getAccount());
            params.put("token", AccountHelper.getToken());
            // The body is plain JSON of account and token; no signature is added on this service.
            String body = new Gson().toJson(params);
            NetHolder.request(new XsjJsonRequest(reqCode, new GameMsgAPI(), AuthSeverModel.class,
                    ":26000/app_login", body, listener));
        }
    }

    /**
     * 实时消息服务注销认证
     */
    public static void logoutAuthServer(int reqCode, String token, NetResponseListener listener){
        if(AccountHelper.isLogin() && !TextUtils.isEmpty(token)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("account", AccountHelper.getAccount());
            // Unlike login, the token here is the caller's argument, not AccountHelper.getToken.
            params.put("token", token);
            String body = new Gson().toJson(params);
            NetHolder.request(new XsjJsonRequest(reqCode, new GameMsgAPI(), JsonBaseModel.class,
                    ":26000/app_logout", body, listener));
        }
    }

    /**
     * token 保活
     */
    public static void tokenKeepAlive(int reqCode, String token, NetResponseListener listener){
        if(AccountHelper.isLogin() && !TextUtils.isEmpty(token)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("account", AccountHelper.getAccount());
            params.put("token", token);
            // token_type is fixed to "app_auth_token", and the response is parsed as
            // AuthSeverModel, the same type login uses.
            params.put("token_type", "app_auth_token");
            String body = new Gson().toJson(params);
            NetHolder.request(new XsjJsonRequest(reqCode, new GameMsgAPI(), AuthSeverModel.class,
                    ":26000/token_keep_alive", body, listener));
        }
    }
}
