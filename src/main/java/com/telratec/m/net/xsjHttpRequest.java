/*
 * A Volley string request that keeps form parameters in a per-request map and uses a fixed retry
 * policy. The two convenience constructors wrap an OnResponseListener. Successes are logged and
 * forwarded with the caller's request id. Failures show a toast chosen by the VolleyError subtype
 * and are then forwarded. The second constructor also hands a private key to the listener just
 * before each success is forwarded. Parameters have to be in place before Volley builds the body,
 * because getParams returns the map itself.
 */
package com.telratec.m.net;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telratec.m.R;

import java.util.HashMap;
import java.util.Map;

public class xsjHttpRequest extends StringRequest{

	/**
	 * Returned by getParams as it is; setParams(HashMap) replaces this reference with the caller's
	 * map.
	 */
	private Map<String, String> params = new HashMap<String, String>();
	
	/**
	 * A plain passthrough to StringRequest: the caller supplies raw Volley listeners, and no
	 * logging or toasts are added.
	 */
	public xsjHttpRequest(int method, String url,
			Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
	}
	
	/**
	 * requestId lets one OnResponseListener tell several requests apart; with a null listener the
	 * request still logs and shows toasts but forwards nothing.
	 */
	public xsjHttpRequest(final Context context,final int requestId,int method, String url, final OnResponseListener listener){
		super(method, url, 
		            new Response.Listener<String>() {

		                @Override
		                public void onResponse(String response) {
		                	Log.d("xsj", "onResponse:" + response);
		                	if(listener != null) {
		                		listener.onResponse(requestId, response);
		                	}
		                }
		                
		            }, new Response.ErrorListener() {

		                @Override
		                public void onErrorResponse(VolleyError error) {
		                	Log.d("xsj", "onErrorResponse:" + error.getMessage());
		                	// Network and no-connection errors show the no-connection text, and
		                	// server and auth failures share the busy text. Parse errors show
		                	// nothing, timeouts show the timeout text, and other types get no
		                	// toast. The listener is told in every case.
		                	if (error instanceof NetworkError || error instanceof NoConnectionError) {  
		                		Toast.makeText(context, context.getString(R.string.net_no_connection), Toast.LENGTH_SHORT).show(); 
		                    } else if (error instanceof ServerError || error instanceof AuthFailureError) {  
		                    	Toast.makeText(context, context.getString(R.string.net_server_busy), Toast.LENGTH_SHORT).show();
		                    } else if (error instanceof ParseError) {  
		                    } else if (error instanceof TimeoutError) {  
		                    	Toast.makeText(context, context.getString(R.string.net_connection_timeout), Toast.LENGTH_SHORT).show();  
		                    } 
		                	if(listener != null) {
		                		listener.onErrorResponse(requestId, error);
		                	}
		                }
		                
		            });
	}
	
	public xsjHttpRequest(final Context context,final int requestId,int method, String url, final OnResponseListener listener, final String privateKey){
		super(method, url, 
		            new Response.Listener<String>() {

		                @Override
		                public void onResponse(String response) {
		                	Log.d("xsj", "onResponse:" + response);
		                	if(listener != null) {
		                		// The key is set on the listener just before onResponse, so a
		                		// listener shared by several requests holds the key of the most
		                		// recent success.
		                		listener.setPrivateKey(privateKey);
		                		listener.onResponse(requestId, response);
		                	}
		                }
		                
		            }, new Response.ErrorListener() {

		                @Override
		                public void onErrorResponse(VolleyError error) {
		                	Log.d("xsj", "onErrorResponse:" + error.getMessage());
		                	if (error instanceof NetworkError || error instanceof NoConnectionError) {  
		                		Toast.makeText(context, context.getString(R.string.net_no_connection), Toast.LENGTH_SHORT).show(); 
		                    } else if (error instanceof ServerError || error instanceof AuthFailureError) {  
		                    	Toast.makeText(context, context.getString(R.string.net_server_busy), Toast.LENGTH_SHORT).show();
		                    } else if (error instanceof ParseError) {  
		                    } else if (error instanceof TimeoutError) {  
		                    	Toast.makeText(context, context.getString(R.string.net_connection_timeout), Toast.LENGTH_SHORT).show();  
		                    } 
		                	if(listener != null) {
		                		listener.onErrorResponse(requestId, error);
		                	}
		                }
		                
		            });
	}
	
	@Override  
    protected Map<String, String> getParams()  
            throws AuthFailureError {  
        // Volley encodes these pairs into the body for POST and PUT; for GET they are not added to
        // the URL.
        return params;  
    }  
	
	@Override 
	public Map<String, String> getHeaders() throws AuthFailureError {
	    return super.getHeaders();
	}
	
	public void buildDefaultParam() {
	}
	
	public void setParams(String key, String value ) {
		// A null or empty key or value is dropped without notice, so an optional parameter with an
		// empty value is absent from the request; an existing key is overwritten.
		if(key == null || key.equals("") || value == null || value.equals("")) {
			return;
		}
		params.put(key, value);
	}
	
	public void setParams(HashMap params) {
		// Stores the caller's map itself, so later changes the caller makes to it show up in the
		// request, and entries added earlier through setParams(key, value) are discarded.
		this.params = params;
	}
	
	@Override
	public RetryPolicy getRetryPolicy() {
		// A 15000 ms initial timeout, 0 retries and a backoff multiplier of 1.0 mean each request
		// is tried once and gets a TimeoutError after about 15 seconds, which the error listener
		// turns into the timeout toast. A new policy object is built on each call.
		RetryPolicy retryPolicy = new DefaultRetryPolicy(15000, 0, 1.0f);
		return retryPolicy;
	}
}
