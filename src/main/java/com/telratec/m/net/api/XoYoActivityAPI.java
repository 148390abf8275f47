/*
 * Addresses the lottery info and submit actions and reduces each reply to a pass or fail flag.
 * Both base strings are identical, so GlobalData.DEBUG does not change the target. parseBase reads
 * only the status field through a private model and returns a fresh BaseModel, so no other reply
 * data reaches the caller.
 */
package com.telratec.m.net.api;

import com.google.gson.Gson;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.GlobalData;

/**
 * 活动API
 */
public class XoYoActivityAPI extends BaseAPI {
    /** 调试域名 */
    public static final String DEBUG_URL = "http://portal.example/app/wemedia/lottery201503/";

    /** 正式域名 */
    public static final String URL = "http://portal.example/app/wemedia/lottery201503/";

    /** 抽奖信息 **/
    public static final String INFO = "lottery_info";
    
    /** 提交抽奖 **/
    public static final String SUBMIT = "lottery_submit";
    
    @Override
    public String getURL(String action) {
        if (GlobalData.DEBUG) {
            return DEBUG_URL+action;
        } else {
            return URL+action;
        }
    }

    @Override
    public int getMethod(String url) {
        return 0;
    }

    @Override
    public BaseModel parseBase(String action,String json) {
        // Created before parsing and never filled from the reply; only isSuccess and xsjNetError
        // are set on it.
        BaseModel result = new BaseModel();
            try{
                PrivateBaseModel privateBase= new Gson().fromJson(json, PrivateBaseModel.class);
                if(privateBase!=null && privateBase.status==1){
            	
                    result.isSuccess=true;
                }else{
                    result.isSuccess=false;
                    // The error keeps the status code but no server text. A null parse throws here
                    // and falls to the catch.
                    result.xsjNetError = new XSJNetError(privateBase.status, "");
                }
            }catch(Exception e){
                e.printStackTrace();
                result =  new BaseModel();
                result.xsjNetError = new XSJNetError(0, "数据解析出错");
            }
           return result; 
        
    }
    
        /**
         * Holds only status, so Gson drops every other field of the reply.
         */
        private class PrivateBaseModel{
                   /** 状态码，1 表示成功 */
                   public int status;
        }
}
