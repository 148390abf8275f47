/*
 * Feed page payload, itself a BaseModel, with a total count and ModeSNSTopic entries in list.
 */
package com.telratec.m.net.model;

import com.telratec.m.model.ModeSNSTopic;
import com.telratec.m.net.listener.BaseModel;

import java.util.List;

public class NetModelSNSUserFeedListInfo  extends BaseModel{
	public int total;
	public List<ModeSNSTopic> list;
}
