/*
 * Calls the push message service through PushAPI to list messages by page, update one message's
 * status, or ask whether unread messages exist. Each method fills a string map with an optional
 * account and the push appId. It signs the map with XoYoSignUtil.getPushSign under the endpoint
 * name, adds the result as "sign", logs the map and sends it as the request's params.
 */
package com.telratec.m.data;

import android.text.TextUtils;

import com.telratec.m.net.api.PushAPI;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJRequest;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.XoYoSignUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 推送接口
 */
public class PushData {

    /**
     * Thin wrapper so that every push action here is signed the same way; each caller passes the
     * same action name it uses as the request path.
     */
    public static String getSign(Map<String, String> params, String action) {
        return XoYoSignUtil.getPushSign(params, action);
    }

    /**
     * 获取消息列表
     */
    public static void getMessageList(int reqCode, Class modelClass, String account, int start, int count, NetResponseListener listener){
        Map<String, String> params = new HashMap<String, String>();
        // An empty account is left out rather than sent empty, so it is absent from the signature
        // too.
        if(!TextUtils.isEmpty(account)){
            params.put("account", account);
        }
        params.put("appId", PushAPI.getAppId());
        // pageNo receives start unchanged, so start 1 with count 20 sends pageNo=1 and
        // pageSize=20.
        params.put("pageNo", start + "");
        params.put("pageSize", count + "");
        String sign = getSign(params, "getMessagesList");
        params.put("sign", sign);
        LogUtils.d("params:"+ params.toString());
        NetHolder.request(new XSJRequest(reqCode, new PushAPI(), modelClass, "getMessagesList", params, listener));
    }

    /**
     * 更新消息状态
     */
    public static void updateMessageStatus(int reqCode, Class modelClass, String account, String messageId, NetResponseListener listener){
        Map<String, String> params = new HashMap<String, String>();
        if(!TextUtils.isEmpty(account)){
            params.put("account", account);
        }
        params.put("appId", PushAPI.getAppId());
        // messageId is always put, even when null or empty.
        params.put("messageId", messageId);
        String sign = getSign(params, "updateMessageStatus");
        params.put("sign", sign);
        LogUtils.d("params:"+ params.toString());
        NetHolder.request(new XSJRequest(reqCode, new PushAPI(), modelClass, "updateMessageStatus", params, listener));
    }

    /**
     * 获取消息状态
     */
    public static void hasNewMessages(int reqCode, Class modelClass, String account, NetResponseListener listener){
        Map<String, String> params = new HashMap<String, String>();
        if(!TextUtils.isEmpty(account)){
            params.put("account", account);
        }
        params.put("appId", PushAPI.getAppId());
        // Only account and appId are signed here; the result is returned to the listener under
        // reqCode.
        String sign = getSign(params, "hasNOReadMessagesOrNot");
        params.put("sign", sign);
        LogUtils.d("params:"+ params.toString());
        NetHolder.request(new XSJRequest(reqCode, new PushAPI(), modelClass, "hasNOReadMessagesOrNot", params, listener));
    }
}
