/*
 * Builds content-site addresses with the action appended after callback= and parses replies that
 * succeed only with code 1.
 */
package com.telratec.m.net.api;

import com.google.gson.Gson;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.GlobalData;

public class XSJAPI extends BaseAPI {
	/** 调试域名 */
	public static final String DEBUG_URL = "http://203.0.113.10/api.php?op=xsj_app_api&callback=";

	/** 正式域名 */
	public static final String URL = "http://content.example/api.php?op=xsj_app_api&callback=";

	/** 活动详细页面 */
	public static final String XSJ_APP_DETAIL = "getXsjAppActivityDetail";

	/** 轮播图列表 */
	public static final String XSJ_BANNER_LIST = "getXsjAppArticleList&eventId=1172";

	/** 社交栏目轮播图列表 */
	public static final String XSJ_SNS_BANNER_LIST = "getXsjAppArticleList&eventId=1173";

	@Override
	public String getURL(String action) {
		if (GlobalData.DEBUG) {
			// Actions may carry extra parameters: XSJ_BANNER_LIST becomes
			// callback=getXsjAppArticleList&eventId=1172 after the debug base.
			return DEBUG_URL + action;
		} else {
			return URL + action;
		}
	}

	@Override
	public int getMethod(String action) {
		return 0;
	}

	@Override
	public BaseModel parseBase(String action, String json) {
		BaseModel result = null;
		try {
			result = new Gson().fromJson(json, BaseModel.class);
			// Success requires a code of exactly 1, so a code of 2 is an error here although the
			// SNS parsers accept it. A null parse throws in the else branch and ends in the catch.
			if (result != null && result.code == 1) {
				result.isSuccess = true;
			} else {
				result.isSuccess = false;
				result.xsjNetError = new XSJNetError(result.code, result.msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = new BaseModel();
			result.xsjNetError = new XSJNetError(0, "数据解析出错");
		}
		return result;
	}

}
