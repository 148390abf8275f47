/*
 * Reports whether the app may draw overlay windows, using the platform overlay permission check.
 */
package com.telratec.m.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * 悬浮窗权限
 */
public class MIUIUtils {

	/**
	 * 是否允许显示悬浮窗（MIUI 上在权限管理中设置“显示悬浮窗”）
	 */
	public static boolean isMiuiFloatWindowOpAllowed(Context context) {
		return Settings.canDrawOverlays(context);
	}
}
