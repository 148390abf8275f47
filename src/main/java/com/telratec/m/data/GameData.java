/*
 * Requests the game list, banners, game details and per-game articles from XoYoBoxAPI through the
 * same api.php entry. The fixed callback query value picks the operation and the encoded
 * parameters are appended after it. Every call passes null for the parameter map, and results
 * reach the listener under reqCode.
 */
package com.telratec.m.data;

import com.telratec.m.net.api.XoYoBoxAPI;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJRequest;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 游戏列表相关接口
 */
public class GameData {
	
	/**
	 * Page size used only by the article list; the game list sends its own fixed count.
	 */
	public static final int COUNT = 10;
	
	/**
	 * 游戏列表
	 */
	public static void getGameList(int reqCode, int start, Class modelClass, NetResponseListener listener){
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", start + "");
		// 一次获取100个
		params.put("count", 100 + "");
		// Only this path also carries del_cache=1, on every call.
		NetHolder.request(new XSJRequest(reqCode, new XoYoBoxAPI(), modelClass, "api.php?op=xsj_app_api&callback=getXsjAppGameList&del_cache=1&" + SystemUtils.encodeParams(params), null, listener));
	}
	
	/**
	 * 轮播图
	 */
	public static void getBannerList(int reqCode, Class modelClass, NetResponseListener listener){
		Map<String, String> params = new HashMap<String, String>();
		// The banner request takes no caller-chosen parameter; its eventId is a fixed value.
		params.put("eventId", "1171");
		NetHolder.request(new XSJRequest(reqCode, new XoYoBoxAPI(), modelClass, "api.php?op=xsj_app_api&callback=getXsjAppArticleList&" + SystemUtils.encodeParams(params), null, listener));
	}
	
	/**
	 * 获取游戏详情
	 */
	public static void getGameDetail(int reqCode, String gameSrc, Class modelClass, NetResponseListener listener){
		Map<String, String> params = new HashMap<String, String>();
		params.put("gameSrc", gameSrc);
		NetHolder.request(new XSJRequest(reqCode, new XoYoBoxAPI(), modelClass, "api.php?op=xsj_app_api&callback=getXsjAppGameDetail&" + SystemUtils.encodeParams(params), null, listener));
	}
	
	/**
	 * 游戏资讯列表
	 */
	public static void getGameArticleList(int reqCode, int start, String gameSrc, Class modelClass, NetResponseListener listener){
		Map<String, String> params = new HashMap<String, String>();
		params.put("gameSrc", gameSrc);
		params.put("start", start + "");
		params.put("count", COUNT + "");
		NetHolder.request(new XSJRequest(reqCode, new XoYoBoxAPI(), modelClass, "api.php?op=xsj_app_api&callback=getXsjAppGameArticleList&" + SystemUtils.encodeParams(params), null, listener));
		// Logs the same path that was just requested, calling encodeParams a second time to
		// rebuild it.
		LogUtils.d("api.php?op=xsj_app_api&callback=getXsjAppGameArticleList&" + SystemUtils.encodeParams(params));
	}

}
