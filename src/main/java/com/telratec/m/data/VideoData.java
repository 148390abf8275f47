/*
 * Fetches article lists for an event from XoYoBoxAPI in pages of COUNT, with the caller giving the
 * reply class and the start offset.
 */
package com.telratec.m.data;

import com.telratec.m.net.api.XoYoBoxAPI;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJRequest;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 视屏相关
 */
public class VideoData {

    /**
     * 每次加载条数
     */
    public static final int COUNT=10;
    
    /**
     * 获取文章帖子列表
     */
    public static void getArticleList(int requestType,int eventId,int start,Class<?> cls,NetResponseListener responseListener){
        Map<String,String> map = new HashMap<String, String>();
        map.put("eventId",""+eventId);
        map.put("start",""+start);
        map.put("count",""+COUNT);
        // All parameters go in the encoded query string, and the map argument is null; for
        // example, eventId 5 is sent as "5". The same path is logged after NetHolder.request is
        // called.
        NetHolder.request(new XSJRequest(requestType,new XoYoBoxAPI(), cls, "api.php?op=xsj_app_api&callback=getXsjAppArticleList&"+ SystemUtils.encodeParams(map), null, responseListener));
        LogUtils.d("api.php?op=xsj_app_api&callback=getXsjAppArticleList&"+SystemUtils.encodeParams(map));
    }
}
