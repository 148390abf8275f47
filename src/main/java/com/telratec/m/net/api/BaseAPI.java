/*
 * Per-service contract: the full URL for an action, the Volley method for it, and the reply parsed
 * into BaseModel.
 */
package com.telratec.m.net.api;

import com.telratec.m.net.listener.BaseModel;

public abstract class BaseAPI {
	public abstract String getURL(String url);
	
	public abstract int getMethod(String url);
	
	public abstract BaseModel parseBase(String url, String response);
}
