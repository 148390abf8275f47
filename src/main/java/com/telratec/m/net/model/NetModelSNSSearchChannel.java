/*
 * BaseModel envelope whose data holds a NetModelSNSSearchChannelInfo search result.
 */
package com.telratec.m.net.model;

import com.telratec.m.net.listener.BaseModel;

public class NetModelSNSSearchChannel extends BaseModel {
	public NetModelSNSSearchChannelInfo data;
}
