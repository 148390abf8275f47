/*
 * Builds and sends signed requests for one game's server settings: the user's chosen server, the
 * notice status, the zone list and the server list of a zone. Every method fills a fresh parameter
 * map and adds the stored token only when it is non-empty. It then signs the map under an action
 * name and passes that same name, the map, the listener and a reply model class to XSJRequest on
 * ServerAPI. No state is kept between calls, and results reach the caller only through the
 * listener.
 */
package com.telratec.m.data;

import android.text.TextUtils;

import com.telratec.m.business.AccountHelper;
import com.telratec.m.model.ServerInfoList;
import com.telratec.m.model.ServerNoticeStatus;
import com.telratec.m.model.UserServerInfo;
import com.telratec.m.model.ZoneInfoList;
import com.telratec.m.net.api.ServerAPI;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJRequest;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.XoYoSignUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器信息
 */
public class ServerData {

    /*************************************
     ********* 服务器信息
     ************************************/

    public static void getUserServer(int requestType,String game ,NetResponseListener responseListener){
        Map<String,String> node = new HashMap<String, String>();
        node.put("game",game);
        // The token is optional: with no stored token the request still goes out, just without a
        // _token key.
        if(!TextUtils.isEmpty(AccountHelper.getToken())) {
            node.put("_token", AccountHelper.getToken());
        }
        // The sign is computed after every other key is in place and before _sign itself is added,
        // so the signer sees game and _token but not _sign. A key put after this line would be
        // sent without having been passed to the signer.
        node.put("_sign",XoYoSignUtil.getSNSSign(node, "get_user_server"));
        // Only key names are logged, so the token and sign values stay out of the log.
        LogUtils.d("params:"+node.keySet());
        // The action string given here matches the one given to the signer above; each method
        // keeps these two in step.
        NetHolder.request(new XSJRequest(requestType,new ServerAPI(), UserServerInfo.class, "get_user_server", node, responseListener));
    }

    public static void setUserServer(int requestType,String game ,String serverId,NetResponseListener responseListener){
        Map<String,String> node = new HashMap<String, String>();
        node.put("game",game);
        node.put("server",serverId);
        if(!TextUtils.isEmpty(AccountHelper.getToken())) {
            node.put("_token", AccountHelper.getToken());
        }
        node.put("_sign",XoYoSignUtil.getSNSSign(node, "set_user_server"));
        LogUtils.d("params:"+node.keySet());
        NetHolder.request(new XSJRequest(requestType,new ServerAPI(), BaseModel.class, "set_user_server", node, responseListener));
    }


    public static void getNoticeStatus(int requestType,String game ,NetResponseListener responseListener){
        Map<String,String> node = new HashMap<String, String>();
        node.put("game",game);
        if(!TextUtils.isEmpty(AccountHelper.getToken())) {
            node.put("_token", AccountHelper.getToken());
        }
        node.put("_sign",XoYoSignUtil.getSNSSign(node, "get_notice_status"));
        LogUtils.d("params:"+node.keySet());
        NetHolder.request(new XSJRequest(requestType,new ServerAPI(), ServerNoticeStatus.class, "get_notice_status", node, responseListener));
    }



    public static void setNoticeStatus(int requestType,String game,int status ,NetResponseListener responseListener){
        Map<String,String> node = new HashMap<String, String>();
        node.put("game",game);
        // status is sent as its decimal text, so 1 becomes "1", and it is part of the signed data.
        node.put("status",""+status);
        if(!TextUtils.isEmpty(AccountHelper.getToken())) {
            node.put("_token", AccountHelper.getToken());
        }
        node.put("_sign",XoYoSignUtil.getSNSSign(node, "set_notice_status"));
        LogUtils.d("params:"+node.keySet());
        // The reply model is ServerNoticeStatus, the same one getNoticeStatus uses, not the
        // BaseModel used by setUserServer.
        NetHolder.request(new XSJRequest(requestType,new ServerAPI(), ServerNoticeStatus.class, "set_notice_status", node, responseListener));
    }

    public static void getZoneList(int requestType,String game ,NetResponseListener responseListener){
        Map<String,String> node = new HashMap<String, String>();
        node.put("game",game);
        if(!TextUtils.isEmpty(AccountHelper.getToken())) {
            node.put("_token", AccountHelper.getToken());
        }
        node.put("_sign",XoYoSignUtil.getSNSSign(node, "get_zone_list"));
        LogUtils.d("params:"+node.keySet());
        NetHolder.request(new XSJRequest(requestType,new ServerAPI(), ZoneInfoList.class, "get_zone_list", node, responseListener));
    }

    public static void getServerList(int requestType,String game,String zoneId ,NetResponseListener responseListener){
        Map<String,String> node = new HashMap<String, String>();
        node.put("game",game);
        node.put("zone_id",zoneId);
        if(!TextUtils.isEmpty(AccountHelper.getToken())) {
            node.put("_token", AccountHelper.getToken());
        }
        node.put("_sign",XoYoSignUtil.getSNSSign(node, "get_server_list"));
        LogUtils.d("params:"+node.keySet());
        NetHolder.request(new XSJRequest(requestType,new ServerAPI(), ServerInfoList.class, "get_server_list", node, responseListener));
    }
}
