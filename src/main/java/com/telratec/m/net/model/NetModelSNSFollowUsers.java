/*
 * BaseModel envelope whose data holds a NetModelSNSFollowUsersInfo result.
 */
package com.telratec.m.net.model;

import com.telratec.m.net.listener.BaseModel;

public class NetModelSNSFollowUsers extends BaseModel {
	public NetModelSNSFollowUsersInfo data;

}
