/*
 * BaseModel envelope whose data holds a single ModeSNSShare object parsed by Gson.
 */
package com.telratec.m.net.model;

import com.telratec.m.model.ModeSNSShare;
import com.telratec.m.net.listener.BaseModel;

public class NetModelSNSShare extends BaseModel {
	public ModeSNSShare data;
}
