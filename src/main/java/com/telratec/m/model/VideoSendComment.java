/*
 * An on-screen (danmaku) comment to send: account, nickname, uuid, resource id, content and a long
 * time. It has setters but no getters, so its private fields are read only by the serializer that
 * turns it into json.
 */
package com.telratec.m.model;

/**
 * 发送的弹幕评论，转成 json 加密后提交
 */
public class VideoSendComment {

	private String account;
	private String nickname;
	private String uuid;
	private String resource_id;
	private String content;
	private long time;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setResource_id(String resource_id) {
		this.resource_id = resource_id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
