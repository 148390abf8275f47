/*
 * Sends the task-related calls on SNSTaskAPI: the user's task list, one page of exp history, a
 * custom task action and the receive-state update. Each call builds a fresh map and adds a token
 * when it is non-empty. It then signs the map through getSign under an action name that is also
 * passed to XSJRequest, and NetHolder delivers the reply to the listener. Only doCustomTask checks
 * login first, and only doCustomTask can take its token from the caller.
 */
package com.telratec.m.data;

import android.text.TextUtils;

import com.telratec.m.business.AccountHelper;
import com.telratec.m.model.TaskHistoryModel;
import com.telratec.m.model.TaskListModel;
import com.telratec.m.net.api.SNSTaskAPI;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJRequest;
import com.telratec.m.net.model.NetModelSNSShowChannel;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.XoYoSignUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务信息实体
 */
public class TaskData {

    /**
     * A thin wrapper so every call here signs the same way; it must be given the map before _sign
     * is added to it.
     */
    private static String getSign(Map<String,String> map ,String extra){
        return XoYoSignUtil.getSNSSign(map, extra);
    }
    
    /**
     * 获取用户基本信息[userid] 经验值 任务列表
     * @param requestType
     * @param responseListener
     */
    public static void userTaskList(int requestType,NetResponseListener responseListener ){ 
        Map<String,String> node = new HashMap<String, String>();
        if(!TextUtils.isEmpty(AccountHelper.getToken())) {
            node.put("_token", AccountHelper.getToken());
        }
        
        node.put("_sign",getSign(node, "user_task_list"));
        LogUtils.d("params:"+node.keySet());
        NetHolder.request(new XSJRequest(requestType,new SNSTaskAPI(), TaskListModel.class, "user_task_list", node, responseListener));
    }
    
    
    /**
     * 历史记录
     * @param curPage
     * @param responseListener
     */
    public static void userExpHistoryList(int requestType,int curPage,NetResponseListener responseListener ){
        Map<String,String> node = new HashMap<String, String>();
        node.put("page",""+curPage);
        // The page size is fixed at 10, so curPage 3 sends page "3" with count "10". Both values
        // are signed along with the token.
        node.put("count","10");

        if(!TextUtils.isEmpty(AccountHelper.getToken())) {
            node.put("_token", AccountHelper.getToken());
        }
        // The action name user_credit_exp_list differs from the method name, and it matches the
        // one given to XSJRequest below.
        node.put("_sign",getSign(node, "user_credit_exp_list"));

        LogUtils.d("params:"+node.keySet());
        NetHolder.request(new XSJRequest(requestType,new SNSTaskAPI(), TaskHistoryModel.class, "user_credit_exp_list", node, responseListener));
    }
    
    /**
     * 做任务
     * @param actionType
     * @param responseListener
     */
    public static void doCustomTask(int requestType,String actionType,NetResponseListener responseListener){
         // Reads the stored token and delegates, so both overloads share the login check and the
         // signing.
         doCustomTask(requestType, actionType, AccountHelper.getToken(), responseListener);//从本地获取token去做任务
    }
    
    public static void doCustomTask(int requestType,String actionType,String token ,NetResponseListener responseListener){
        // When the user is not logged in, nothing is sent and the listener is never called, so
        // callers get no callback in that state.
        if(AccountHelper.isLogin()){
            Map<String,String> node = new HashMap<String, String>();
            node.put("action",actionType);
            // The token here is the caller's argument, not the stored one, so a token obtained
            // elsewhere can be sent while isLogin is true.
            if(!TextUtils.isEmpty(token)) {
                node.put("_token", token);
            }
            node.put("_sign",getSign(node, "do_custom_task"));
            LogUtils.d("params:" + node.keySet());
            NetHolder.request(new XSJRequest(requestType, new SNSTaskAPI(), NetModelSNSShowChannel.class, "do_custom_task", node, responseListener));
        }
    }


    /**
     * 更新任务接收状态
     * @param responseListener
     */
    public static void updateReceiveState(int requestType,NetResponseListener responseListener ){
        Map<String,String> node = new HashMap<String, String>();
        if(!TextUtils.isEmpty(AccountHelper.getToken())) {
            node.put("_token", AccountHelper.getToken());
        }
        node.put("_sign",getSign(node, "update_receive_state"));
        LogUtils.d("params:"+node.keySet());
        NetHolder.request(new XSJRequest(requestType,new SNSTaskAPI(), BaseModel.class, "update_receive_state", node, responseListener));
    }
}
