/*
 * Builds addresses for the XsjAppCredit module, whose one listed action fetches the mall token. It
 * parses replies into a BaseModel where a positive code means success and -90001 logs the account
 * out.
 */
package com.telratec.m.net.api;

import com.google.gson.Gson;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.XSJTaskUtils;

public class SNSCreditAPI extends BaseAPI {
	/** 调试域名 */
	public static final String DEBUG_URL = "http://203.0.113.10:8123/index.php?app=api&mod=XsjAppCredit&act=";

	/** 正式域名 */
	public static final String URL = "http://community.example/index.php?app=api&mod=XsjAppCredit&act=";

	/** 获取商城令牌 */
	public static final String GET_MALL_TOKEN = "get_mall_token";
	@Override
	public String getURL(String action) {
		if (GlobalData.DEBUG) {
			// Example: GET_MALL_TOKEN in debug mode ends the address with
			// mod=XsjAppCredit&act=get_mall_token.
			return DEBUG_URL + action;
		} else {
			return URL + action;
		}
	}
	
    @Override
    public int getMethod(String action) {
        return 1;
    }

	@Override
	public BaseModel parseBase(String action, String json) {
		BaseModel result = null;
		try {
			result = new Gson().fromJson(json, BaseModel.class);
			if (result != null && result.code > 0) {
				result.isSuccess = true;
				XSJTaskUtils.dispatchToast(json);
			} else {
				result.isSuccess = false;
				result.xsjNetError = new XSJNetError(result.code, result.msg);
				// The log label reads SNSAPI even in this class, so only the action name tells the
				// request apart in the log file.
				if (result.code == -90001) {
					LogUtils.writeFile("访问SNSAPI接口" + action + " token过期");
					AccountHelper.logOut();
					result.xsjNetError.setMessage("您的登入状态已过期，请重新登录！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = new BaseModel();
			result.xsjNetError = new XSJNetError(0, "数据解析出错");
		}
	
		return result;
	}

}
