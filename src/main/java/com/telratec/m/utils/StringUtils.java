/*
 * String helpers: a shared URL pattern, a pass that adds a space after URLs, a Chinese-character
 * check, and a phone check delegated to SystemUtils.
 */
package com.telratec.m.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

	/** 网址：http(s):// 之后直到空白或中文 **/
	static final Pattern URL_PATTERN = Pattern.compile("(https?://[^\\s\\u4e00-\\u9fa5]+)");

	/**
	 * 在每个网址之后补一个空格，使网址和紧跟的文字分开
	 */
	public static String appendSpaceToUrl(String text) {
		if (text == null) {
			return null;
		}
		Matcher matcher = URL_PATTERN.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			boolean followedBySpace = matcher.end() < text.length() && Character.isWhitespace(text.charAt(matcher.end()));
			// quoteReplacement keeps any $ or \ in the URL from being read as a group reference.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(matcher.group(1) + (followedBySpace ? "" : " ")));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 是否含有中文字符
	 */
	public static boolean containChinese(String str) {
		if (str == null) {
			return false;
		}
		return Pattern.compile("[\\u4e00-\\u9fa5]").matcher(str).find();
	}

	public static boolean isPhoneNumber(String str) {
		return SystemUtils.isMobileNumber(str);
	}
}
