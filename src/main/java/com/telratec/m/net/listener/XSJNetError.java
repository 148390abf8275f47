/*
 * A Volley error with an int code and a message that the class keeps in its own field; getMessage,
 * setMessage and getMessageByCode all use that field.
 */
package com.telratec.m.net.listener;

import com.android.volley.VolleyError;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 接口逻辑错误：服务器返回的错误码和提示。
 * 作为 VolleyError 交给 Response.error，在 deliverError 里再交给 NetResponseListener.onError。
 * BaseModel 里有这个字段，json 里没有它：Gson 不进到 Throwable 里去读写它（Java 9 以上不许反射 java.lang）。
 */
@JsonAdapter(XSJNetError.NoJsonAdapter.class)
public class XSJNetError extends VolleyError {

	private static final long serialVersionUID = 1L;

	private int code;
	/**
	 * Separate from Throwable's detail message: setMessage changes what getMessage returns, while
	 * the super message stays as it was at construction.
	 */
	private String message;

	public XSJNetError(int code, String msg) {
		super(msg);
		this.code = code;
		this.message = msg;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 没有提示文字时，按错误码给出一个提示。
	 */
	public String getMessageByCode() {
		// null and empty both count as missing. The fallback is stored back into message: code 0
		// gives the generic network-failure text, and code 500 gives 请求失败(500). Later getMessage
		// calls then return that text.
		if (message == null || message.length() == 0) {
			message = code == 0 ? "网络请求失败，请稍后再试" : "请求失败(" + code + ")";
		}
		return message;
	}

	static class NoJsonAdapter extends TypeAdapter<XSJNetError> {

		@Override
		public void write(JsonWriter out, XSJNetError value) throws IOException {
			// Written as json null; on read the value is skipped and null returned, so models
			// parsed by Gson hold null in this field.
			out.nullValue();
		}

		@Override
		public XSJNetError read(JsonReader in) throws IOException {
			in.skipValue();
			return null;
		}
	}
}
