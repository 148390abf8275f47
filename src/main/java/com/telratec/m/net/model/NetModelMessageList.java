package com.telratec.m.net.model;

import com.telratec.m.model.MessageData;
import com.telratec.m.net.listener.BaseModel;

import java.util.List;

/**
 * 推送消息列表（getMessagesList）：一页消息和消息总数
 */
public class NetModelMessageList extends BaseModel {
	public List<MessageData> data;
	public int total;
}
