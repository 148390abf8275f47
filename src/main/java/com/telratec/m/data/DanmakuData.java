/*
 * Sends and fetches danmaku through DanmakuAPI, signing each parameter map with
 * XoYoSignUtil.getSNSSign under the action name before adding it as "_sign". Creation is silently
 * skipped when nobody is logged in, so the listener is never called in that case; listing has no
 * such check.
 */
package com.telratec.m.data;

import android.text.TextUtils;

import com.telratec.m.business.AccountHelper;
import com.telratec.m.model.DanmakuList;
import com.telratec.m.net.api.DanmakuAPI;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJRequest;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.XoYoSignUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 弹幕接口
 */
public class DanmakuData {

    /**
     * 创建弹幕，仅在已登录时发送
     */
    public static void createDanmaku(int reqCode, String content, String resId, float t, NetResponseListener listener){
        if(AccountHelper.isLogin()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("content", content);
            params.put("res_id", resId);
            // t is sent as Java's float text, so 12.5f becomes "12.5" and 3f becomes "3.0".
            params.put("t", t + "");
            if(!TextUtils.isEmpty(AccountHelper.getToken())) {
                params.put("_token", AccountHelper.getToken());
            }
            // _sign is computed after _token is added, so the token is covered by the signature.
            params.put("_sign", XoYoSignUtil.getSNSSign(params, "create"));
            NetHolder.request(new XSJRequest(reqCode, new DanmakuAPI(), BaseModel.class,
                    "create", params, listener));
        }
    }

    /**
     * 获取弹幕列表，t 为负时不带 t 参数
     */
    public static void getDanmakuList(int reqCode, String resId, int limit, float t, NetResponseListener listener){
        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", limit + "");
        params.put("res_id", resId);
        // A negative t such as -1 leaves the field out of both the request and the signature,
        // while 0 is still sent as "0.0".
        if(t >= 0){
            params.put("t", t + "");
        }
        params.put("_sign", XoYoSignUtil.getSNSSign(params, "list"));
        LogUtils.d("params:" + params.toString());
        NetHolder.request(new XSJRequest(reqCode, new DanmakuAPI(), DanmakuList.class,
                "list", params, listener));
    }
}
