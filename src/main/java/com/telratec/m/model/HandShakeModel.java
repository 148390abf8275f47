/*
 * Public fields for a handshake reply: an integer return code and a seed string.
 */
package com.telratec.m.model;

/**
 * 聊天连接握手的返回
 */
public class HandShakeModel {
	public int retcode;
	public String seed;
}
