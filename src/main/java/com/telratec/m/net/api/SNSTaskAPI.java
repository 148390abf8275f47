/*
 * Routes task, check-in and level actions to the XsjAppTask module, except UPDATE_RECEIVE_STATE,
 * which getURL sends to XsjAppCredit. The debug base stops at mod=, and getURL adds the module
 * name and act= itself. The release base already names XsjAppTask and is rewritten for the credit
 * case. Replies are parsed with the positive-code success rule, and -90001 logs the account out.
 */
package com.telratec.m.net.api;

import com.google.gson.Gson;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.XSJTaskUtils;

public class SNSTaskAPI extends BaseAPI {
	/** 调试域名 */
	public static final String DEBUG_URL = "http://203.0.113.10:8123/index.php?app=api&mod=";

	/** 正式域名 */
	public static final String URL = "http://community.example/index.php?app=api&mod=XsjAppTask&act=";

	/** 模块名 */
	public static final String MOD_TASK = "XsjAppTask";
	/**
	 * getURL uses this only for UPDATE_RECEIVE_STATE.
	 */
	public static final String MOD_Credit = "XsjAppCredit";
	/** 签到 */
	public static final String USER_CHECK_IN = "check_in";
	/** 经验值历史记录 */
	public static final String USER_EXP_HISTORY_LIST = "user_credit_exp_list";
	/** 获取等级信息 */
	public static final String GET_LEVEL_INFO = "get_level_info";
	/** 获取任务列表 */
	public static final String GET_TASK_LIST = "get_task_list";
	/** 签到记录 */
	public static final String USER_CHECK_IN_LIST = "user_check_in_list";
	/** 修改任务领取状态 */
	public static final String UPDATE_RECEIVE_STATE = "update_receive_state";
	/** 执行用户自定义任务 */
	public static final String DO_CUSTOM_TASK = "do_custom_task";
	/** 获取用户任务列表 */
	public static final String GET_USER_TASK_LIST = "get_user_task_list";
	/** 完成任务 */
	public static final String FINISH_TASK = "finish_task";
	/** 领取任务 */
	public static final String ACCEPT_TASK = "accept_task";
	/** 用户任务列表 */
	public static final String USER_TASK_LIST = "user_task_list";
	@Override
	public String getURL(String action) {
		if (GlobalData.DEBUG) {
			// action must be non-null, since equals is called on it.
			if (action.equals(UPDATE_RECEIVE_STATE)) {
				return DEBUG_URL + MOD_Credit + "&act=" + action;
			}
			// Debug example: GET_TASK_LIST gives the debug base plus XsjAppTask&act=get_task_list.
			return DEBUG_URL + MOD_TASK + "&act=" + action;
		} else {
			if (action.equals(UPDATE_RECEIVE_STATE)) {
				// Release example: UPDATE_RECEIVE_STATE turns mod=XsjAppTask&act= into
				// mod=XsjAppCredit&act= and then appends update_receive_state.
				return URL.replace(MOD_TASK, MOD_Credit) + action;
			}
			return URL + action;		}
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
				if (result.code == -90001) {
					// The log label here names SNSTaskAPI, and the account is logged out before
					// the message is replaced.
					LogUtils.writeFile("访问SNSTaskAPI接口" + action + " token过期");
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
