/*
 * BaseModel holding a list of DanmakuInfo entries in the public data field.
 */
package com.telratec.m.model;

import com.telratec.m.net.listener.BaseModel;

import java.util.List;

/**
 * 弹幕列表
 *
 */
public class DanmakuList extends BaseModel {
	
	public List<DanmakuInfo> data;//弹幕列表
}
