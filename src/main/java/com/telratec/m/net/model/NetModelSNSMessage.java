/*
 * Gson target, not a BaseModel, with a NetModelSNSMessageInfo under data.
 */
package com.telratec.m.net.model;

import java.io.Serializable;

public class NetModelSNSMessage implements Serializable {
	public NetModelSNSMessageInfo data;

}
