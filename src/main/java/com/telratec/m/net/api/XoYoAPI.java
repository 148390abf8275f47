/*
 * Builds addresses for the device portal's QR login and account-phone actions. It parses replies
 * that report their result in status and tips instead of code and msg.
 */
package com.telratec.m.net.api;

import com.google.gson.Gson;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.GlobalData;

public class XoYoAPI extends BaseAPI {
	/** 调试域名 */
	public static final String DEBUG_URL = "http://10.20.68.157/app/device/";

	/** 正式域名 */
	public static final String URL = "http://portal.example/app/device/";

	/** QR登录 */
	public static final String QR_LOGIN = "api/qrlogin";

	/** QR登录TOKEN确认 */
	public static final String QR_LOGIN_CONFIRM = "api/qrlogin_confirm";
	
	/** 账号 安全手机验证状态 */
	public static final String GET_ACCOUNT_STATUS = "gameservice/info";

	/** 账号 安全手机激活和取消 */
	public static final String ACCOUNT_HANDLE = "gameservice/handle";
	@Override
	public String getURL(String action) {
		if (GlobalData.DEBUG) {
			// Example: QR_LOGIN_CONFIRM appends api/qrlogin_confirm to the debug base, giving a
			// path-style address instead of a query parameter.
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
			// Only status 1 counts as success, and any other status becomes an XSJNetError built
			// from status and tips.
			if (result != null && result.status == 1) {
				result.isSuccess = true;
			} else {
				result.isSuccess = false;
				result.xsjNetError = new XSJNetError(result.status, result.tips);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = new BaseModel();
			result.xsjNetError = new XSJNetError(0, "数据解析出错");
		}
		return result;
	}

}
