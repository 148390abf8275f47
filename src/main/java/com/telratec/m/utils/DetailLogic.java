/*
 * Opens a given address in the in-app web view activity.
 */
package com.telratec.m.utils;

import android.content.Context;

import com.telratec.m.activity.WebViewActivity;

/**
 * 详情页跳转
 */
public class DetailLogic {

	/**
	 * 在应用内的网页界面打开地址
	 */
	public static void openWebBowseActivity(Context context, String url) {
		WebViewActivity.Launcher(context, url, "");
	}
}
