/*
 * Callback for a raw string response or a Volley error, both keyed by request id; privateKey is
 * stored for subclasses to read in onResponse.
 */
package com.telratec.m.net;

import com.android.volley.VolleyError;

/**
 * xsjHttpRequest 的回调。带 privateKey 的请求在 onResponse 之前先 setPrivateKey。
 */
public abstract class OnResponseListener {

	protected String privateKey;

	public abstract void onResponse(int requestId, String response);

	public abstract void onErrorResponse(int requestId, VolleyError error);

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}
}
