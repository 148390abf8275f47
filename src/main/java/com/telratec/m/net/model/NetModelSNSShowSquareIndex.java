/*
 * BaseModel envelope whose data holds a NetModelSNSShowSquareIndexInfo page.
 */
package com.telratec.m.net.model;

import com.telratec.m.net.listener.BaseModel;

public class NetModelSNSShowSquareIndex extends BaseModel {
	public NetModelSNSShowSquareIndexInfo data;
}
