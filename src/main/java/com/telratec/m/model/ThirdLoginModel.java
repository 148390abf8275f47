/*
 * BaseModel response whose public data field holds the ThirdLoginInfo.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;

public class ThirdLoginModel extends BaseModel {
	public ThirdLoginInfo data;
}
