/*
 * Sends card and gift-code requests to CardAPI, encoding the parameters into the path's query
 * string and passing null for the parameter map. Results reach the listener under reqCode. List
 * calls page by the caller's offset with a fixed page size of COUNT.
 */
package com.telratec.m.data;

import android.text.TextUtils;

import com.telratec.m.business.AccountHelper;
import com.telratec.m.net.api.CardAPI;
import com.telratec.m.net.listener.NetHolder;
import com.telratec.m.net.listener.NetResponseListener;
import com.telratec.m.net.listener.XSJRequest;
import com.telratec.m.utils.SystemUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 卡券相关接口
 */
public class CardData {

	/**
	 * Page size, sent as "c" with both list requests alongside the caller's offset.
	 */
	public static final int COUNT = 10;
	
	/**
	 * 获取卡券列表
	 */
	public static void getCardList(int reqCode, int start, String gameId, Class modelClass, NetResponseListener listener){
		Map<String, String> params = new HashMap<String, String>();
		params.put("c", COUNT + "");
		params.put("game_type", gameId);
		params.put("offset", start + "");
		// With no token, _token is simply left out and the list request is still sent.
		if(!TextUtils.isEmpty(AccountHelper.getToken())) {
            params.put("_token", AccountHelper.getToken());
        }
		NetHolder.request(new XSJRequest(reqCode, new CardAPI(), modelClass, "xoyo-card-gift/card/list?" + SystemUtils.encodeParams(params), null, listener));
	}
	
	/**
	 * 我的卡券列表
	 */
	public static void getMyCardList(int reqCode, int start, Class modelClass, NetResponseListener listener){
		Map<String, String> params = new HashMap<String, String>();
		params.put("c", COUNT + "");
		params.put("offset", start + "");
		// filter=1 and an unconditional token are what set this call apart from getCardList on the
		// same list endpoint; the game_type field is not sent here.
		params.put("filter", "1");
		params.put("_token", AccountHelper.getToken());
		NetHolder.request(new XSJRequest(reqCode, new CardAPI(), modelClass, "xoyo-card-gift/card/list?" + SystemUtils.encodeParams(params), null, listener));
	}
	
	/**
	 * 获取卡券详情
	 */
	public static void getCardInfo(int reqCode, String id, Class modelClass, NetResponseListener listener){
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		// The detail request, like the public list, omits _token when there is none.
		if(!TextUtils.isEmpty(AccountHelper.getToken())) {
            params.put("_token", AccountHelper.getToken());
        }

		NetHolder.request(new XSJRequest(reqCode, new CardAPI(), modelClass, "xoyo-card-gift/card/info?" + SystemUtils.encodeParams(params), null, listener));
	}
	
	/**
	 * 抢礼包
	 */
	public static void getCode(int reqCode, String cardId, Class modelClass, NetResponseListener listener){
		Map<String, String> params = new HashMap<String, String>();
		params.put("card_id", cardId);
		// The token is put even when empty, since there is no check here.
		params.put("_token", AccountHelper.getToken());
		NetHolder.request(new XSJRequest(reqCode, new CardAPI(), modelClass, "xoyo-card-gift/code/get?" + SystemUtils.encodeParams(params), null, listener));
	}
}
