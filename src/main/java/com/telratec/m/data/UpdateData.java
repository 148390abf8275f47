/*
 * Requests version, keyword, tool and game-list data from UPDataAPI with no token and no sign.
 * Parameters travel in the path string, and the map argument of XSJRequest is always null. For two
 * of the calls, the caller chooses the reply class.
 */
package com.telratec.m.data;

import android.text.TextUtils;

import com.telratec.m.model.BuildVersionModel;
import com.telratec.m.model.GameListResponse;
import com.telratec.m.model.GameToolsModel;
import com.telratec.m.net.api.UPDataAPI;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJRequest;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查更新
 */
public class UpdateData {

    /**
     * 检查 appVersion , gameVersion
     */
    public static void checkUpateVersion(int requestType,Class<?> archw,NetResponseListener responseListener ){
        // The channel from GlobalData is joined into the query text as is, without encoding.
        NetHolder.request(new XSJRequest(requestType,new UPDataAPI(), archw, "appversion.php?platform=andriod&channel="+GlobalData.channel, null, responseListener));
    }

    /**
     * 获取构建版本信息
     */
    public static void getBuildVersion(int requestType,NetResponseListener responseListener){
        NetHolder.request(new XSJRequest(requestType,new UPDataAPI(), BuildVersionModel.class, "appapi.php", null, responseListener));
    }

    /**
     * 用户名生成关键词
     */
    public static void getUserKeyWords(int requestType,Class<?> archw,int type, NetResponseListener responseListener){
        Map<String, String> node = new HashMap<String, String>();
        node.put("type", type + "");
        // type is turned into text and passed through SystemUtils.encodeParams before being
        // appended after the question mark.
        NetHolder.request(new XSJRequest(requestType,new UPDataAPI(), archw, "userkeyword.php?" + SystemUtils.encodeParams(node), null, responseListener));
    }
    /**
     * 获取游戏内嵌工具信息列表
     * @param gameId
     * @param responseListener
     */
    public static void getToolList(int requestType,String gameId,NetResponseListener responseListener){
        // With a null or empty gameId no request is made, and the listener is never called.
        if(!TextUtils.isEmpty(gameId)) {

            String str = "gamecfg/gametools.php?gameId=";

            // Debug builds read tools from the gamecfg_d directory instead of gamecfg. gameId is
            // appended to either path unencoded.
            if (GlobalData.DEBUG) {
                str = "gamecfg_d/gametools.php?gameId=";
            }

            NetHolder.request(new XSJRequest(requestType,new UPDataAPI(), GameToolsModel.class, str + gameId, null, responseListener));
        }
    }
    
    
    public static void getGameList(int requestType,NetResponseListener responseListener){
        NetHolder.request(new XSJRequest(requestType,new UPDataAPI(), GameListResponse.class, "gamecfg/gamelist.php", null, responseListener));
    }


}
