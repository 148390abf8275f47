/*
 * Keeps a WebSocket open for one resource's comment stream, sending the resource id in the URL and
 * as a session cookie. Each text frame is parsed as DanmakuList JSON, and each item is posted to
 * the handler as message 2. After an error, a reconnect is scheduled on the handler, with the
 * delay growing by 5 s per consecutive failure. start is overridden without calling Thread.start,
 * so connecting happens on whichever thread calls start or run.
 */
package com.telratec.m.business;

import android.os.Handler;
import android.os.Message;

import com.codebutler.android_websockets.WebSocketClient;
import com.google.gson.Gson;
import com.telratec.m.model.DanmakuList;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class VideoWebSocketThread extends Thread {

    private WebSocketClient mWebClient;
    private Handler mHandler;
    private String mResId;
    /**
     * Counts consecutive failures; it is reset on connect and capped at 24, so the reconnect delay
     * never exceeds 120000 ms.
     */
    private int count = 0;
    /**
     * Holds only the latest scheduled reconnect, so close can cancel it.
     */
    private Runnable mRestartRunnable;

    public VideoWebSocketThread(Handler handler, String resId) {
        mResId = resId;
        mHandler = handler;
    }

    @Override
    public void start() {
        // GlobalData.DEBUG chooses which host the socket uses.
        final String wsuri = getUri();
        List<BasicNameValuePair> extraHeaders = Collections.singletonList(new BasicNameValuePair("Cookie",
                "session=" + mResId));
        mWebClient = new WebSocketClient(URI.create(wsuri), new WebSocketClient.Listener() {
            @Override
            public void onConnect() {
                LogUtils.d("onConnect Status: Connected to " + wsuri);
                count = 0;
            }

            @Override
            public void onMessage(String message) {
                LogUtils.d("onTextMessage: " + message);
                try {
                    DanmakuList danmakuList = new Gson().fromJson(message, DanmakuList.class);
                    if (danmakuList != null && danmakuList.data != null && !danmakuList.data.isEmpty()) {
                        // This local count shadows the failure counter; one handler message is
                        // sent per item, in list order.
                        int count = danmakuList.data.size();
                        for (int i = 0; i < count; i++) {

                            Message msg = mHandler.obtainMessage(2);
                            msg.obj = danmakuList.data.get(i);
                            mHandler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onMessage(byte[] data) {
                // Binary frames are only logged.
                LogUtils.d("onTextMessage: " + new String(data));
            }

            @Override
            public void onDisconnect(int code, String reason) {
                LogUtils.d("onDisconnect: " + reason);
            }

            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                LogUtils.d("onError!");
                LogUtils.d("连接websocket超时。");
                // Example: a third straight error makes count 3, so restart runs after 15000 ms;
                // from the 24th error on, the delay stays at 120000 ms.
                if (count < 24) {
                    count++;
                }
                mRestartRunnable = new Runnable() {
                    public void run() {
                        restart();
                    }
                };
                mHandler.postDelayed(mRestartRunnable, count * 5000);
            }
        }, extraHeaders);
        mWebClient.connect();
    }

    private String getUri() {
        if (GlobalData.DEBUG)
            return "ws://203.0.113.10:9101/danmaku/ws/" + mResId;
        return "ws://danmaku.example:9101/danmaku/ws/" + mResId;
    }

    @Override
    public void run() {
        start();
    }

    /**
     * Drops the pending reconnect and the current connection, then builds a new client with fresh
     * headers.
     */
    public void restart() {
        close();
        start();
    }

    /**
     * Requires start to have run first, since it reads mWebClient. It disconnects only a live
     * connection.
     */
    public void close() {
        if (mRestartRunnable != null)
            mHandler.removeCallbacks(mRestartRunnable);
        if (mWebClient.isConnected())
            mWebClient.disconnect();
    }

}
