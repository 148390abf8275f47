/*
 * Resolves action names for the XsjAppFollow module and parses its replies with a positive-code
 * success rule. getURL chooses the debug or release base from GlobalData.DEBUG and appends the
 * action, and getMethod answers 1 for every action. parseBase turns the reply into a BaseModel.
 * Its action set differs from SNSAPI in places: SHOW_SQUARE_INDEX is plain show_square_index here,
 * and FOLLOW_USERS is defined here but not in SNSAPI. The constant must therefore be taken from
 * this class when calling this module.
 */
package com.telratec.m.net.api;

import com.google.gson.Gson;
import com.telratec.m.business.AccountHelper;
import com.telratec.m.net.listener.BaseModel;
import com.telratec.m.net.listener.XSJNetError;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.XSJTaskUtils;

/**
 * The two base addresses differ only in host and port, and both fix the module to XsjAppFollow.
 */
public class SNSAPIFollow extends BaseAPI {
	/** 调试域名 */
	public static final String DEBUG_URL = "http://203.0.113.10:8123/index.php?app=api&mod=XsjAppFollow&act=";

	/** 正式域名 */
	public static final String URL = "http://community.example/index.php?app=api&mod=XsjAppFollow&act=";

	/** 获取系统配置信息 */
	public static final String GET_CONFIG = "get_config";
	/** 请求七牛上传凭证,用于上传图片、语音等 */
	public static final String REQUEST_QINIU_UPLOAD_TOKEN = "request_qiniu_upload_token";
	/** 请求七牛上传凭证,用于上传多张图片、语音等 */
	public static final String REQUEST_MULIT_QINIU_UPLOAD_TOKEN = "request_multi_qiniu_upload_token";
	/** 取回用户信息 */
	public static final String SEARCH_USER_INFO = "user_info";
	/** 取得推荐频道列表 */
	public static final String SEARCH_RECOMMEND_CHANNEL = "search_recommend_channel";
	/** 按关键字搜索频道 */
	public static final String SEARCH_CHANNEL = "search_channel";
	/** 分类频道列表 */
	public static final String SHOW_CATEGORY_CHANNEL_LIST = "show_category_channel_list";
	/** 分类最新频道列表 */
	public static final String SHOW_CATEGORY_NEW_CHANNEL_LIST = "show_category_new_channel_list";
	/** 分类热门频道列表 */
	public static final String SHOW_CATEGORY_HOT_CHANNEL_LIST = "show_category_hot_channel_list";
	/** 广场动态列表 */
	public static final String SHOW_SQUARE_INDEX = "show_square_index";
	/** 获取某个用户的动态列表 */
	public static final String USER_FEED_LIST = "user_feed_list";
	/** 创建动态 */
	public static final String CREATE_FEED = "create_feed";
	/** 关注用户 */
	public static final String FOLLOW_USER = "follow_user";
	/** 取消对用户的关注 */
	public static final String UN_FOLLOW_USER = "un_follow_user";
	/** 发送举报 */
	public static final String CREATE_REPORT = "create_report";
	/** 喜欢动态 */
	public static final String DIGG_FEED = "digg_feed";
	/** 喜欢评论 */
	public static final String DIGG_COMMENT = "digg_comment";
	/** 删除动态 */
	public static final String DELETE_FEED = "delete_feed";
	/** 删除评论 */
	public static final String DELETE_COMMENT = "delete_comment";
	/** 更新用户信息 */
	public static final String UPDATE_USER_INFO = "update_user_info";
	/** 未读消息数量 */
	public static final String USER_UNREAD_NOTIFICATION_COUNT = "user_unread_notification_count";
	/** 推荐活动列表 */
	public static final String GET_RECOMMEND_ACTIVITY = "get_recommend_activity";
	/** 创建频道 */
	public static final String CREATE_CHANNEL = "create_channel";
	/** 获取我加入的频道列表 */
	public static final String MY_JOIN_CHANNEL_LIST = "my_join_channel_list";
	/** 我创建的频道列表 */
	public static final String MY_CREATE_CHANNEL_LIST = "my_create_channel_list";
	/** 获取某频道信息 */
	public static final String SHOW_CHANNEL = "show_channel";
	/** 推荐动态列表 */
	public static final String SHOW_CHANNEL_HOT = "recommend_feed_list";
	/** 动态详细 */
	public static final String SHOW_FEED = "show_feed";
	/** 分享 */
	public static final String SHARE = "share";
	/** 发表评论 */
	public static final String CREATE_COMMENT = "create_comment";
	/** 发送给我的评论列表 */
	public static final String RECEIVE_COMMENT_LIST = "receive_comment_list";
	/** 我发送的评论列表 */
	public static final String SEND_COMMENT_LIST = "send_comment_list";
	/** 我给的喜欢列表 */
	public static final String SEND_DIGG_LIST = "send_digg_list";
	/** 我收到的喜欢列表 */
	public static final String RECEIVE_DIGG_LIST = "receive_digg_list";
	/** 用户收藏列表 */
	public static final String GET_USER_BOOKMARK_LIST = "get_user_bookmark_list";
	/** 关注多用户 */
	public static final String FOLLOW_USERS = "follow_users";
	/** 某人关注的用户列表 */
	public static final String USER_FOLLOW_LIST = "user_follow_list";
	/** 某人的粉丝列表 */
	public static final String USER_FANS_LIST = "user_fans_list";
	/** 用户收藏 */
	public static final String USER_BOOK_MARK = "user_bookmark";
	/** 合集动态列表 */
	public static final String COLLECTIONS_FEED_LIST = "collections_feed_list";
	@Override
	public String getURL(String action) {
		if (GlobalData.DEBUG) {
			// For example, FOLLOW_USERS in debug mode produces the debug base ending in
			// mod=XsjAppFollow&act=follow_users.
			return DEBUG_URL + action;
		} else {
			return URL + action;
		}
	}
	
    @Override
    public int getMethod(String action) {
        // The request method value is constant and does not depend on the action.
        return 1;
    }


	@Override
	public BaseModel parseBase(String action, String json) {
		BaseModel result = null;
		try {
			result = new Gson().fromJson(json, BaseModel.class);
			// Success needs both a parsed object and a code above zero, and anything else falls to
			// the error branch.
			if (result != null && result.code > 0) {
				result.isSuccess = true;
				// On every success dispatchToast receives the raw reply text, not the parsed
				// model.
				XSJTaskUtils.dispatchToast(json);
			} else {
				// A null parse result also reaches this line, throws on the field write, and the
				// catch turns it into the parse-error model.
				result.isSuccess = false;
				result.xsjNetError = new XSJNetError(result.code, result.msg);
				// On -90001 the steps run in this order: log the action to file, log the account
				// out, then overwrite the server message with the re-login prompt.
				if (result.code == -90001) {
					LogUtils.writeFile("访问SNSAPI接口" + action + " token过期");
					AccountHelper.logOut();
					// Because this runs after logOut, callers see the re-login text for this code
					// instead of the server's msg.
					result.xsjNetError.setMessage("您的登入状态已过期，请重新登录！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every exception, from bad JSON or the null case, produces a new model with error
			// code 0 and the parse-failure text.
			result = new BaseModel();
			result.xsjNetError = new XSJNetError(0, "数据解析出错");
		}
	
		return result;
	}

}
