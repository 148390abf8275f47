/*
 * Response wrapper whose data carries the game account status as an AccountStatusData.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;

/**
 * 游戏账号状态
 */
public class AccountStatusResp extends BaseModel {

	private AccountStatusData data;

	public AccountStatusData getData() {
		return data;
	}
}
