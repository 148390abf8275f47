/*
 * Serializable push message. channelId, feedId, gameSrc and codeForm are public, writable fields,
 * and codeForm is a list of ModelMessagePackage. Every other field is private and read-only
 * through its getter.
 */
package com.telratec.m.model;

import java.io.Serializable;
import java.util.List;

/**
 * 推送消息；time 格式 "yyyy-MM-dd HH:mm:ss"，imageName 为活动目录下的图片文件名；urlType 等跳转字段同 VideoInfo
 */
public class MessageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String channelId;
	public String feedId;
	public String gameSrc;
	public List<ModelMessagePackage> codeForm;
	private String messageId;
	private String title;
	private String description;
	private String icon;
	private String time;
	private String imageName;
	private int urlType;
	private String url;
	private String tabType;

	public String getMessageId() {
		return messageId;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

	public String getTime() {
		return time;
	}

	public String getImageName() {
		return imageName;
	}

	public int getUrlType() {
		return urlType;
	}

	public String getUrl() {
		return url;
	}

	public String getTabType() {
		return tabType;
	}
}
