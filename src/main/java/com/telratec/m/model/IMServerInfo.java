/*
 * Host, port and session id needed to open a chat connection, as public fields.
 */
package com.telratec.m.model;

/**
 * 聊天服务器地址和会话 id
 */
public class IMServerInfo {
	public String szHost;
	public int nPort;
	public String guid;
}
