/*
 * Queries about this app's own state through ActivityManager and about installed packages through
 * PackageManager.
 */
package com.telratec.m.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppUtils {

	/**
	 * 应用进程是否在前台
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null, which counts as not in the foreground.
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only a process named exactly like the package counts, so processes with a colon
			// suffix are ignored; it must also have foreground importance.
			if (process.processName.equals(packageName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 应用是否还有活动的任务（界面未全部退出）
	 */
	public static boolean isAppAlive(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.AppTask> tasks = am.getAppTasks();
		if (tasks == null) {
			return false;
		}
		for (ActivityManager.AppTask task : tasks) {
			// getTaskInfo throws once a task has gone; such a task is skipped and the next one
			// checked.
			try {
				if (task.getTaskInfo().numActivities > 0) {
					return true;
				}
			} catch (Exception e) {
				// 任务已结束
			}
		}
		return false;
	}

	/**
	 * 已安装应用的信息，未安装时返回 null
	 */
	public static PackageInfo getPackageInfo(String packageName) {
		try {
			// Uses GlobalData.application instead of a passed Context, so callers need no Context
			// of their own.
			return GlobalData.application.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
