/*
 * Volley request that sends a call described by a BaseAPI and reports the outcome to a
 * NetResponseListener under the caller's requestId. On a background thread the body is decoded and
 * checked by api.parseBase. Only if that envelope succeeds is the body parsed a second time by
 * Gson into the model class, after which onCache receives the raw text. Volley then delivers
 * either the model to onSuccess or a VolleyError to deliverError, which maps each error kind to a
 * code and message for onError.
 */
package com.telratec.m.net.listener;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.telratec.m.R;
import com.telratec.m.net.api.BaseAPI;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

public class XSJRequest<T> extends Request<Object> {	
	
	private NetResponseListener listener;	
	private int requestId;
	private BaseAPI api;
	private String url;
	private Class modelClass;
	private Type modelType;
	private Map<String, String> params;
	
	public XSJRequest(int requestId,int method, BaseAPI api, Class modelClass, String url, Map<String, String> params, NetResponseListener listener){
		// The full URL comes from api.getURL. Volley's error listener is left null, because the
		// overridden deliverError reports through listener instead.
		super(method, api.getURL(url), null);
		// Installs the 10-second, no-retry policy built by getRetryPolicy.
		setRetryPolicy(getRetryPolicy());
		LogUtils.d("XSJRequest url:" + api.getURL(url));
		this.api = api;
		this.requestId = requestId;
		this.listener = listener;
		this.url = url;
		this.modelClass = modelClass;
		this.modelType = null;
		this.params = params;
		// Tagging with requestId lets callers cancel this request by that id through the
		// RequestQueue.
		setTag(requestId);
	}

	public XSJRequest(int requestId, BaseAPI api, Class modelClass, String url, Map<String, String> params, NetResponseListener listener) {
		this(requestId, api.getMethod(url), api, modelClass, url, params, listener);
	}

	@Override
	protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Without a charset in the headers, Volley's parseCharset falls back to ISO-8859-1,
            // whereas XsjJsonRequest falls back to UTF-8.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        LogUtils.d("parseNetworkResponse:"+parsed);
        Object object = null;
        // parseBase must return a non-null model. A failed envelope short-circuits to its
        // xsjNetError, and the model is never parsed.
        BaseModel base = api.parseBase(url, parsed);
        if (base.isSuccess){
	        try {
	        	if (modelClass == null){
	        		object = new Gson().fromJson(parsed, modelType);
	        	}else{
	        		object = new Gson().fromJson(parsed, modelClass);
	        	}
	        	if (listener != null){
	        		// onCache runs on Volley's worker thread with the raw JSON, before onSuccess
	        		// runs on the delivery thread.
	        		listener.onCache(requestId, parsed);
	        	}
			} catch (Exception e) {
				e.printStackTrace();
				base.xsjNetError = new XSJNetError(0, "数据解析出错");
				return Response.error(base.xsjNetError);
			}
	        // Cache headers from the response are kept so that Volley's cache can serve this
	        // request later.
	        return Response.success(object, HttpHeaderParser.parseCacheHeaders(response));
        }else{
			return Response.error(base.xsjNetError);
        }
	}

	@Override
	protected void deliverResponse(Object response) {
		try {
			if (response != null && listener != null){			
				listener.onSuccess(requestId, response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {	
		// Volley sends these form-encoded only for POST or PUT; with GET they are ignored.
		return params;
	}

    @Override
    public RetryPolicy getRetryPolicy() {
        // A 10 000 ms timeout, zero retries and a backoff multiplier of 1.0, so a slow server
        // fails once with a TimeoutError.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10*1000, 0, 1.0f);
        return retryPolicy;
    }

	@Override
	public void deliverError(VolleyError error) {
		String msg = "";
		int code = 0;
		// Connection failures, server errors, timeouts and XSJNetError each set a message. A
		// ParseError or any unlisted error type leaves msg empty and code 0.
		if (error instanceof NoConnectionError ||
				error instanceof NetworkError) {
			msg = GlobalData.application.getString(R.string.net_no_connection);
		} else if (error instanceof ServerError ||
				error instanceof AuthFailureError) {
			msg = GlobalData.application.getString(R.string.net_server_busy);
		} else if (error instanceof ParseError) {
			LogUtils.d("ParseError");
		} else if (error instanceof TimeoutError) {
			msg = GlobalData.application.getString(R.string.net_connection_timeout);
		}else if (error instanceof XSJNetError) {// 逻辑错误
			XSJNetError netError = (XSJNetError)error;
			code = netError.getCode();
			msg = netError.getMessage();
		}
		
		LogUtils.d("url:" + url);
		LogUtils.d("error code:" + code + " message:" + msg);

		XSJNetError netError = new XSJNetError(code, msg);
		netError.getMessageByCode();

		if (listener != null) {
			listener.onError(requestId, netError);
		}
	}
}
