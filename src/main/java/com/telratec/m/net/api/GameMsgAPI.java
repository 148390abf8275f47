/*
 * Game message endpoints are port-and-path suffixes joined to one host that is used in both debug
 * and release. Every call is POST, and parseBase returns null, so no BaseModel is produced here.
 */
package com.telratec.m.net.api;

import com.android.volley.Request;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.utils.GlobalData;

public class GameMsgAPI extends BaseAPI {
	public static final String DEBUG_URL = "http://10.20.122.127";
	public static final String URL = "http://10.20.122.127";
	/**
	 * This constant holds only a port, so getURL yields the bare host and port with no path.
	 */
	public static final String QUERY_ROLE_LIST = ":26008";
	/**登录游戏方法**/
	public static final String APP_LOGIN = ":3114/applogin";
	/**效验token有效性**/
	public static final String TOKEN_KEEP_ALIVE = ":26000/token_keep_alive";
	public static final String APP_LOGOUT = ":26000/app_logout";
	public static final String APP_LOGIN_AUTH = ":26000/app_login";
	@Override
	public String getURL(String url) {
		return (GlobalData.DEBUG ? DEBUG_URL : URL) + url;
	}
	
	@Override
	public int getMethod(String url) {
		return Request.Method.POST;
	}

	@Override
	public BaseModel parseBase(String url, String response) {
		return null;
	}
}
