/*
 * BaseModel subclass carrying a token, read through getToken; there is no setter.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;

public class AccountValidModel extends BaseModel {
	/**
	 * 游戏sessionkey token
	 */
	private String token;

	public String getToken() {
		return token;
	}

}
