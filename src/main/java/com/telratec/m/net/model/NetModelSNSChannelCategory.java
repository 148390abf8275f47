/*
 * BaseModel envelope whose data holds a NetModelSNSChannelCategoryInfo; Gson fills both together.
 */
package com.telratec.m.net.model;

import com.telratec.m.net.listener.BaseModel;

public class NetModelSNSChannelCategory extends BaseModel {
	public NetModelSNSChannelCategoryInfo data;
}
