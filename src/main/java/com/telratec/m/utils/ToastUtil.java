/*
 * Shows short toasts with an inflated custom layout through one shared Toast, so a new message
 * replaces the previous one's view instead of queueing another toast. The public text and resource
 * overloads route into the private synchronized showToast, and some first check that this app's
 * task is in front. showViewToastCenter instead wraps a caller-supplied view in a fresh Toast.
 */
package com.telratec.m.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telratec.m.R;

import java.util.List;

public class ToastUtil {

	private static Toast toast = null;
	/**
	 * Global switch: while true, every message from showToast sits at the bottom with the shaped
	 * background, and the requested gravity is ignored.
	 */
	public static boolean showBottom = true;

	private static synchronized void showToast(final Context context, final String msg, int gravity, final int time, boolean checkRuuning) {
		// Empty or null text is dropped; with checkRuuning set, nothing is shown while another
		// app's activity is on top.
		if (TextUtils.isEmpty(msg) || (checkRuuning && !isRunning(context))) {
			return;
		}

		final View layout = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.kalagame_toast_layout, null);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);

		if (null == toast) {
			// Created once with the application context and reused; the synchronized method guards
			// that creation.
			toast = new Toast(context.getApplicationContext());
		}
		if (showBottom) {
			layout.setBackgroundResource(R.drawable.kalagame_toast_bg_shape);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
		} else {
			toast.setGravity(gravity, 0, 100);
		}
		toast.setDuration(time);
		toast.setView(layout);
		toast.show();
	}

	public static void showToastCenterShort(Context context, String msg) {
		if (context != null) {
			showToast(context, msg, Gravity.CENTER, Toast.LENGTH_SHORT, true);
		}
	}

	public static void showToast(Context context, String msg) {
		if (context != null) {
			showToast(context, msg, Gravity.CENTER, Toast.LENGTH_SHORT, false);
		}
	}

	public static void showViewToastCenter(Context context, View view) {
		// A separate Toast, not the shared one, so it does not replace a pending text toast.
		Toast toast = new Toast(context);
		toast.setGravity(Gravity.CENTER, 0, 100);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}

	public static void showToastCenterShort(Context context, int resId) {
		String msg = context.getResources().getString(resId);
		showToast(context, msg, Gravity.CENTER, Toast.LENGTH_SHORT, true);
	}

	private static boolean isRunning(Context context) {
		boolean isAppRunning = false;
		String MY_PKG_NAME = context.getPackageName();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for the top task only; the app counts as running when that task's top activity
		// belongs to this package.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list.size() > 0) {
			if (MY_PKG_NAME.equals(list.get(0).topActivity.getPackageName()))
				isAppRunning = true;
		}
		return isAppRunning;
	}

}
