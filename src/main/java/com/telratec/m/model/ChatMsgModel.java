/*
 * One message part: TextModel data and an int type, both set in the constructor.
 */
package com.telratec.m.model;

/**
 * IM消息模型
 *
 */
public class ChatMsgModel {
	public TextModel data;	//输入的模型数据

	public ChatMsgModel(TextModel data, int type) {
		this.data = data;
		this.type = type;
	}

	public int type;//类型
}
