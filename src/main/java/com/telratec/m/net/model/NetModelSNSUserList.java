/*
 * BaseModel envelope whose data holds a NetModelSNSUserListInfo user page.
 */
package com.telratec.m.net.model;

import com.telratec.m.net.listener.BaseModel;

public class NetModelSNSUserList extends BaseModel {
	public NetModelSNSUserListInfo data;
}
