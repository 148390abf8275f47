/*
 * Posts a video comment, with the current account's token and account, to the "danmaku/submit"
 * endpoint. The comment is built as an object, serialised to JSON and encrypted. It is sent as a
 * single "data" form field through a request that carries the caller's request id, response class
 * and listener.
 */
package com.telratec.m.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.model.VideoSendComment;
import com.telratec.m.net.api.XoYoAPI;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJRequest;
import com.telratec.m.utils.JNIForRSA;

import java.util.HashMap;
import java.util.Map;

public class VideoPlayerData {

    public void postVideoComment(int requestId, String videoId, String content, Class<?> clazz, NetResponseListener listener){
        // An empty video id or empty content returns without a request, so the listener is never
        // called.
        if(!TextUtils.isEmpty(videoId) && !TextUtils.isEmpty(content)){
            VideoSendComment commentObj = new VideoSendComment();
            commentObj.setUuid(AccountHelper.getToken());
            commentObj.setAccount(AccountHelper.getAccount());
            commentObj.setNickname("");
            commentObj.setResource_id(videoId);
            commentObj.setContent(content);
            // The timestamp is in whole seconds, e.g. 1,700,000,123,456 ms becomes 1,700,000,123.
            commentObj.setTime(System.currentTimeMillis() / 1000);
            Gson gson = new Gson();
            String json = gson.toJson(commentObj);

            /**
             * 得到加密后的数据。
             */
            Map<String, String> postParams = new HashMap<String, String>();
            // Only the encrypted JSON string is sent, with no plain-text fields next to it.
            postParams.put("data", JNIForRSA.getInstance().encrypt(json));
            NetHolder.request(new XSJRequest(requestId, new XoYoAPI(), clazz, "danmaku/submit", postParams, listener));
        }
    }
}
