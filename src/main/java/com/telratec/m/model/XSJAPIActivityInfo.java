/*
 * BaseModel response whose public data field is an XSJAPIActivityModel.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;

public class XSJAPIActivityInfo extends BaseModel {
	public XSJAPIActivityModel data;
}
