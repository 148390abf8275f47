/*
 * Holds process-wide static state: flags, the Application instance, version and channel values
 * filled by setAppInfo, storage paths, and shared UI and event objects. The folder getters build
 * paths under sdDir and create each folder on first use, so sdDir must be set before any getter is
 * called.
 */
package com.telratec.m.utils;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.telratec.m.event.EventNewMessage;
import com.telratec.m.model.RecommendActivityModel;
import com.telratec.m.widget.ActivityWindow;

import java.io.File;

/**
 * 全局数据
 */
public class GlobalData {

	/** 调试模式，MApplication 按 meta-data "DEBUG" 设置 **/
	public static boolean DEBUG = false;
	/** 友盟统计开关 **/
	public static boolean UM_SWITCH = false;
	/** 应用是否在前台 **/
	public static boolean isActive = false;

	public static Application application;

	/** 版本号、版本名称、系统SDK版本，由 setAppInfo 读取 **/
	public static int appVersion;
	public static String appVersionNmae;
	public static int sdkVersion;
	/** 服务端要求的最低版本号（BuildVersionModel.minADVersion） **/
	public static int buildVersion;
	/** 渠道号 **/
	public static String channel;

	/** SD卡上的应用目录，如 /sdcard/telratec/ **/
	public static String sdDir;
	public static String sdRootDir;

	/** 七牛缩略图后缀：140x140 **/
	public static final String IMAGE_140 = "?imageView2/1/w/140/h/140";

	public static ActivityWindow mActivityWindow;
	public static EventNewMessage mEventNewMessage = new EventNewMessage();
	/** 推荐活动，由接口返回后设置 **/
	public static RecommendActivityModel mRecommendActivityData;

	/**
	 * 读取版本信息与渠道号
	 */
	public static void setAppInfo(String packageName) {
		// The SDK level is set even while application is still null, but the version and channel
		// values need it.
		sdkVersion = Build.VERSION.SDK_INT;
		if (application == null) {
			return;
		}
		try {
			PackageInfo info = application.getPackageManager().getPackageInfo(packageName, 0);
			appVersion = info.versionCode;
			appVersionNmae = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if the package lookup failed, so the channel can be set while the version
		// fields keep their old values.
		channel = MCPTool.getChannelId(application, "telratec", "Umeng");
	}

	public static String getAccountDir() {
		return getDir("account/");
	}

	public static String getActivityDir() {
		return getDir("activity/");
	}

	public static String getApkDir() {
		return getDir("apk/");
	}

	public static String getImgDir() {
		return getDir("img/");
	}

	public static String getSkinDir() {
		return getDir("skin/");
	}

	public static String getSoundDir() {
		return getDir("sound/");
	}

	public static String getTmpDir() {
		return getDir("tmp/");
	}

	/** sdDir 下的子目录，以 "/" 结尾，不存在时创建 **/
	private static String getDir(String name) {
		// Example: with sdDir /sdcard/telratec/, the tmp getter returns /sdcard/telratec/tmp/,
		// ending in a slash so callers can append file names directly, as in tmp/activity.zip.
		String path = sdDir + name;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}
}
