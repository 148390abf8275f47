/*
 * Relays package added, replaced and removed broadcasts to each listener in a static list, passing
 * the intent's data string unchanged. Listeners join and leave through the static register and
 * unregister methods. The list is shared by every receiver instance, so a listener keeps being
 * notified until it is unregistered.
 */
package com.telratec.m.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telratec.m.utils.LogUtils;

import java.util.ArrayList;

public class PackageChangeReceiver extends BroadcastReceiver {

	
	
	/**
	 * Static so that listeners registered from anywhere are seen by whichever receiver instance
	 * the system creates; the register check keeps duplicates out.
	 */
	private static ArrayList<PackageChangeListener> mListeners = new ArrayList<PackageChangeListener>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Package broadcasts carry a "package:" data URI, so listeners get that full string rather
		// than a bare package name.
		String name = intent.getDataString();
		// 安装、替换或者卸载
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			LogUtils.d("安装了:" + name + "包名的程序");

			if (!mListeners.isEmpty()) {
				for (PackageChangeListener listener : mListeners) {
					listener.onInstallPackage(name);
				}
			}
		} else if (intent.getAction().equals(
				"android.intent.action.PACKAGE_REPLACED")) {
			LogUtils.d("替换了:" + name + "包名的程序");

			if (!mListeners.isEmpty()) {
				for (PackageChangeListener listener : mListeners) {
					listener.onReplacePackage(name);
				}
			}
		} else if(intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
			LogUtils.d("卸载了:" + name + "包名的程序");

			if (!mListeners.isEmpty()) {
				for (PackageChangeListener listener : mListeners) {
					listener.onUnInstallPackage(name);
				}
			}
		}

	}

	public static void registerPackageChangeListener(
			PackageChangeListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public static void unregisterPackageChangeListener(
			PackageChangeListener listener) {
		if (mListeners.contains(listener)) {
			mListeners.remove(listener);
		}
	}
}
