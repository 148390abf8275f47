package com.telratec.m.net.model;

import com.telratec.m.net.listener.BaseModel;

/**
 * 未读推送消息（hasNOReadMessagesOrNot）：未读条数和是否有未读
 */
public class NetModelMessageState extends BaseModel {
	public Data data;

	public static class Data {
		public int count;
		public boolean hasNew;
	}
}
