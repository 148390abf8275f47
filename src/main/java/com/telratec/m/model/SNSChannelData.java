/*
 * A newly created channel: its id as a long and its title, both read-only.
 */
package com.telratec.m.model;

/**
 * 创建成功的频道
 */
public class SNSChannelData {

	private long channel_id;
	private String title;

	public long getChannelId() {
		return channel_id;
	}

	public String getTitle() {
		return title;
	}
}
