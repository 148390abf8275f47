/*
 * Holds one shared Volley RequestQueue. init must run before request, which otherwise fails on a
 * null queue; cancelAllByTag does nothing before init.
 */
package com.telratec.m.net.listener;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的 Volley 请求队列。请求以 requestId 为 tag。
 */
public class NetHolder {

	private static RequestQueue mQueue;

	public static void init(Context context) {
		if (mQueue == null) {
			// Built from the application context so that the queue never keeps an Activity alive.
			mQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
	}

	public static void request(Request<?> request) {
		mQueue.add(request);
	}

	public static void cancelAllByTag(Object tag) {
		if (mQueue != null) {
			mQueue.cancelAll(tag);
		}
	}
}
