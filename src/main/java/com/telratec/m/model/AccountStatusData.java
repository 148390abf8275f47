/*
 * Holds one integer status for a game account, read only through its getter.
 */
package com.telratec.m.model;

/**
 * 游戏账号状态
 */
public class AccountStatusData {

	private int status;

	public int getStatus() {
		return status;
	}
}
