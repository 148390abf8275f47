/*
 * BaseModel envelope whose data holds a NetModelSNSUserFeedListInfo page.
 */
package com.telratec.m.net.model;

import com.telratec.m.net.listener.BaseModel;

public class NetModelSNSUserFeedList extends BaseModel{
	public NetModelSNSUserFeedListInfo data;
}
