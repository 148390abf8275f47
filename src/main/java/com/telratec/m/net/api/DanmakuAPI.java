/*
 * Inherits SNSAPI's method choice and reply parsing and only swaps in the danmaku base URLs, with
 * CREATE and LIST appended as path segments.
 */
package com.telratec.m.net.api;

import com.telratec.m.utils.GlobalData;

public class DanmakuAPI extends SNSAPI {
	public static final String DEBUG_URL = "http://203.0.113.10:9101/danmaku/";
	public static final String URL = "http://danmaku.community.example:9101/danmaku/";
	public static final String CREATE = "create";
	public static final String LIST = "list";
	
	@Override
	public String getURL(String url) {
		return (GlobalData.DEBUG?DEBUG_URL : URL)+url;
	}

}
