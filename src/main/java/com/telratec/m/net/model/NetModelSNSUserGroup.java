/*
 * BaseModel envelope whose data holds a NetModelSNSUserGroupInfo group list.
 */
package com.telratec.m.net.model;

import com.telratec.m.net.listener.BaseModel;

public class NetModelSNSUserGroup extends BaseModel {

	public NetModelSNSUserGroupInfo data;

}
