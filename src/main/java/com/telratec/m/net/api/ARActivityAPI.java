/*
 * Describes the AR activity endpoints: each action constant is appended to a debug or release base
 * URL chosen by GlobalData.DEBUG, and every request is POST. parseBase maps the JSON reply onto
 * BaseModel. A code above zero counts as success and also passes the raw response to
 * XSJTaskUtils.dispatchToast. A code at or below zero becomes an XSJNetError, and -90001
 * additionally calls AccountHelper.logOut and replaces the message. Any exception while parsing
 * yields a new BaseModel whose error has code 0.
 */
package com.telratec.m.net.api;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.XSJTaskUtils;

public class ARActivityAPI extends BaseAPI {
	public static final String DEBUG_URL = "http://203.0.113.10:8123/index.php?app=api&mod=XsjAppArActivity&act=";
	public static final String URL = "http://community.example/index.php?app=api&mod=XsjAppArActivity&act=";
	
	public static final String GET_LOCATION_LIST = "get_location_list";

	public static final String GET_SHARE_LINK = "get_share_link";
	
	public static final String GET_LOTTERY_AWARD = "get_lottery_award";
	
	public static final String GET_USER_AWARDS = "get_user_awards";
	
	public static final String GET_AWARD_INFO = "get_award_info";
	
	public static final String GET_SHARE_DATA = "get_share_data";
	
	@Override
	public String getURL(String url) {
		// The base ends in "act=", so getURL(GET_SHARE_LINK) makes get_share_link the value of the
		// act query parameter.
		return (GlobalData.DEBUG?DEBUG_URL : URL)+url;
	}

	@Override
	public int getMethod(String url) {
		return Request.Method.POST;
	}

	@Override
	public BaseModel parseBase(String url, String response) {
		BaseModel base = null;
		try {
			Gson gson = new Gson();
			base = gson.fromJson(response, BaseModel.class);
			
			if(base == null || base.code <= 0) {
				base.isSuccess = false;
				base.xsjNetError = new XSJNetError(base.code, base.msg);
				
				if(base.code == -90001) {
					LogUtils.writeFile("访问SNSTaskAPI接口" + url + " token过期");
					AccountHelper.logOut();
					base.xsjNetError.setMessage("您的登入状态已过期，请重新登录！");
				}
			} else {
				base.isSuccess = true;
				XSJTaskUtils.dispatchToast(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
			base = new BaseModel();
			base.xsjNetError = new XSJNetError(0, "数据解析出错");
		}
		return base;
	}
}
