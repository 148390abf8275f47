/*
 * Result code of a chat request, with the channel id when sending a message.
 */
package com.telratec.m.model;

/**
 * 聊天请求的返回码，发消息时带频道 id
 */
public class RetCodeModel {
	public int retcode;
	public long channelid;
}
