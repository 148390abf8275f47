/*
 * Broadcast receiver for connectivity changes. On each CONNECTIVITY_CHANGE it reads whether a
 * network is available, posts an EventNetState on the default EventBus, and then calls every
 * registered listener with the same value.
 */
package com.telratec.m.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telratec.m.event.EventNetState;
import com.telratec.m.utils.LogUtils;
import com.telratec.m.utils.SystemUtils;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {

	/**
	 * Static, so a listener stays registered until it is unregistered, no matter which receiver
	 * instance fires.
	 */
	private static ArrayList<NetworkChangeListener> mListeners = new ArrayList<NetworkChangeListener>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// 网络连接改变
		if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
			boolean isConnected = SystemUtils.isNetworkAvailable();
			LogUtils.d("网络连接改变:" + isConnected);
			EventBus.getDefault().post(new EventNetState(isConnected));

			if (!mListeners.isEmpty()) {
				for (NetworkChangeListener listener : mListeners) {
					listener.onNetworkChange(isConnected);
				}
			}
		}
	}

	public static void registerNetworkChangeListener(
			NetworkChangeListener listener) {
		// contains uses equals, so registering the same listener twice adds it only once.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public static void unregisterNetworkChangeListener(
			NetworkChangeListener listener) {
		if (mListeners.contains(listener)) {
			mListeners.remove(listener);
		}
	}
}
