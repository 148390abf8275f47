/*
 * Bind response: the bind status in data, with the token as a separate top-level field beside it.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;

/**
 * 登录（绑定）返回：绑定状态和 token
 */
public class BindResp extends BaseModel {

	private BindData data;
	private String token;

	public BindData getData() {
		return data;
	}

	public String getToken() {
		return token;
	}
}
