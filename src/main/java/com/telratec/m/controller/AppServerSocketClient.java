/*
 * Keeps one WebSocket connection to the app server alive and turns outgoing requests into JSON
 * text. connect() builds a client whose listener passes every incoming frame, text or binary, to
 * the ChatMsgReceiver as an app-server message. When the connection opens, it starts a 30-second
 * ping loop and schedules the account login 200 ms later. Disconnects and errors stop the ping
 * loop and schedule reconnectRunnable on the main handler, and error retries are spaced by count.
 * Request methods build an action/data map, serialize it with Gson and post it to the second
 * handler as message code 2; send() is the method that writes to the socket.
 */
package com.telratec.m.controller;

import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;

import com.codebutler.android_websockets.WebSocketClient;
import com.google.gson.Gson;
import com.telratec.m.activity.MainActivity;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SystemUtils;

import java.net.URI;
import java.util.Collections;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AppServerSocketClient {

    private WebSocketClient mWebClient;
    private GameMsgController mMsgController;
    private ChatMsgReceiver mChatMsgReceiver;

    /**
     * Multiplier for the error retry delay. It starts at 0, is reset to 1 on each successful
     * connect, and grows by one per scheduled reconnect up to 10, so error retries wait between 5
     * and 50 seconds.
     */
    private int count;
    /**
     * mainHandler runs the ping, reconnect and delayed-login timers; mHandler only receives
     * serialized outgoing requests from sendData.
     */
    private Handler mainHandler;
    private Handler mHandler;
    private String host;
    private int port;

    /**
     * Raises count before reconnecting, so each run makes the next onError delay 5 s longer. For
     * example, count 2 becomes 3, and the next error waits 15 s.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (count < 10) {
                count++;
            }
            reconnect();
        }
    };

    /**
     * Reposts itself every 30 s, so the loop runs until something removes it from mainHandler.
     * close, onDisconnect and onError all do that.
     */
    private Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            ping();
            //两次发送间隔30秒
            mainHandler.postDelayed(this, 30 * 1000);
        }
    };

    public AppServerSocketClient(GameMsgController msgController, ChatMsgReceiver receiver, Handler mainHandler, Handler handler) {
        mMsgController = msgController;
        mChatMsgReceiver = receiver;
        this.mainHandler = mainHandler;
        mHandler = handler;

        // Default address, used until setHostPort supplies another one.
        host = "10.20.122.127";
        port = 7676;
    }

    public void setHostPort(String host, int port) {
        // Reconnects only when the host or port differs, so repeating the current address keeps
        // the live connection.
        if (!this.host.equals(host) || this.port != port) {
            this.host = host;
            this.port = port;
            reconnect();
        }
    }

    public void connect() {

        final String wsuri = "ws://"+host+":" + port ;
        List<BasicNameValuePair> extraHeaders = Collections.singletonList(
                new BasicNameValuePair("Cookie", "session=" + "AppServer")
        );

        mWebClient = new WebSocketClient(URI.create(wsuri), new WebSocketClient.Listener() {
            @Override
            public void onConnect() {
                LogUtils.d("Connected to AppServer: " + wsuri);
                // Resets the backoff so that the first error after a good connection waits 5 s.
                count = 1;
                removeReconnectRunnable();
                // A new connection has no logged-in role until a result_login_role reply with
                // retcode 1 or 3 sets the flag again.
                mChatMsgReceiver.setLoginRole(false);
                // First ping goes out 30 s after connecting; pingRunnable then keeps rescheduling
                // itself.
                mainHandler.postDelayed(pingRunnable, 30*1000);
                // The account login is delayed 200 ms and run on the main thread rather than
                // inside the socket callback.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mMsgController.loginAppServer();
                    }
                }, 200);
            }

            @Override
            public void onMessage(String s) {
                // Ping frames are not logged, to keep the heartbeat out of the log, but they are
                // still passed to the receiver.
                if (!s.contains("ping")) {
                    LogUtils.d("AppServer onTextMessage: " + s);
                }
                mChatMsgReceiver.receiveMessage(ChatMsgReceiver.TYPE_APPSERVER, s);
            }

            @Override
            public void onMessage(byte[] bytes) {
                // Bytes are decoded with the platform default charset before being handled like a
                // text frame.
                String msg =  new String(bytes);
                if (!msg.contains("ping")) {
                    LogUtils.d("AppServer onTextMessage byte string: " + new String(bytes));
                }
                mChatMsgReceiver.receiveMessage(ChatMsgReceiver.TYPE_APPSERVER, msg);
            }

            @Override
            public void onDisconnect(int i, String s) {
                LogUtils.d("AppServer onDisconnect: " + s );
                mChatMsgReceiver.setLoginRole(false);
                // Removing before posting leaves one pending reconnect; a disconnect always
                // retries after a fixed 30 s.
                mainHandler.removeCallbacks(reconnectRunnable);
                mainHandler.removeCallbacks(pingRunnable);
                mainHandler.postDelayed(reconnectRunnable, 30*1000);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                LogUtils.d("连接AppServer websocket超时。");
                mainHandler.removeCallbacks(reconnectRunnable);
                mainHandler.removeCallbacks(pingRunnable);
                // The delay is linear in count: count 1 gives 5 s and count 4 gives 20 s. Before
                // any successful connect count is 0, so the retry is posted with no delay.
                mainHandler.postDelayed(reconnectRunnable, 5*1000*count);
            }
        }, extraHeaders);
        mWebClient.connect();
    }

    public void reconnect() {
        LogUtils.d("reconnect AppServer");
        // Closing first drops the old client and its ping loop. A new connection is opened only
        // while logged in, with the main activity active and a network available. Otherwise the
        // client stays closed until reconnect is called again.
        close();
        if(AccountHelper.isLogin() && MainActivity.isActive &&
                SystemUtils.isNetworkAvailable()) {
            connect();
        }
    }

    public void close() {
        // Does nothing when no client exists. Setting mWebClient to null makes isConnect false and
        // makes send drop data.
        if(mWebClient != null) {
            LogUtils.d("appserver close()");
            mWebClient.disconnect();
            mWebClient = null;
            mainHandler.removeCallbacks(pingRunnable);
            mChatMsgReceiver.setLoginRole(false);
        }
    }

    public boolean isConnect() {
        return mWebClient != null && mWebClient.isConnected();
    }

    public void send (String data) {
        // Data is dropped without notice when there is no open connection.
        if(mWebClient != null && mWebClient.isConnected()) {
            LogUtils.d("appServer sendData:" + data);
            mWebClient.send(data);
        }
    }

    public void loginAccount(String token) {
        if(AccountHelper.isLogin()) {
            LogUtils.d("loginAccount");
            ArrayMap<String,Object> data = new ArrayMap<>();
            data.put("account", AccountHelper.getAccount());
            data.put("token", token);

            sendData("login_account",data);
        }
    }

    /**
     * 获取玩家所有的roles角色列表
     */
    public void getRoleList() {
        if(AccountHelper.isLogin()) {
            ArrayMap<String,Object> data = new ArrayMap<>();
            data.put("account", AccountHelper.getAccount());

            sendData("get_account_role_list", data);
        }
    }

    /**
     * 配合getRoleList获取账号下的role后,使用login_role把玩家登陆到appServer，方便查看好友列表。
     * 请注意，这时候需要等待收到result_login_role，才能进行下面的操作
     */
    public void loginRole( long serverId, long roleId) {
        ArrayMap<String,Object> data = new ArrayMap<>();
        data.put("server_id", serverId);
        data.put("role_id", roleId);

        sendData("login_role", data);
    }

    /**
     * 成功使用login_role登陆后，可以使用get_role_fellow_list来获取此角色好友列表，以便查看玩家
     */
    public void getRoleFriendList(long roleId) {
        ArrayMap<String,Object> data = new ArrayMap<>();
        data.put("role_id", roleId);

        sendData("get_role_fellow_list", data);
    }

    public void getTongInfo(long roleId) {
        ArrayMap<String,Object> data = new ArrayMap<>();
        data.put("role_id", roleId);

        sendData("get_tong_base_info", data);
    }

    /**
     * 游戏切换角色前，使用logout_role,清理上一次的角色信息
     */
    public void logoutRole() {
        ArrayMap<String, Object> data = new ArrayMap<>();

        sendData("logout_role", data);
    }

    /**
     * 注销账号登陆状态
     */
    public void logoutAccount() {
        if(isConnect()) {
            ArrayMap<String, Object> data = new ArrayMap<>();

            sendData("logout_account", data);
        }
    }

    public void ping() {
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        // The timestamp is sent as a string of epoch milliseconds.
        arrayMap.put("time", System.currentTimeMillis() + "");
        sendData("ping", arrayMap);
    }


    /**
     * Produces {"action": action, "data": {...}}; for example, ping becomes
     * {"action":"ping","data":{"time":"..."}}. No connection check is made here, and a new Gson is
     * built on every call.
     */
    private void sendData(String action, ArrayMap<String, Object> data) {
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("action",action);
        arrayMap.put("data",data);

        Gson gson = new Gson();
        String dataStr =gson.toJson(arrayMap);

        Message msg = mHandler.obtainMessage(2, dataStr);
        mHandler.sendMessage(msg);
    }

    /**
     * Public so that other code can cancel a pending reconnect.
     */
    public void removeReconnectRunnable() {
        mainHandler.removeCallbacks(reconnectRunnable);
    }
}
