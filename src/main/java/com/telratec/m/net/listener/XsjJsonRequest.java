/*
 * Volley JsonRequest that sends a string body to a BaseAPI endpoint and reports to a
 * NetResponseListener by requestId. The response is decoded, with UTF-8 as the default, and parsed
 * by Gson into modelClass, which must be JsonBaseModel or a subclass. It is accepted only when its
 * ret is "ok": the accepted text goes to onCache, then the model goes to onSuccess. Errors,
 * including a rejected ret, are mapped in deliverError to a code and message for onError.
 */
package com.telratec.m.net.listener;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.telratec.m.R;
import com.telratec.m.net.api.BaseAPI;
import com.telratec.m.utils.GlobalData;
import com.telratec.m.utils.LogUtils;

import java.io.UnsupportedEncodingException;

public class XsjJsonRequest extends JsonRequest<JsonBaseModel> {

    private NetResponseListener listener;
    private int requestId;
    private Class modelClass;

    public XsjJsonRequest(int requestId, BaseAPI api, Class modelClass, String url, String body, NetResponseListener listener) {
        // Volley's success and error listeners are passed as null; the overridden deliverError
        // does not use the error listener.
        super(api.getMethod(url), api.getURL(url), body, null, null);
        LogUtils.d("XSJRequest url:" + api.getURL(url));
        this.requestId = requestId;
        this.listener = listener;
        this.modelClass = modelClass;
        // The tag lets callers cancel this request by requestId through the RequestQueue.
        setTag(requestId);
    }

    @Override
    protected Response<JsonBaseModel> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Falls back to JsonRequest.PROTOCOL_CHARSET, which is UTF-8, when the headers name no
            // charset.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, JsonRequest.PROTOCOL_CHARSET));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        LogUtils.d("parseNetworkResponse:" + parsed);
        JsonBaseModel base = null;
        try {
            // A modelClass that is not a JsonBaseModel throws a ClassCastException, which is
            // caught here in the same way as malformed JSON.
            base = (JsonBaseModel) new Gson().fromJson(parsed, modelClass);
        } catch (Exception e) {
            e.printStackTrace();
            XSJNetError xsjNetError = new XSJNetError(0, "数据解析出错");
            return Response.error(xsjNetError);
        }
        // Success needs ret to equal "ok". For example, ret "expired" yields an error with code 0
        // and message "expired", while a null base keeps the fixed parse-error message.
        if (base != null && base.ret.equals("ok")) {
            //返回数据正确
            if (listener != null) {
                // onCache gets the raw text on Volley's worker thread, before delivery to
                // onSuccess.
                listener.onCache(requestId, parsed);
            }
            return Response.success(base, HttpHeaderParser.parseCacheHeaders(response));
        } else {
            XSJNetError xsjNetError = new XSJNetError(0, "数据解析出错");
            if (base != null) {
                xsjNetError.setMessage(base.ret);
            }
            return Response.error(xsjNetError);
        }
    }

    @Override
    protected void deliverResponse(JsonBaseModel response) {
        super.deliverResponse(response);
        try {
            if (response != null && listener != null) {
                listener.onSuccess(requestId, response);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public RetryPolicy getRetryPolicy() {
        // Same policy as XSJRequest: a 10-second timeout, no retries and a multiplier of 1.0.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(10 * 1000, 0, 1.0f);
        return retryPolicy;
    }

    @Override
    public void deliverError(VolleyError error) {
        String msg = "";
        int code = 0;
        // A ParseError or any unlisted error type leaves msg empty. An XSJNetError keeps its own
        // code and message.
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
        } else if (error instanceof XSJNetError) {// 逻辑错误
            XSJNetError netError = (XSJNetError) error;
            code = netError.getCode();
            msg = netError.getMessage();
        }

        LogUtils.d("error code:" + code + " message:" + msg);

        // A new XSJNetError is always built, so onError receives code 0 for every failure that is
        // not an XSJNetError.
        XSJNetError netError = new XSJNetError(code, msg);

        netError.getMessageByCode();

        if (listener != null) {
            listener.onError(requestId, netError);
        }
    }
}
