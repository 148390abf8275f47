/*
 * BaseModel envelope whose data holds a NetModelSNSShowChannelInfo channel page.
 */
package com.telratec.m.net.model;

import com.telratec.m.net.listener.BaseModel;

public class NetModelSNSShowChannel extends BaseModel {
	public NetModelSNSShowChannelInfo data;
}
