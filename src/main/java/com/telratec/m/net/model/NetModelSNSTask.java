/*
 * BaseModel envelope whose data holds a NetModelSNSTaskInfo task listing.
 */
package com.telratec.m.net.model;

import com.telratec.m.net.listener.BaseModel;

public class NetModelSNSTask extends BaseModel {
	public NetModelSNSTaskInfo data;
}
