/*
 * Int primary keys for the CacheData table, one for each cached list or text input.
 */
package com.telratec.m.utils;

/**
 * 缓存表（CacheData）的主键，每个值必须不同
 */
public class CachKey {
	public static final int INPUT_CONTEXT = 1;// 发表内容输入
	public static final int INPUT_CONTEXT_DRAFT = 2;// 草稿箱
	public static final int CONTENT_CACHE = 3;// 评论输入
	public static final int DIS_NEWS_LIST = 4;// 发现-新闻列表
	public static final int DIS_WEST_LIST = 5;// 发现-西游赛季列表
	public static final int GAME_LIST = 6;// 游戏列表
	public static final int GAME_LIST_POPUP = 7;// 游戏选择弹窗列表
	public static final int GAME_TOOL_LIST = 8;// 游戏工具列表
	public static final int MY_PACK = 9;// 我的礼包
	public static final int SEARCH_HISTORY = 10;// 频道搜索历史
	public static final int VIDEO_GAME_LIST = 11;// 视频游戏列表
	public static final int XSJ_HOME_BANNER = 12;// 首页banner
	/**
	 * New keys go after this one with an unused number, because two features sharing a key would
	 * read and overwrite the same row.
	 */
	public static final int XSJ_HOME_LIST = 13;// 首页活动列表
}
