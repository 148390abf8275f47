/*
 * BaseModel envelope whose data holds a NetModelSNSUserCheckInInfo result.
 */
package com.telratec.m.net.model;

import com.telratec.m.net.listener.BaseModel;

public class NetModelSNSUserCheckIn extends BaseModel {
	public NetModelSNSUserCheckInInfo data;
}
