/*
 * JSON model with a token, its keep_time and a code as public fields.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.JsonBaseModel;

public class AuthSeverModel extends JsonBaseModel {

	public String token;
	public int keep_time;
	public int code;
}
