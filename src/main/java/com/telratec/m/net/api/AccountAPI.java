/*
 * Describes the account service. getURL prefixes an action with a debug or release base, and
 * getMethod picks GET or POST by looking for marker substrings in the URL. parseBase maps a JSON
 * reply onto BaseModel, and only code 1 counts as success. Failure codes become an XSJNetError;
 * 711 also calls AccountHelper.logOut, and 604 gets a replacement message. getAppId returns a
 * fixed debug id or the id from SignKey.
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

public class AccountAPI extends BaseAPI {
	public static final String DEBUG_URL = "http://203.0.113.20:10080/api/";
	public static final String URL = "https://auth.gameportal.example/api/";

	public static final String ACCOUNT_VALID = "account_valid";
	public static final String ACCOUNT_PWD_VALID = "account_pwd_valid";
	public static final String GET_PHONECODE = "get_phonecode";
	public static final String GET_PWD_PHONECODE = "get_pwd_phonecode";
	public static final String ACCOUNT_BIND = "bind";
	/**
	 * Constants ending in '?' let callers append query parameters directly, and getMethod matches
	 * on the text including that '?'.
	 */
	public static final String ACCOUNT_UNBIND = "unbind?";
	
	public static final String ACCOUNT_LIST = "account_list?";
	public static final String INIT_UUID = "init?";
	public static final String ACCOUNT_INFO = "account_info?";
	public static final String THIRD_PARTY_LOGIN = "thirdPartyLogin";
	public static final String GET_DETAIL_INFO = "get_detail_info?";

	@Override
	public String getURL(String url) {
		return (GlobalData.DEBUG ? DEBUG_URL : URL) + url;
	}

	@Override
	public int getMethod(String url) {
		LogUtils.d("getMethod:" + url);
		// Matching uses contains on the full URL. Example: getURL(ACCOUNT_INFO) + "uid=5" contains
		// "account_info?" and is sent as GET, while "bind" or "account_valid" falls through to
		// POST.
		if(url.contains(INIT_UUID) || url.contains(ACCOUNT_UNBIND) || url.contains(ACCOUNT_INFO) || url.contains(ACCOUNT_LIST) || url.contains(GET_DETAIL_INFO))
			return Request.Method.GET;
		else
			return Request.Method.POST;
	}

	@Override
	public BaseModel parseBase(String url, String response) {
		BaseModel base = null;
		try {
			Gson gson = new Gson();
			base = gson.fromJson(response, BaseModel.class);

			// Only a code of exactly 1 succeeds; 0, negative values and any other positive code
			// are failures.
			if (base == null || base.code != 1) {
				base.isSuccess = false;
				base.xsjNetError = new XSJNetError(base.code, base.msg);
				/** 票据过期 **/
				if(base.code == 711){
				    LogUtils.writeFile("访问AccountAPI接口" + url + " token过期");
					AccountHelper.logOut();
				   base.xsjNetError.setMessage("您的登入状态已过期，请重新登录！");
				}else if(base.code == 604){
					base.xsjNetError.setMessage("别急，休息下再登O(∩_∩)O~~");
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

	/**
	 * Debug builds use a fixed literal id; release builds ask SignKey.
	 */
	public static String getAppId() {
		return GlobalData.DEBUG ? "DEBUG_ACCOUNT_APP_ID" : SignKey.getAccountAppId();
	}
}
