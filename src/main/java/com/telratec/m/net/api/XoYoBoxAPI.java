/*
 * Supplies the endpoint rules for one backend to the request classes. It builds full URLs from
 * path constants and uses HTTP GET for every call. It also turns a raw JSON body into a BaseModel
 * whose isSuccess XSJRequest checks before it parses the full model.
 */
package com.telratec.m.net.api;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.GlobalData;

public class XoYoBoxAPI extends BaseAPI {
	public static final String URL = "http://api.gamebox.example/";

	public static final String DEBUG_URL = "http://203.0.113.60:8089/";

	@Override
	public String getURL(String url) {
		// The host switches to the debug server when GlobalData.DEBUG is set.
		String headerURL = URL;
		if (GlobalData.DEBUG) {
			headerURL = DEBUG_URL;
		}
		// The path is appended with no separator, so each path constant starts without "/" and
		// ends with "&". For example, GET_GAME_DETAIL + "id=5" gives the base URL followed by
		// api.php?op=...&id=5.
		return headerURL + url;
	}

	@Override
	public int getMethod(String url) {
		return Request.Method.GET;
	}

	@Override
	public BaseModel parseBase(String url, String responseObject) {
		BaseModel ret = null;
		try {
			ret = new Gson().fromJson(responseObject, BaseModel.class);
			// Only code 1 counts as success. Any other code becomes an XSJNetError that carries
			// the server's code and msg.
			if (ret != null && ret.code == 1) {
				ret.isSuccess = true;
			} else {
				ret.isSuccess = false;
				ret.xsjNetError = new XSJNetError(ret.code, ret.msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = new BaseModel();
			ret.xsjNetError = new XSJNetError(0, "数据解析出错");
		}
		return ret;
	}

	/**
	 * 媒体号列表
	 */
	public static final String GET_ARTICLE_LIST = "api.php?op=xsj_app_api&callback=getXsjAppArticleList&";
	/**
	 * 手游列表
	 */
	public static final String GET_GAME_LIST = "api.php?op=xsj_app_api&callback=getXsjAppGameList&del_cache=1&";
	/**
	 * 应用详情页面
	 */
	public static final String GET_GAME_DETAIL = "api.php?op=xsj_app_api&callback=getXsjAppGameDetail&";
	/**
	 * 游戏媒体号
	 */
	public static final String GET_GAME_ARTICLE_LIST = "api.php?op=xsj_app_api&callback=getXsjAppGameArticleList&";
}
