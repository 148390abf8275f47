/*
 * Pairs a message with an integer read status that callers can overwrite through setStatus.
 */
package com.telratec.m.model;

/**
 * 消息列表的一项：消息和已读状态
 */
public class MessageData {

	private MessageInfo messageInfo;
	private int status;

	public MessageInfo getMessageInfo() {
		return messageInfo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
