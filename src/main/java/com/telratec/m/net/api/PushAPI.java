/*
 * Describes the push service: actions are appended to a debug or release base, and every request
 * is POST. parseBase accepts only code 1 as success. Other codes become an XSJNetError built from
 * code and msg, and 711 also calls AccountHelper.logOut and replaces the message. A parse
 * exception yields a new BaseModel with error code 0. getAppId gives a fixed debug id or, in
 * release, SignKey's SNS app id.
 */
package com.telratec.m.net.api;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SignKey;

public class PushAPI extends BaseAPI {
	public static final String DEBUG_URL = "http://203.0.113.20:10041/miPushServer/";
	public static final String URL = "http://push.gameportal.example:10041/miPushServer/";
	
	public static final String HAS_NEW_MESSAGES = "hasNOReadMessagesOrNot";
	public static final String MESSAGE_CALLBACK = "updateMessageStatus";
	public static final String GET_MESSAGElIST = "getMessagesList";

	@Override
	public String getURL(String url) {
		return (GlobalData.DEBUG ? DEBUG_URL : URL)+url;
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
			
			// Anything but exactly 1, such as 0 or 2, is treated as a failure.
			if(base == null || base.code != 1) {
				base.isSuccess = false;
				base.xsjNetError = new XSJNetError(base.code, base.msg);
				/** 票据过期 **/
				if(base.code == 711){
				    LogUtils.writeFile("访问PushAPI接口" + url + " token过期");
					AccountHelper.logOut();
				   base.xsjNetError.setMessage("您的登入状态已过期，请重新登录！");
				}
			} else {
				base.isSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			base = new BaseModel();
			base.xsjNetError = new XSJNetError(0, "数据解析出错");
		}
		return base;
	}
	
	public static String getAppId() {
		return GlobalData.DEBUG ? "DEBUG_PUSH_APP_ID" : SignKey.getSNSAppId();
	}
}
