/*
 * BaseModel envelope whose data holds a ModelCheckConfig parsed by Gson.
 */
package com.telratec.m.net.model;

import com.telratec.m.model.ModelCheckConfig;
import com.telratec.m.net.listener.BaseModel;

public class NetModelSNSUserCheckConfig extends BaseModel {
	public ModelCheckConfig data;
}
