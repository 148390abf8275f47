package com.telratec.m.net.listener;

/**
 * XSJRequest / XsjJsonRequest 的回调：onCache 在解析成功后带原始 json，
 * onSuccess 带解析出的 model，onError 带 XSJNetError。
 */
public interface NetResponseListener<T> {

	void onSuccess(int requestId, T response);

	void onError(int requestId, XSJNetError error);

	/**
	 * Receives the raw json only when parsing succeeded.
	 */
	void onCache(int requestId, String json);
}
