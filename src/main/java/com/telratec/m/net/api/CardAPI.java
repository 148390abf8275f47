/*
 * Describes the redeem-code service: actions end in '?' for appended query strings, and every
 * request is GET. parseBase checks the reply's status field first. Status 1 produces a new, empty,
 * successful BaseModel without mapping the body. Any other status, including a missing one that
 * optInt turns into 0, is mapped by Gson and turned into an XSJNetError built from status and
 * tips. Status -90001 also calls AccountHelper.logOut, and a parse exception yields an error with
 * code 0.
 */
package com.telratec.m.net.api;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;

import org.json.JSONObject;

/**
 * 兑换码接口(包括兑换码领取和显示)
 *
 */
public class CardAPI extends BaseAPI {
	public static final String DEBUG_URL = "http://203.0.113.10:8067/";
	public static final String URL = "http://api.gameportal.example/";

	
	public static final String GET_CARD_LIST = "xoyo-card-gift/card/list?";
	public static final String GET_CARD_INFO = "xoyo-card-gift/card/info?";
	public static final String GET_CODE = "xoyo-card-gift/code/get?";

	
	@Override
	public String getURL(String url) {
		return (GlobalData.DEBUG ? DEBUG_URL : URL)+url;
	}

	@Override
	public int getMethod(String url) {
		return Request.Method.GET;
	}

	@Override
	public BaseModel parseBase(String url, String response) {
		BaseModel base = null;
		
		try {
			JSONObject json = new JSONObject(response);
			int status = json.optInt("status", 0);
			// The returned model carries no fields from the body, so callers that need the data
			// read the raw response.
			if(status == 1) {
				base = new BaseModel();
				base.isSuccess = true;
			} else {
				Gson gson = new Gson();
				base = gson.fromJson(response, BaseModel.class);
				base.isSuccess = false;
				base.xsjNetError = new XSJNetError(base.status, base.tips);
				if(base.status == -90001) {
					LogUtils.writeFile("访问CardAPI接口" + url + " token过期");
					AccountHelper.logOut();
					base.xsjNetError.setMessage("您的登入状态已过期，请重新登录！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			base = new BaseModel();
			base.xsjNetError = new XSJNetError(0, "数据解析出错");
		}
		return base;
	}
}
