/*
 * Points actions for game zones, servers and notice settings at the GameServer module. It inherits
 * getMethod and parseBase from SNSAPI, so replies are judged by the same positive-code rule.
 */
package com.telratec.m.net.api;

import com.telratec.m.utils.GlobalData;

public class ServerAPI extends SNSAPI {
	/** 调试域名 */
	public static final String DEBUG_URL = "http://203.0.113.10:8123/index.php?app=api&mod=GameServer&act=";

	/** 正式域名 */
	public static final String URL = "http://community.example/index.php?app=api&mod=GameServer&act=";

	/** 取得对应游戏的大区列表 */
	public static final String GET_ZONE_LIST = "get_zone_list";
	/** 取得某一游戏下所有游戏服列表 */
	public static final String GET_SERVER_LIST = "get_server_list";
	/** 用户登录的游戏服 */
	public static final String GET_USER_SERVER = "get_user_server";
	/** 设置用户的服务器 */
	public static final String SET_USER_SERVER = "set_user_server";
	/** 设置是否收到通知 */
	public static final String SET_NOTICE_STATUS = "set_notice_status";
	/** 获取是否收到通知 */
	public static final String GET_NOTICE_STATUS = "get_notice_status";
 	/**
 	 * The unqualified DEBUG_URL and URL here resolve to this class's own fields, which hide the
 	 * SNSAPI ones.
 	 */
 	@Override
	public String getURL(String action) {
		if (GlobalData.DEBUG) {
			return DEBUG_URL + action;
		} else {
			return URL + action;
		}
	}
 	


}
