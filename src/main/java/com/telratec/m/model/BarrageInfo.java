/*
 * Public data fields for one pushed barrage: sender nickname, resource id, text and time.
 */
package com.telratec.m.model;

/**
 * 弹幕连接推来的一条弹幕，字段同发送的 VideoSendComment
 */
public class BarrageInfo {

	public String nickname;
	public String resource_id;
	public String content;
	public long time;
}
