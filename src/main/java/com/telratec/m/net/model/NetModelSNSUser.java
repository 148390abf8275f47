/*
 * BaseModel envelope whose data holds one ModeSNSUser parsed by Gson.
 */
package com.telratec.m.net.model;

import com.telratec.m.model.ModeSNSUser;
import com.telratec.m.net.listener.BaseModel;

public class NetModelSNSUser extends BaseModel {
	public ModeSNSUser data;

}
