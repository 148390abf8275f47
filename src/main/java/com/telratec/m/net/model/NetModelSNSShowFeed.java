/*
 * BaseModel envelope whose data holds one ModeSNSTopic parsed by Gson.
 */
package com.telratec.m.net.model;

import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.net.listener.BaseModel;

public class NetModelSNSShowFeed extends BaseModel {
	public ModeSNSTopic data;
}
