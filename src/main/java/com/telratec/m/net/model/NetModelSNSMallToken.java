/*
 * BaseModel envelope whose data holds a ModeSNSCreditData object parsed by Gson.
 */
package com.telratec.m.net.model;

import com.telratec.m.model.ModeSNSCreditData;
import com.telratec.m.net.listener.BaseModel;

public class NetModelSNSMallToken extends BaseModel {
	public ModeSNSCreditData data;
}
