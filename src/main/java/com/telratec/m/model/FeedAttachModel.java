/*
 * Describes one uploaded attachment. Every field is a string set through its own setter, and only
 * the MIME type has a getter. The setters are camel case while the fields keep snake_case names.
 * toString prints just name, save name, type, size and sound length, leaving out path, hash, time,
 * sound content and dimensions.
 */
package com.telratec.m.model;

/**
 * 发帖附件：上传到七牛后的文件信息，以 json 随帖子提交
 */
public class FeedAttachModel {

	private String name;
	private String save_name;
	private String save_path;
	private String size;
	private String hash;
	private String mime_type;
	private String ctime;
	private String sound_time;
	private String sound_content;
	private String width;
	private String height;

	public void setName(String name) {
		this.name = name;
	}

	public void setSaveName(String saveName) {
		this.save_name = saveName;
	}

	public void setSavePath(String savePath) {
		this.save_path = savePath;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public String getMimeType() {
		return mime_type;
	}

	public void setMimeType(String mimeType) {
		this.mime_type = mimeType;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setSoundTime(String soundTime) {
		this.sound_time = soundTime;
	}

	public void setSoundContent(String soundContent) {
		this.sound_content = soundContent;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	@Override
	public String toString() {
		return "FeedAttachModel [name=" + name + ", save_name=" + save_name + ", mime_type=" + mime_type
				+ ", size=" + size + ", sound_time=" + sound_time + "]";
	}
}
