/*
 * Caches the screen size and density from the application's display metrics, and rejects taps that
 * come too soon after the last accepted one.
 */
package com.telratec.m.utils;

import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与防连击
 */
public class UIUtils {

	/** 两次点击的最小间隔（毫秒） **/
	private static final long DOUBLE_CLICK_INTERVAL = 500;

	private static long lastClickTime;
	private static int[] screenSize;
	private static float screenDensity;

	/**
	 * 重新读取屏幕参数，应用回到前台时调用
	 */
	public static void init() {
		DisplayMetrics dm = GlobalData.application.getResources().getDisplayMetrics();
		screenSize = new int[] { dm.widthPixels, dm.heightPixels };
		screenDensity = dm.density;
		lastClickTime = 0;
	}

	/**
	 * 距上次点击不到 500 毫秒时返回 true
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long interval = time - lastClickTime;
		// Example: after a tap accepted at 1000 ms, taps at 1300 and 1499 are rejected and do not
		// move the mark, so the next accepted tap is at 1500 or later. A negative interval, from a
		// clock set back, is accepted.
		if (interval >= 0 && interval < DOUBLE_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * @return {宽, 高}，单位像素
	 */
	public static int[] getScreenSize() {
		if (screenSize == null) {
			init();
		}
		return screenSize;
	}

	public static float getScreenDensity() {
		// Tests screenSize because init fills both fields together.
		if (screenSize == null) {
			init();
		}
		return screenDensity;
	}
}
