package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;

/**
 * 只带一个字符串 data 的返回（data 本身可能是 json 字符串）
 */
public class BaseResponse extends BaseModel {

	/**
	 * When data holds JSON, it needs a second parse by the caller.
	 */
	private String data;

	public String getData() {
		return data;
	}
}
