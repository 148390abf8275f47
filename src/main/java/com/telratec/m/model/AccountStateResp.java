/*
 * Response wrapper whose data holds the account's bind and verification state.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;

/**
 * 账号绑定、认证状态
 */
public class AccountStateResp extends BaseModel {

	private AccountState data;

	public AccountState getData() {
		return data;
	}
}
