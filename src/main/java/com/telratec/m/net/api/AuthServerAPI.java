/*
 * Auth server endpoints are given as port-and-path suffixes joined to a host that is the same in
 * debug and release. Every call is POST, and parseBase returns null, so this class produces no
 * BaseModel for replies.
 */
package com.telratec.m.net.api;

import com.android.volley.Request;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.utils.GlobalData;

public class AuthServerAPI extends BaseAPI {

	public static final String DEBUG_URL = "http://10.20.122.127";
	public static final String URL = "http://10.20.122.127";
	public static final String APP_LOGIN = ":26000/app_login";
	/**效验token有效性**/
	public static final String TOKEN_KEEP_ALIVE = ":26000/token_keep_alive";
	public static final String APP_LOGOUT = ":26000/app_logout";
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
