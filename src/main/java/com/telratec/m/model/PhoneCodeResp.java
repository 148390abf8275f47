/*
 * Response to a code request; getPhone gives the masked number the code was sent to.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;

/**
 * 发送验证码的返回：接收验证码的手机号（带掩码）
 */
public class PhoneCodeResp extends BaseModel {

	private String phone;

	public String getPhone() {
		return phone;
	}
}
