/*
 * Runs chat networking as one shared controller that owns an IM-server client, an app-server
 * client and a background "send thread" handler. The handler does all socket writes and the chat
 * database work, one message code at a time. The auth server is asked first through GameMsgData
 * with request code 1. A successful reply stores the token and calls connectServer, which opens
 * the IM connection (only when a role is selected) and the app-server connection. EventBus
 * login-state and network-state events drive connecting and closing. Tong state is cached in
 * mTongInfo, which the handler writes and the isTong/getTongInfo methods read.
 */
package com.telratec.m.controller;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.github.luben.zstd.Zstd;
import com.telratec.m.R;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.dao.ChatChannelDBHelper;
import com.telratec.m.dao.ChatChannelData;
import com.telratec.m.dao.ChatMsgDBHelper;
import com.telratec.m.dao.ChatMsgData;
import com.telratec.m.data.GameMsgData;
import com.telratec.m.event.EventLogin;
import com.telratec.m.event.EventNetState;
import com.telratec.m.event.EventUpdateChatChannel;
import com.telratec.m.model.AuthSeverModel;
import com.telratec.m.model.ChatMsgInfo;
import com.telratec.m.model.QuitTongModel;
import com.telratec.m.model.RoleInfo;
import com.telratec.m.model.TongInfo;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.ChatMsgDBUtil;
import com.telratec.m.utils.DES3Util;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SHAUtil;
import com.telratec.m.utils.SystemUtils;
import com.telratec.m.utils.ToastUtil;

import de.greenrobot.event.EventBus;

/**
 * 通信Controller
 */
public class GameMsgController {
    /**
     * Shared instance, created on the first newInstance call; onEvent also reaches it through
     * newInstance.
     */
    private static GameMsgController mMsgController;

    public static GameMsgController newInstance(){
        if(mMsgController == null){
            mMsgController = new GameMsgController();
        }
        return mMsgController;
    }

    private ChatMsgReceiver mChatMsgReceiver;
    /**
     * Token from the auth server; empty or null means no token yet, and connectServer,
     * loginAppServer and loginMember check it before using the servers.
     */
    private String mAuthToken;
    /**
     * keep_time from the auth reply; this class stores it but never reads it.
     */
    private int mKeepTime;

    private IMServerSocketClient mIMWebSocketClient;
    private AppServerSocketClient mAppServerWebClient;

    /**
     * Request codes 1 and 2 match the codes passed by loginAuthServer and logoutAuthServer.
     */
    private NetResponseListener mNetResponseListener = new NetResponseListener(){
        @Override
        public void onSuccess(int requestCode, Object object) {
            switch (requestCode){
                case 1:
                    AuthSeverModel authSeverModel = (AuthSeverModel) object;
                    // The token is stored before connectServer runs, so connectServer takes its
                    // connect branch instead of asking the auth server again.
                    if(authSeverModel.code == 1){
                        mAuthToken = authSeverModel.token;
                        mKeepTime = authSeverModel.keep_time;
                        connectServer();
                    }else{
                        // A failed auth is only logged; nothing here retries it.
                        LogUtils.d("登录验证服失败 Code：" + authSeverModel.code + " ret:" + authSeverModel.ret);
                    }
                    break;
                case 2:
                    LogUtils.d("登出聊天验证服务器成功！");
                    break;
            }
        }

        @Override
        public void onCache(int requestCode, String cacheJson) {
        }

        @Override
        public void onError(int requestCode, XSJNetError error) {
            // Errors for either request code are only logged.
            LogUtils.d(requestCode+":"+error.getMessage());
        }
    };

    /**
     * Game name from a string resource, used as a key in every channel and message database call
     * below.
     */
    private String game;

    public GameMsgController(){
        game = GlobalData.application.getString(R.string.liujie);
        // Main-thread handler given to both clients for their timers.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Work posted to this thread runs in posting order, off the main thread.
        HandlerThread handlerThread = new HandlerThread("send thread");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        String data = (String) msg.obj;
                        String seed = msg.getData().getString("seed");
                        // An empty seed means no seed has been set since the last handshake, so
                        // the frame goes out as text.
                        if(TextUtils.isEmpty(seed)){
                            mIMWebSocketClient.send(data);
                        }else{
                            try{
                                // Outgoing bytes are Zstd-compressed, then 3DES-encrypted with the
                                // first 24 characters of SHAUtil.SHA256(seed) as the key, which is
                                // the same key IMServerSocketClient uses to decrypt incoming
                                // frames.
                                byte[] compressBytes = Zstd.compress(data.getBytes());
                                String key = SHAUtil.SHA256(seed);
                                byte[] dataBytes = DES3Util.encryptMode(key.substring(0,24).getBytes(), compressBytes);
                                mIMWebSocketClient.send(dataBytes);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 2:
                        String dataStr = (String) msg.obj;
                        mAppServerWebClient.send(dataStr);
                        break;
                    case 3:
                        // Passes a limit of 3000 to deleteOverStep; this code is queued once, from
                        // the constructor.
                        ChatMsgDBHelper.getInstance(GlobalData.application).deleteOverStep(3000);
                        break;
                    case 4:
                        if(msg.obj instanceof ChatMsgData){
                            ChatMsgDBUtil.saveMessage((ChatMsgData) msg.obj);
                        }
                        break;
                    case 5:
                        if(msg.obj instanceof TongInfo){
                            TongInfo tongInfo =(TongInfo) msg.obj;
                            // On the first update, oldTongInfo is the new object itself, so any
                            // removal uses the new name and server id.
                            TongInfo oldTongInfo = mTongInfo != null ? mTongInfo : tongInfo;
                            mTongInfo = tongInfo;
                            ChatChannelDBHelper chatChannelDBHelper = ChatChannelDBHelper.getInstance(GlobalData.application);
                            RoleInfo roleInfo = AccountHelper.getAccountInfo().getRoleInfo();
                            // A channelid of 0 or an empty name counts as no tong, and the record
                            // for the previous tong is removed. Example: cached name "A", update
                            // with channelid 0, so the row for "A" with the old serverid is
                            // deleted.
                            if(tongInfo.channelid == 0 || TextUtils.isEmpty(tongInfo.name)){
                                chatChannelDBHelper.removeChatChannel(roleInfo.id, roleInfo.serverId, oldTongInfo.name, game,oldTongInfo.serverid);
                            }else{
                                ChatChannelData chatChannelData = chatChannelDBHelper.getChatChannel(roleInfo.id, roleInfo.serverId, tongInfo.name, game,tongInfo.serverid);
                                // A record is inserted only when none exists; an existing row is
                                // left as it is.
                                if(chatChannelData == null){
                                    chatChannelData = new ChatChannelData(null,tongInfo.channelid, roleInfo.id, roleInfo.name, roleInfo.serverId, tongInfo.name, game, tongInfo.serverid, 0L, "", 0, 1);
                                    chatChannelDBHelper.insertOrReplace(chatChannelData);
                                }
                            }
                            // Posted in both branches so listeners reload channels after any tong
                            // update.
                            EventBus.getDefault().post(new EventUpdateChatChannel());
                        }
                        break;
                    case 6:
                        if(msg.obj instanceof QuitTongModel){
                            QuitTongModel quitTongModel = (QuitTongModel) msg.obj;
                            RoleInfo roleInfo = AccountHelper.getAccountInfo().getRoleInfo();
                            // Acts only when the quitting role is the current role and the tong id
                            // matches the cached one; mTongInfo itself is not cleared here.
                            if(mTongInfo != null && quitTongModel.role_id == roleInfo.id && quitTongModel.tong_id == mTongInfo.id){
                                ChatChannelDBHelper.getInstance(GlobalData.application).removeTong(quitTongModel.role_id, roleInfo.serverId, mTongInfo.name, game);
                                ChatMsgDBHelper.getInstance(GlobalData.application).deleteTongMsgList(quitTongModel.role_id, roleInfo.serverId, game, roleInfo.serverId);
                            }
                        }
                        break;
                }
            }
        };

        // Queued before the clients exist; it runs later on the send thread.
        handler.sendEmptyMessage(3);

        // The receiver and both clients share the send-thread handler; IMServerSocketClient posts
        // code 1 frames to it.
        mChatMsgReceiver = new ChatMsgReceiver(handler, game);
        mIMWebSocketClient = new IMServerSocketClient(mChatMsgReceiver, mainHandler, handler);
        mAppServerWebClient = new AppServerSocketClient(this, mChatMsgReceiver, mainHandler, handler);

        // Registers the onEvent methods below.
        EventBus.getDefault().register(this);
    }

    public void loginAuthServer(){
        GameMsgData.loginAuthServer(1, mNetResponseListener);
    }

    public void logoutAuthServer(){
        GameMsgData.logoutAuthServer(2, mAuthToken, mNetResponseListener);
    }

    public void connectServer() {
        // Nothing happens without an account login.
        if(!AccountHelper.isLogin()){
            return;
        }
        if(!TextUtils.isEmpty(mAuthToken)){
            // The app server is connected whenever a token exists, and the IM server only when a
            // role is also selected.
            if(AccountHelper.isSelectedRole()){
                connectIMServer();
            }
            connectAppServer();
        }else{
            // Without a token, the auth login's success callback calls connectServer again.
            loginAuthServer();
        }
    }

    public void connectAppServer(){
        mAppServerWebClient.reconnect();
    }

    /**
     * 重设AppServer和IMServer的网络地址
     */
    public void resetServer(String appHost, int apPort, String imHost, int imPort){
        // Each client gets its new address; IMServerSocketClient reconnects only when its host or
        // port changed.
        mAppServerWebClient.setHostPort(appHost, apPort);
        mIMWebSocketClient.setHostPort(imHost, imPort);
    }

    public void connectIMServer(){
        mIMWebSocketClient.reconnect();
    }

    public void loginAppServer() {
        // Does nothing until a token exists.
        if(!TextUtils.isEmpty(mAuthToken)){
            mAppServerWebClient.loginAccount(mAuthToken);
        }
    }

    public void removeReconnectRunnable() {
        mAppServerWebClient.removeReconnectRunnable();
        mIMWebSocketClient.removeReconnectRunnable();
    }

    public void getRoleList() {
        mAppServerWebClient.getRoleList();
    }

    public void loginRole(long serverId, long roleId) {
        mAppServerWebClient.loginRole(serverId, roleId);
    }

    public void logoutRole() {
        mAppServerWebClient.logoutRole();
    }

    public void logoutAccount() {
        mAppServerWebClient.logoutAccount();
    }

    /** 获取好友列表 */
    public void getRoleFriendList(long roleid) {
        mAppServerWebClient.getRoleFriendList(roleid);
    }

    /** 获取帮会信息 */
    public void getTongInfo(long roleid) {
        mAppServerWebClient.getTongInfo(roleid);
    }

    /**登入聊天服
     *
     * @param roleInfo
     */
    public void loginMember(RoleInfo roleInfo) {
        // Does nothing until a token exists.
        if(!TextUtils.isEmpty(mAuthToken)){
            mIMWebSocketClient.loginMember(roleInfo, mAuthToken);
        }
    }

    public void chatById(ChatMsgInfo msg, RoleInfo targetRoleInfo){
        mIMWebSocketClient.chatById(msg, targetRoleInfo);
    }

    public void chatByName(ChatMsgInfo msg, RoleInfo targetRoleInfo){
        mIMWebSocketClient.chatByName(msg, targetRoleInfo);
    }

    public void chatByChannel(ChatMsgInfo msg, long channelid){
        mIMWebSocketClient.chatByChannel(msg, channelid);
    }

    public boolean isLoginRole() {
        return mChatMsgReceiver.isLoginRole();
    }

    /**IMServer和AppServer都已连接时返回true*/
    public boolean isConnected() {
        // Returns false if either connection is down.
        return mIMWebSocketClient.isConnected() && mAppServerWebClient.isConnect();
    }

    public void close() {
        mIMWebSocketClient.close();
        mAppServerWebClient.close();
    }

    /**关闭chatserver连接*/
    public void closeIMServer(){
        // Null check before closing the IM client.
        if(mIMWebSocketClient != null){
            mIMWebSocketClient.close();
        }
    }

    public void addOnReceiveMsgListener(String action, ChatMsgReceiver.OnReceiveMsgListener onReceiveMsgListener) {
        mChatMsgReceiver.addOnReceiveMsgListener(action, onReceiveMsgListener);
    }

    public void removeOnReceiveMsgListener(String action, ChatMsgReceiver.OnReceiveMsgListener onReceiveMsgListener) {
        mChatMsgReceiver.removeOnReceiveMsgListener(action, onReceiveMsgListener);
    }

    public boolean isIMServerConnected(){
        // Without network it returns false and shows nothing; with network but no connection it
        // shows the maintenance toast and returns false.
        if(SystemUtils.checkNetWork()){
            if(!mIMWebSocketClient.isConnected()){
                ToastUtil.showToastCenterShort(GlobalData.application, R.string.server_is_maintain);
            }else{
                return true;
            }
        }
        return false;
    }

    public boolean isAppServerConnected(){
        if(SystemUtils.checkNetWork()){
            if(!mAppServerWebClient.isConnect()){
                ToastUtil.showToastCenterShort(GlobalData.application, R.string.server_is_maintain);
            }else{
                return true;
            }
        }
        return false;
    }

    /**
     * Written by handler code 5 on the send thread and read by callers on other threads.
     */
    private TongInfo mTongInfo;
    public TongInfo getTongInfo(){
        return mTongInfo;
    }

    public void setSeed(String seed){
        mIMWebSocketClient.setSeed(seed);
    }

    public boolean isTong(String tongName, long serverId){
        // Matches the cached tong by name and server id.
        if(mTongInfo != null && mTongInfo.name.equals(tongName) && mTongInfo.serverid == serverId){
            return true;
        }
        return false;
    }
    public boolean isTong(long tongChannelid, long serverId){
        // Matches the cached tong by channel id and server id.
        if(mTongInfo != null && mTongInfo.channelid == tongChannelid && mTongInfo.serverid == serverId){
            return true;
        }
        return false;
    }

    public void onEvent(EventLogin eventLogin){
        // Login events are handled only when GlobalData.DEBUG is true. State 1 connects, state 2
        // drops the token and reconnects through a fresh auth login, and state 3 logs out fully.
        if(GlobalData.DEBUG){
            if(eventLogin.state == 1){
                connectServer();
            }else if(eventLogin.state == 2){
                mAuthToken = "";
                close();
                removeReconnectRunnable();
                loginAuthServer();
            }else if(eventLogin.state == 3){
                // Logout is called while mAuthToken still holds the old token, so it must come
                // before the token is cleared.
                newInstance().logoutAuthServer();
                mAuthToken = "";
                newInstance().logoutAccount();
                close();
                removeReconnectRunnable();
            }
        }
    }

    public void onEvent(EventNetState netState){
        if(netState.isConnected()){
            // When the network returns, connectServer asks the auth server again if the token is
            // empty.
            connectServer();
        }else{
            close();
        }
    }
}
