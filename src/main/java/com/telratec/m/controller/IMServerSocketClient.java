/*
 * Holds one WebSocket to the IM server and frames every outgoing request as JSON with action,
 * seqid and data. Each frame is posted as code 1 to the shared send-thread handler, which calls
 * send back on this class. A connect schedules a repeating 30-second ping and, 200 ms later, a
 * handshake that clears the seed. Until setSeed is called, frames travel as text. After that, both
 * directions use Zstd plus 3DES keyed from the seed. Incoming frames go to ChatMsgReceiver with
 * type 1. Disconnects and errors schedule reconnectRunnable on the main handler.
 */
package com.telratec.m.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.codebutler.android_websockets.WebSocketClient;
import com.github.luben.zstd.Zstd;
import com.google.gson.Gson;
import com.telratec.m.R;
import com.telratec.m.activity.MainActivity;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.model.ChatMsgInfo;
import com.telratec.m.model.RoleInfo;
import com.telratec.m.utils.DES3Util;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SHAUtil;
import com.telratec.m.utils.SystemUtils;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * IMServer通信类
 */
public class IMServerSocketClient {
    private WebSocketClient mWebClient;
    private ChatMsgReceiver mChatMsgReceiver;
    private Handler mHandler;
    private Handler mainHandler;
    /***seqid chat消息递增id */
    private long seqid;
    static {
        // Loads the native zstd library when the class loads, before any Zstd call.
        System.loadLibrary("zstd");
    }

    /**
     * Empty after each handshake until setSeed. It decides plain or encrypted for frames in both
     * directions and gates ping.
     */
    private String mSeed;

    public IMServerSocketClient(ChatMsgReceiver chatMsgReceiver, Handler mainHandler, Handler handler){
        mChatMsgReceiver = chatMsgReceiver;
        this.mainHandler = mainHandler;
        this.mHandler = handler;
        seqid = 1;
        host = "10.20.122.127";
        port = 3116;
    }

    /**
     * Returns the current id and then increments it; synchronized so two callers never receive the
     * same id.
     */
    public synchronized long getSeqid() {
        return seqid++;
    }

    private String host;
    private int port;
    public void setHostPort(String host, int port) {
        // Reconnects only when the host or port actually changes.
        if(!this.host.equals(host) || this.port != port){
            this.host = host;
            this.port = port;
            reconnect();
        }
    }

    public void setSeed(String seed) {
        this.mSeed = seed;
    }

    public void connect() {
        final String wsuri = "ws://"+host +":"+port;
        // Every connection sends a Cookie header with session=ImServer.
        List<BasicNameValuePair> extraHeaders = Collections.singletonList(new BasicNameValuePair("Cookie",
                "session=ImServer"));
        mWebClient = new WebSocketClient(URI.create(wsuri), new WebSocketClient.Listener() {
            @Override
            public void onConnect() {
                LogUtils.d("Connected to IMServer:" + wsuri);
                // Resets the reconnect backoff multiplier after a successful connect.
                count = 1;
                // The login flag is cleared on each new connection, so a fresh login must follow
                // the handshake.
                mChatMsgReceiver.setIsLoginIMServer(false);
                mainHandler.removeCallbacks(reconnectRunnable);
                mainHandler.postDelayed(pingRunnable, 30000L);
                // The handshake runs on the main thread 200 ms after connecting.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handShake();
                    }
                }, 200);
            }

            @Override
            public void onMessage(String s) {
                // Ping replies are not logged but are still passed to the receiver.
                if(!s.contains("ping")){
                    LogUtils.d("IMServer onTextMessage: " + s);
                }
                mChatMsgReceiver.receiveMessage(1, s);
            }

            @Override
            public void onMessage(byte[] bytes) {
                // Uses the same key as the send thread: the first 24 characters of
                // SHAUtil.SHA256(mSeed). A null result drops the frame.
                byte[] decryptdata = DES3Util.decryptMode(SHAUtil.SHA256(mSeed).substring(0, 24).getBytes(), bytes);
                if(decryptdata != null) {
                    long dstSize = Zstd.decompressedSize(decryptdata);
                    // A negative size or one above Integer.MAX_VALUE is rejected before the array
                    // is allocated.
                    if(dstSize < 0 || dstSize > Integer.MAX_VALUE) {
                        LogUtils.d("IMServer invalid frame size: " + dstSize);
                        return;
                    }
                    byte[] data = new byte[(int) dstSize];
                    Zstd.decompress(data, decryptdata);
                    String str = new String(data);
                    if(!str.contains("ping")) {
                        LogUtils.d("IMServer onTextMessage byte string: " + str);
                    }
                    mChatMsgReceiver.receiveMessage(1, str);
                }
            }

            @Override
            public void onDisconnect(int i, String s) {
                LogUtils.d("IMServer onDisconnect: " + s);
                mChatMsgReceiver.setIsLoginIMServer(false);
                mainHandler.removeCallbacks(pingRunnable);
                mainHandler.removeCallbacks(reconnectRunnable);
                // After a disconnect, the next attempt always waits a fixed 30 seconds.
                mainHandler.postDelayed(reconnectRunnable, 30000L);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                LogUtils.d("连接IM websocket超时。");
                mainHandler.removeCallbacks(reconnectRunnable);
                mainHandler.removeCallbacks(pingRunnable);
                // The delay is count times 5 s. After a connect, count is 1, so the first error
                // waits 5 s, the next 10 s, and so on up to 50 s once count reaches 10. Before any
                // connect, count is 0 and the retry runs at once.
                mainHandler.postDelayed(reconnectRunnable, count * 5000);
            }
        }, extraHeaders);

        mWebClient.connect();
    }

    private int count;
    public void reconnect() {
        LogUtils.d("reconnect IMServer");
        close();
        // close runs first. A new connection opens only with a selected role, an active
        // MainActivity and an available network.
        if(AccountHelper.isSelectedRole() && MainActivity.isActive && SystemUtils.isNetworkAvailable()){
            connect();
        }
    }

    public void close() {
        // Acts only on a connected client; a client that exists but is not connected is left
        // untouched.
        if(mWebClient != null && mWebClient.isConnected()){
            LogUtils.d("imserver close()");
            mWebClient.disconnect();
            mWebClient = null;
            mainHandler.removeCallbacks(pingRunnable);
            mChatMsgReceiver.setIsLoginIMServer(false);
        }
    }

    public boolean isConnected() {
        return mWebClient != null && mWebClient.isConnected();
    }

    public void send(String str) {
        // Frames are silently dropped while disconnected.
        if(mWebClient != null && mWebClient.isConnected()) {
            LogUtils.d("imserver sendData:" + str.length());
            mWebClient.send(str);
        }
    }

    public void send(byte[] data) {
        if(mWebClient != null && mWebClient.isConnected()) {
            LogUtils.d("send:" + data.length);
            mWebClient.send(data);
        }
    }

    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            // count stops at 10, capping the error backoff at 50 s.
            if(count < 10){
                count++;
            }
            reconnect();
        }
    };

    private Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            ping();
            // Reposts itself every 30 s until close, onDisconnect or onError removes it.
            mainHandler.postDelayed(this, 30000L);
        }
    };

    public void handShake() {
        // Clearing the seed makes the handshake, and every frame until setSeed, go out as text.
        mSeed = "";
        ArrayMap<String, Object> data = new ArrayMap<>();
        data.put("game", GlobalData.application.getString(R.string.liujie));
        data.put("version", 1);
        data.put("upencode", 3);
        data.put("downencode", 3);
        sendData("handshake", data);
    }

    public void loginMember(RoleInfo roleInfo, String verifyToken) {
        ArrayMap<String, Object> data = new ArrayMap<>();
        data.put("account", AccountHelper.getAccount());
        data.put("game",GlobalData.application.getString(R.string.liujie));
        data.put("serverid", roleInfo.serverId);
        data.put("roleid", roleInfo.id);
        data.put("rolename", roleInfo.name);
        data.put("guid", verifyToken);
        sendData("login_member", data);
    }

    public void chatById(ChatMsgInfo chatMsgInfo,RoleInfo targetRoleInfo) {
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("dstgame", chatMsgInfo.getGame());
        arrayMap.put("dstroleid", targetRoleInfo.id);
        arrayMap.put("dstserverid", targetRoleInfo.serverId);
        arrayMap.put("msg",chatMsgInfo.getMsg());
        chatMsgInfo.setSeqid(getSeqid());
        sendData("chat_by_id", arrayMap, chatMsgInfo.getSeqid());
    }

    public void chatByName(ChatMsgInfo chatMsgInfo, RoleInfo targetRoleInfo) {
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("dstgame", chatMsgInfo.getGame());
        arrayMap.put("dstrolename", targetRoleInfo.name);
        arrayMap.put("dstserverid", targetRoleInfo.serverId);
        arrayMap.put("msg",chatMsgInfo.getMsg());
        chatMsgInfo.setSeqid(getSeqid());
        sendData("chat_by_name", arrayMap, chatMsgInfo.getSeqid());
    }

    public void chatByChannel(ChatMsgInfo chatMsgInfo, long channelid) {
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("channelid", channelid);
        arrayMap.put("msg",chatMsgInfo.getMsg());
        chatMsgInfo.setSeqid(getSeqid());
        sendData("chat_by_channel", arrayMap, chatMsgInfo.getSeqid());
    }

    public void ping(){
        // No ping is sent before a seed is set.
        if(!TextUtils.isEmpty(mSeed)) {
            ArrayMap<String, Object> arrayMap = new ArrayMap<>();
            arrayMap.put("time", "" + System.currentTimeMillis());
            sendData("ping", arrayMap);
        }
    }

    private void sendData(String action, ArrayMap<String, Object> data, long seqid){
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("action",action);
        // A positive seqid is kept, so a chat frame carries the same id stored on its ChatMsgInfo.
        // Example: getSeqid returns 5, so both the message and the frame carry 5.
        if(seqid > 0) {
            arrayMap.put("seqid",seqid);
        }else{
            arrayMap.put("seqid", getSeqid());
        }
        arrayMap.put("data",data);
        String dataStr = new Gson().toJson(arrayMap);
        LogUtils.d("IMServer send:" + action);
        Message message = mHandler.obtainMessage(1, dataStr);
        Bundle bundle = new Bundle();
        // The seed is captured at post time, so a frame queued before setSeed goes out as text
        // even if the thread handles it afterwards.
        bundle.putString("seed", mSeed);
        message.setData(bundle);
        mHandler.sendMessage(message);
    }

    private void sendData(String action, ArrayMap<String, Object> data){
        // -1 makes sendData draw a new seqid.
        sendData(action, data, -1);
    }

    public void removeReconnectRunnable() {
        // Cancels only a pending reconnect; the ping timer keeps running.
        mainHandler.removeCallbacks(reconnectRunnable);
    }
}
