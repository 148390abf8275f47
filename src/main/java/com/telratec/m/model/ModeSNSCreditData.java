package com.telratec.m.model;

import java.io.Serializable;

/**
 * 积分商城 token（get_mall_token 的 data）：url 为已带登录令牌的商城地址，credit 为当前饭团数
 */
public class ModeSNSCreditData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String url;
	/**
	 * credit is the amount as of when the token was fetched.
	 */
	public int credit;
}
