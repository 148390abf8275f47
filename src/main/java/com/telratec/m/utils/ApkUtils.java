/*
 * Helpers that open the system package installer for an apk file, launch an installed app by
 * package name, and look up an installed app's apk path.
 */
package com.telratec.m.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 安装、启动应用
 */
public class ApkUtils {

	public static void installApk(Context context, String path) {
		installApk(context, new File(path));
	}

	public static void installApk(Context context, File file) {
		// A null or missing file is only logged, and no installer screen opens.
		if (file == null || !file.exists()) {
			LogUtils.d("安装包不存在：" + file);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets a non-Activity context, such as the application, start the screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * 打开已安装的应用
	 */
	public static void runApplication(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// null when the package is not installed or has no launcher activity; in that case nothing
		// happens.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * 已安装应用的 apk 路径，未安装时返回 null
	 */
	public static String getSourceApkPath(Context context, String packageName) {
		try {
			return context.getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
