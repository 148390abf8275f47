package com.prirelix.android.token.core_lib;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GETs a URL of the token server and hands back its answer as a JSONObject. A subclass may
 * reshape the raw answer in fixResponse (for example wrap a bare array). safe_call never throws:
 * a failure comes back as {"failed":"other"}, the code KsMsgTrans maps to its fallback text.
 */
public class JsonHttpCaller {
	private static final String TAG = "JsonHttpCaller";
	private static final int TIMEOUT_MS = 10000;

	public JsonHttpCaller() {
	}

	/** Hook for the subclass; the default keeps the answer as it is. */
	public String fixResponse(String response) {
		return response;
	}

	protected String getUserAgent() {
		return utils.genUserAgent();
	}

	protected JSONObject safe_call(String url) {
		String body = null;
		try {
			body = fixResponse(get(url));
			return new JSONObject(body);
		} catch (IOException e) {
			Log.e(TAG, "request failed: " + url, e);
		} catch (JSONException e) {
			Log.e(TAG, "not JSON: " + body, e);
		} catch (RuntimeException e) {
			// Unchecked failures, such as one from a subclass's fixResponse, are caught too, so
			// safe_call keeps its no-throw rule.
			Log.e(TAG, "request failed: " + url, e);
		}
		return failed("other");
	}

	private static JSONObject failed(String code) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("failed", code);
		} catch (JSONException e) {
			// a constant key cannot fail
		}
		return jo;
	}

	private String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestProperty("User-Agent", getUserAgent());
			int code = conn.getResponseCode();
			// An error status still has its body read and parsed, so the server's own failure JSON
			// reaches the caller.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				// No body at all also ends as {"failed":"other"}.
				throw new IOException("HTTP " + code);
			}
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					bos.write(buf, 0, n);
				}
				// Trimmed before fixResponse and the JSON parser see it.
				return new String(bos.toByteArray(), "UTF-8").trim();
			} finally {
				in.close();
			}
		} finally {
			// Runs after the stream is closed, and also when reading fails.
			conn.disconnect();
		}
	}
}
