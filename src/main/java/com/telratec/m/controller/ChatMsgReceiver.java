/*
 * Parses frames from the app server and the IM server, then dispatches them on the main thread to
 * listeners registered per action. receiveMessage may run on any thread: it pulls the action,
 * seqid and "data" object into a Bundle and posts a Message whose what is the source type to a
 * main-looper handler. That handler decodes the data into a model class chosen by action. It then
 * applies side effects, such as follow-up logins through GameMsgController or forwarding objects
 * to the worker handler under codes 4, 5 and 6. Finally it offers the object to that action's
 * listeners in registration order until one returns true. isLoginRole and isLoginIMServer hold
 * login state that these replies and the socket client update.
 */
package com.telratec.m.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telratec.m.R;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.dao.ChatMsgData;
import com.telratec.m.model.ChatMsgInfo;
import com.telratec.m.model.HandShakeModel;
import com.telratec.m.model.MoveFreiendModel;
import com.telratec.m.model.QuitTongModel;
import com.telratec.m.model.RetCodeModel;
import com.telratec.m.model.RoleFriendInfo;
import com.telratec.m.model.RoleInfo;
import com.telratec.m.model.RolelistModel;
import com.telratec.m.model.TongInfo;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ChatMsgReceiver {

    public static final int TYPE_APPSERVER = 0;
    public static final int TYPE_IMSERVER = 1;

    private Handler mMainHandler; //主线程处理
    private Handler mHandler; //与服务器通信处理，非主线程调用
    private Gson gson;
    /**
     * Maps each action name to its listeners, in registration order. A list is created on the
     * first add and is kept even after it becomes empty.
     */
    private ArrayMap<String, List<OnReceiveMsgListener>> mListeners;

    /**
     * isLoginIMServer is set by a successful login_member reply; isLoginRole is set by a
     * result_login_role reply with retcode 1 or 3 and cleared by the socket client.
     */
    private boolean isLoginIMServer;
    private boolean isLoginRole;

    /** 指定的游戏 **/
    private String game;

    public ChatMsgReceiver(Handler handler, String game) {
        gson = new Gson();
        mHandler = handler;
        mListeners = new ArrayMap<>();
        this.game = game;

        // msg.what is the type passed to receiveMessage: 0 is handled as an app-server message, 1
        // as an IM message, and any other value is ignored.
        mMainHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case TYPE_APPSERVER:
                        handleAPPServerMessage(msg);
                        break;
                    case TYPE_IMSERVER:
                        handleIMServerMessage(msg);
                        break;
                    default:
                        break;
                }
            }
        };

    }

    public boolean isLoginRole() {
        return isLoginRole;
    }

    public void setLoginRole(boolean loginRole) {
        isLoginRole = loginRole;
    }

    public void setIsLoginIMServer(boolean isLoginIMServer) {
        this.isLoginIMServer = isLoginIMServer;
    }

    /**
     * Returning true stops delivery to later listeners for that message. seqid is always 0 for
     * app-server messages.
     */
    public interface OnReceiveMsgListener {
        boolean onReceiveMessage(String action, Object msgObj, long seqid);
    }

    /**
     * A listener already registered for an action is not added twice. The same listener may still
     * be registered under several actions.
     */
    public void addOnReceiveMsgListener(String action, OnReceiveMsgListener onReceiveMsgListener) {
        List<OnReceiveMsgListener> listeners = mListeners.get(action);
        if (listeners == null) {
            listeners = new ArrayList<>();
            listeners.add(onReceiveMsgListener);
            mListeners.put(action, listeners);
        } else {
            if (!listeners.contains(onReceiveMsgListener)) {
                listeners.add(onReceiveMsgListener);
            }
        }
    }

    /**
     * Does nothing when the action has no list or the listener is not in it.
     */
    public void removeOnReceiveMsgListener(String action, OnReceiveMsgListener onReceiveMsgListener) {
        List<OnReceiveMsgListener> listeners = mListeners.get(action);
        if (listeners != null) {
            if (listeners.contains(onReceiveMsgListener)) {
                listeners.remove(onReceiveMsgListener);
            }
        }
    }

    public void receiveMessage(int type, String message) {
        try {
            // A frame without a "data" object throws a JSONException here, which is caught and
            // logged, so the frame is dropped.
            JSONObject jsonObj = new JSONObject(message);
            JSONObject data =  jsonObj.getJSONObject("data");
            Message msg = mMainHandler.obtainMessage(type);
            Bundle bundle = new Bundle();
            String action = "";
            long seqid = 0;
            if (type == TYPE_APPSERVER) {
                action  = jsonObj.optString("action");
            } else if ( type == TYPE_IMSERVER) {
                // IM frames prefer reqaction, because their action field can be "result". For
                // example, {"action":"result","reqaction":"chat_by_channel","seqid":7,"data":{}}
                // is dispatched as chat_by_channel with seqid 7.
                seqid = jsonObj.optLong("seqid",0);
                action  = jsonObj.optString("reqaction");//IM服务器Action字段有时候为result
                if (TextUtils.isEmpty(action)) {
                    action =  jsonObj.optString("action");
                }
            }
            bundle.putString("action", action);
            bundle.putLong("seqid", seqid);
            // The data object travels as a JSON string in the Bundle and is parsed again by Gson
            // on the main thread.
            bundle.putString("data",data.toString());
            msg.setData(bundle);
            mMainHandler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理 appserver 返回的消息
     */
    private void handleAPPServerMessage(Message msg) {
        String action = msg.getData().getString("action");
        // Frames with no action, including those whose action field was absent, are dropped.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        Object msgObj = null;
        // The listener list is looked up before decoding; if it is missing, nobody is notified.
        List<OnReceiveMsgListener> listeners = mListeners.get(action);

        try {
            switch (action) {
                case "add_friend":
                case "update_friend":
                case "del_friend":
                    msgObj = gson.fromJson(msg.getData().getString("data"), RoleFriendInfo.class);
                    break;
                case "move_friend":
                    msgObj = gson.fromJson(msg.getData().getString("data"), MoveFreiendModel.class);
                    break;
                case "add_channel":
                    msgObj = gson.fromJson(msg.getData().getString("data"), ChatMsgInfo.class);
                    break;
                // retcode 1 logs in the selected role, if there is one. Retcode 2 is only logged.
                // Retcode 3 closes the controller connection and starts a new auth-server login.
                // Listeners are skipped because the case returns.
                case "result_login_account":
                    RetCodeModel retCodeModel = gson.fromJson(msg.getData().getString("data"), RetCodeModel.class);
                    if (retCodeModel.retcode == 1) { //登陆成功
                        LogUtils.d("login_account success！");
                        if(AccountHelper.isSelectedRole()) {
                            RoleInfo roleInfo = AccountHelper.getAccountInfo().getRoleInfo();
                            GameMsgController.newInstance().loginRole(roleInfo.serverId, roleInfo.id);
                        }
                    } else if(retCodeModel.retcode == 2){ //登陆出错，需要重新登陆
                        LogUtils.d("login_account failed！");
                    } else if(retCodeModel.retcode == 3) {
                        // token过期
                        GameMsgController.newInstance().close();
                        GameMsgController.newInstance().loginAuthServer();
                    }
                    return;//不需要通知任何一个Listener
                case "result_login_role":
                    retCodeModel = gson.fromJson(msg.getData().getString("data"), RetCodeModel.class);
                    // Both retcode 1 and retcode 3 mark the role as logged in and request tong
                    // info for the selected role. The decoded model goes to listeners whatever its
                    // retcode.
                    if (retCodeModel.retcode== 1 || retCodeModel.retcode == 3 ) {
                        isLoginRole = true;
                        if(AccountHelper.isSelectedRole()) {
                            GameMsgController.newInstance().getTongInfo(AccountHelper.getAccountInfo().getRoleInfo().id);
                        }
                    }
                    msgObj = retCodeModel;
                    break;
                case "result_logout_role":
                    msgObj = gson.fromJson(msg.getData().getString("data"), RetCodeModel.class);
                    break;
                case "result_get_account_role_list":
                    msgObj = gson.fromJson(msg.getData().getString("data"), RolelistModel.class);
                    break;
                case "result_logout_account":
                    // The logout-account reply is decoded with the same model class as the role
                    // list.
                    msgObj = gson.fromJson(msg.getData().getString("data"), RolelistModel.class);
                    break;
                case "sync_tong":
                {
                    // 角色帮会信息
                    msgObj = gson.fromJson(msg.getData().getString("data"), TongInfo.class);
                    TongInfo tongInfo = (TongInfo) msgObj;
                    // The decoded TongInfo is sent to the worker handler as code 5 and then also
                    // offered to listeners.
                    Message message = mHandler.obtainMessage(5, tongInfo);
                    mHandler.sendMessage(message);
                    break;
                }
                case "quit_tong":
                {
                    QuitTongModel quitTongModel = gson.fromJson(msg.getData().getString("data"), QuitTongModel.class);
                    RoleInfo roleInfo = AccountHelper.getAccountInfo().getRoleInfo();
                    TongInfo tongInfo =  GameMsgController.newInstance().getTongInfo();
                    // Only an event whose role id and tong id both match the current role and the
                    // current tong is forwarded, as code 6 to the worker handler and then to
                    // listeners. Any other quit event leaves msgObj null and reaches no one.
                    if(quitTongModel.role_id == roleInfo.id  && quitTongModel.tong_id == tongInfo.id ) {
                        // 本人退出当前帮会
                        msgObj = quitTongModel;
                        Message quitMsg = mHandler.obtainMessage(6, quitTongModel);
                        mHandler.sendMessage(quitMsg);
                    }
                    break;
                }
            }

            // Actions not listed in the switch leave msgObj null, so they reach no listener.
            if (msgObj != null && listeners != null && !listeners.isEmpty()) {
                for(OnReceiveMsgListener listener: listeners) {
                    if(listener.onReceiveMessage(action, msgObj, 0)) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleIMServerMessage(Message msg) {
        String action = msg.getData().getString("action");
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // seqid is 0 when the frame had none.
        long seqid = msg.getData().getLong("seqid");
        Object msgObj = null;
        RetCodeModel  retCodeModel = null;
        List<OnReceiveMsgListener> listeners = mListeners.get(action);

        try {
            switch (action) {
                case "handshake": //握手, 如果是成功的则需要登陆
                    HandShakeModel handShakeModel = gson.fromJson(msg.getData().getString("data"), HandShakeModel.class);
                    // After a successful handshake with a role selected, the seed is stored before
                    // loginMember is called. msgObj stays null, so handshake listeners are not
                    // called.
                    if (handShakeModel != null && handShakeModel.retcode == 1) {
                        if(AccountHelper.isSelectedRole()) {
                            GameMsgController.newInstance().setSeed(handShakeModel.seed);
                            RoleInfo roleInfo = AccountHelper.getAccountInfo().getRoleInfo();
                            GameMsgController.newInstance().loginMember(roleInfo);
                        }
                    }
                    break;
                case "login_member":
                    retCodeModel = gson.fromJson(msg.getData().getString("data"), RetCodeModel.class);
                    // Only retcode 1 sets the flag. Any other retcode is kept in retCodeModel, so
                    // the error toast below reports it.
                    if (retCodeModel!= null && retCodeModel.retcode == 1) {
                        LogUtils.d("login IMServer success");
                        isLoginIMServer = true;
                    }
                    break;
                case "chat_by_channel":
                    // A seqid above 0 marks the server's reply to a message this client sent. Its
                    // retcode goes to the error toast and to listeners. A seqid of 0 marks a
                    // message pushed from another member.
                    if(seqid>0) {//属于result内容,发送成功后，返回
                        retCodeModel = gson.fromJson(msg.getData().getString("data"), RetCodeModel.class);
                        msgObj = retCodeModel;
                        break;
                    } else { //收到别人转发的消息
                        ChatMsgInfo receiveMsg = gson.fromJson(msg.getData().getString("data"), ChatMsgInfo.class);
                        if(receiveMsg == null) {
                            return;
                        } else {
                            // Pushed messages are stamped as received, timed with the local clock,
                            // and tagged with the current role.
                            receiveMsg.setMsgType(ChatMsgInfo.MSG_TYPE_RECEIVE);
                            receiveMsg.setMsgTime(System.currentTimeMillis());
                            receiveMsg.setSrcRoleInfo(AccountHelper.getAccountInfo().getRoleInfo());
                            // Tong-channel messages get type 1 and all others type 0. A tong
                            // message whose game, sender name and server match the current role is
                            // this client's own echo and is dropped.
                            if(GameMsgController.newInstance().isTong(receiveMsg.getChannelid(),receiveMsg.getServerid())) {
                                //帮会频道消息，忽略自己发出的消息
                                receiveMsg.setType(1);
                                RoleInfo roleInfo = AccountHelper.getAccountInfo().getRoleInfo();
                                if(receiveMsg.getGame().equals(game) &&
                                        receiveMsg.getName().equals(roleInfo.name) &&
                                        receiveMsg.getServerid() == roleInfo.serverId) {
                                    return;
                                }
                            } else {
                                receiveMsg.setType(0);
                            }
                            // Without a selected role, pushed messages are neither delivered nor
                            // stored.
                            if (!AccountHelper.isSelectedRole()) {
                                return;
                            }
                            ChatMsgData receiveData =  receiveMsg.toChatMsgData();
                            // The first listener that returns true marks the stored copy as read.
                            // If none does, it stays unread.
                            if (listeners != null && !listeners.isEmpty()) {
                                for(OnReceiveMsgListener listener: listeners) {
                                    if(listener.onReceiveMessage(action, receiveMsg, seqid)) {
                                        receiveData.setIsRead(true); //消息被处理了
                                        break;
                                    }
                                }
                            }
                            // The message goes to the worker handler as code 4 only when it has
                            // text. The case then returns, so the general listener loop below is
                            // skipped.
                            if (receiveMsg.getMsg() != null ) {
                                Message message = mHandler.obtainMessage(4, receiveData);
                                mHandler.sendMessage(message);
                            }
                        }
                    }
                    return; //不需要通知任何一个Listener
                case "chat_by_id":
                case "chat_by_name":
                    // These replies reach listeners, but retCodeModel stays null here, so a
                    // failure in them shows no toast.
                    msgObj = gson.fromJson(msg.getData().getString("data"), RetCodeModel.class);
                    break;
            }

            // The toast fires only for cases that set retCodeModel (login_member and
            // chat_by_channel replies) with a retcode other than 1.
            if (retCodeModel !=null && retCodeModel.retcode != 1) {
                handlError(retCodeModel.retcode);
            }

            if (msgObj != null && listeners != null && !listeners.isEmpty()) {
                for(OnReceiveMsgListener listener: listeners) {
                    if(listener.onReceiveMessage(action, msgObj, seqid)) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a retcode to a string resource and shows it as a short centered toast. A code not
     * listed leaves the text empty, and a toast is still shown. The single caller in this class
     * never passes 1, so the success entry is not reached from here.
     */
    private void handlError(int errorCode) {
        String errorText ="";
        switch (errorCode) {
             case 0: //未知
                errorText = GlobalData.application.getString(R.string.unknow_error) ;
                break;
             case 1: //成功 success
                 errorText = GlobalData.application.getString(R.string.success) ;
                 break;
             case 2: //验证失败 verify_failed
                 errorText = GlobalData.application.getString(R.string.verify_failed) ;
                 break;
             case 3: //登陆信息无效  invalid_token
                 errorText = GlobalData.application.getString(R.string.invalid_token) ;
                 break;
             case 16: //系统繁忙 system_busy
                 errorText = GlobalData.application.getString(R.string.system_busy) ;
                 break;
             case 71: //账号未激活 account_no_activate
                 errorText = GlobalData.application.getString(R.string.account_no_activate) ;
                 break;
             case 1024://聊天服务器内部错误 inside_error
                 errorText = GlobalData.application.getString(R.string.inside_error) ;
                 break;
             case 1025: //数据格式错误
                 errorText = GlobalData.application.getString(R.string.error_data) ;
                 break;
             case 1026: //协议版本错
                 errorText = GlobalData.application.getString(R.string.error_version) ;
                 break;
             case 1027: //已经注册了同名的频道
                 errorText = GlobalData.application.getString(R.string.channel_has_registered) ;
                 break;
             case 1028: //分配内存出错
                 errorText = GlobalData.application.getString(R.string.memory_alloc_error) ;
                 break;
             case 1031: //GM不在线
                 errorText = GlobalData.application.getString(R.string.GM_offline) ;
                 break;
             case 1032: //找不到频道
                 errorText = GlobalData.application.getString(R.string.can_not_find_channel) ;
                 break;
             case 1033: //无效的账户
                 errorText = GlobalData.application.getString(R.string.error_account) ;
                 break;
             case 1034: //玩家不在频道中
                 errorText = GlobalData.application.getString(R.string.member_not_in_channel) ;
                 break;
             case 1035: //频道消息发言频繁，CD限制
                 errorText = GlobalData.application.getString(R.string.channel_CD_limit) ;
                 break;
             case 1036: //玩家被禁言了
                 errorText = GlobalData.application.getString(R.string.channel_forbid_chat) ;
                 break;
             case 1037: //玩家密钥过期
                 errorText = GlobalData.application.getString(R.string.no_channel_token) ;
                 break;
             case 1038: //消息已经过期，超出设置时间过期
                 errorText = GlobalData.application.getString(R.string.message_expired) ;
                 break;
             case 1039: //游戏服务器聊天服务端没有启动
                 errorText = GlobalData.application.getString(R.string.chat_server_no_start) ;
                 break;
             case 1040: //消息超出设定长度
                 errorText = GlobalData.application.getString(R.string.message_too_long) ;
                 break;
             case 1041: //玩家未开启消息漫游
                 errorText = GlobalData.application.getString(R.string.no_open_message_roam) ;
                 break;
        }

        ToastUtil.showToastCenterShort(GlobalData.application, errorText);
    }

}
