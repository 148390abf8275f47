/*
 * Joins the first candidate word of each segment of a speech dictation result into plain text.
 */
package com.telratec.m.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 语音听写结果解析
 */
public class JsonParser {

	/**
	 * 听写结果 {"ws":[{"cw":[{"w":"词"}]}]}：依次取每段的第一个候选词拼接
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONObject joResult = new JSONObject(json);
			// A malformed result or a missing key stops parsing, and the words collected so far
			// are returned instead of an exception.
			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				if (items.length() > 0) {
					ret.append(items.getJSONObject(0).getString("w"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
