/*
 * BaseModel envelope whose data holds a NetModelSNSFollowInfo.
 */
package com.telratec.m.net.model;

import com.telratec.m.net.listener.BaseModel;

public class NetModelSNSFollow extends BaseModel {
	public NetModelSNSFollowInfo data;

}
